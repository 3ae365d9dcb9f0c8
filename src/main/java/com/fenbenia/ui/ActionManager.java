/*
 * Interprets menu action scripts, in which semicolon-separated actions, each a comma-separated
 * command with its arguments, drive menu navigation, playlist playback, language and commentary
 * settings, title changes and animations. Every action goes through the MenuXlet given to init,
 * reaching its layout manager, video player and animation manager. handleActions runs actions in
 * order on the caller's thread until it meets a "wait,N" action, then hands the rest of the string
 * to a Timer-driven HandleActionsTask, which takes the layout manager's keyPressMonitor before
 * resuming. Menu changes go through updateMenu and reflectMenu, which push or pop menus and pick a
 * default selection from playback state. setPlayOnceBlock stores the played-once flags in
 * PersistentSettings.
 */
package com.fenbenia.ui;

import com.fenbenia.MenuXlet;
import com.fenbenia.animation.Animation;
import com.fenbenia.animation.FadeAnimation;
import com.fenbenia.animation.SlideAnimation;
import com.fenbenia.event.TitleChangeManager;
import com.fenbenia.media.Playlist;
import com.fenbenia.ui.components.Button;
import com.fenbenia.ui.components.Icon;
import com.fenbenia.ui.components.Menu;
import com.fenbenia.util.BDProperties;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.DiscTrackerManager;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.LanguageManager;
import com.fenbenia.util.PersistentSettings;
import com.fenbenia.util.SoundManager;
import com.fenbenia.util.TitleChanging;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class handles the processing of actions. Most methods pass through to a corresponding
 * method on the LayoutManager class, but some have more specialized behavior.
 */
public class ActionManager {

    // We need to keep a reference to the main xlet for most of the
    // work that we do in this class.
    public MenuXlet menuXlet;
    /**
     * Holds the last token of a four-token setAudio action. While it is 0, which it is at the
     * start, such an action also applies the subtitle button it names. Once it is nonzero, later
     * four-token setAudio actions skip that step but still store their own last token, so an
     * action carrying 0 turns the step back on for the next call.
     */
    private int stopJapanLogicSwitch = 0;

    /**
     * The Timer carrying the pending tail of an action string after a wait. At most one tail is
     * pending, because a new wait cancels this timer and so drops any earlier tail that has not
     * run yet.
     */
    private Timer timer = null;
    /**
     * When true, playChime actions are ignored. The other sounds are unaffected. It is public and
     * is not changed anywhere in this class.
     */
    public boolean BLOCK_RNIB = false;

    /**
     * Standard initialization method.
     *
     * @param xlet The instance of the main MenuXlet class that started up this application.
     */
    public void init(MenuXlet xlet) {
        // Every other method dereferences menuXlet, so init must be called before any action is
        // handled.
        menuXlet = xlet;
    }

    /**
     * Goes through a String of actions and executes them, possibly with a delay, possibly with
     * special behavior on a certain action, etc
     *
     * NOTE: This is synchronized on the keyPressMonitor - meaning that only one of these should
     * run at a time. If we also want to synchronize on this class, this will cause a concurrency problem.
     * Also, all User initiated actions should synchronize on keyPressMonitor, and should NEVER
     * synchronize on the actionManager, because the actionManger - when it is running - is holding
     * the keyPressMonitor "lock."
     *
     * @param expression The string of actions to handle/perform
     */
    static class HandleActionsTask extends TimerTask {

        /**
         * The part of an action string that followed a wait token; it is run in full when the task
         * fires.
         */
        private String expression = "";
        private final ActionManager actionManager;

        public HandleActionsTask(ActionManager manager, String expression) {
            this.actionManager = manager;
            this.expression = expression;
        }

        /**
         * Runs on the Timer's own thread. Holding keyPressMonitor keeps the delayed actions and
         * user key handling from running at the same time. If the tail holds another wait,
         * handleActions cancels the very Timer running this task; Timer.cancel lets the task in
         * progress finish, and a new Timer carries the next tail.
         */
        public void run() {
            /*
             * This has to be synchronized due to a potential deadlock with
             * LayoutManager.userEventReceived. This method synchronizes on the keyPressMonitor,
             * and userEventReceived is called from within a synchronized(keyPressMonitor). So, to
             * avoid the potential problem, we have to synchronize on the keyPressMonitor before
             * calling this.
             */
            synchronized (actionManager.menuXlet.getLayoutManager().keyPressMonitor) {
                actionManager.handleActions(expression);
            }
        }
    };

    /**
     * Splits on ';' and runs each action through handleAction. For example, "a;wait,500;b;c" runs
     * a now, then schedules "b;c" to run 500 ms later and returns at once. An exception thrown by
     * any action propagates out of the loop, so the actions after it in the string do not run.
     */
    public void handleActions(String expression) {

        String[] expressionTokens = FileUtils.tokenizeString(expression, ";");
        for (int i = 0; i < expressionTokens.length; i++) {
            if (expressionTokens[i].startsWith("wait,")) {
                // substring(5) drops the "wait," prefix. The rest must parse as a long, since it
                // is used as the Timer delay in milliseconds. A malformed value throws
                // NumberFormatException before anything is scheduled.
                long delay = Long.parseLong(expressionTokens[i].substring(5));
                // run all the rest of the commands as the delay comes due
                String remainingExpression = "";
                // Rejoins the tokens after the wait with ';' and no trailing separator. For
                // "a;wait,500;b;c" this yields "b;c", which is split again when the task runs.
                for (int j = i + 1; j < expressionTokens.length; j++) {
                    remainingExpression = remainingExpression + expressionTokens[j];
                    if (j != expressionTokens.length - 1) {
                        remainingExpression = remainingExpression + ";";
                    }
                }
                // Only the most recent wait survives: a tail still waiting on the old timer is
                // dropped here.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // A fresh Timer is needed because java.util.Timer refuses new tasks once it has
                // been cancelled.
                timer = new Timer();
                timer.schedule(new HandleActionsTask(this, remainingExpression), delay);
                // Since we have delayed, don't continue processing this.
                break;
            }
            // Actions before the first wait run synchronously on whatever thread called
            // handleActions.
            handleAction(expressionTokens[i]);
        }
    }

    /**
     * Handles a single action
     *
     * @param expression The action to handle/perform
     */
    private void handleAction(String expression) {
        // Token 0 is the command, matched without regard to case in one long else-if chain; an
        // unmatched command has no effect. Many commands check the token count and ignore other
        // counts. Others index their arguments directly, so a missing argument throws
        // ArrayIndexOutOfBoundsException, which stops the rest of the action string.
        String[] expressionTokens = FileUtils.tokenizeString(expression, ",");
        Debugging.dmsg("ExpressionTokens = " + expressionTokens[0]);

        if (expressionTokens.length > 0) {
            String command = expressionTokens[0];

            // Moves the selection within the current menu, and only when exactly one button
            // argument is given.
            if (command.equalsIgnoreCase("updateSelect")) {
                if (expressionTokens.length == 2) {
                    updateSelect(expressionTokens[1]);
                }
            } else if (command.equalsIgnoreCase("updateMenu")) {
                // With no argument, it goes back one menu. With a menu name, it pushes that menu
                // and selects its default button. With a menu and a button, it pushes the menu and
                // selects that button. Other counts do nothing.
                switch (expressionTokens.length) {
                    case 1:
                        updateMenu();
                        break;
                    case 2:
                        updateMenu(expressionTokens[1], false, false);
                        break;
                    case 3:
                        updateMenu(expressionTokens[1], expressionTokens[2], false);
                        break;
                }
            } else if (command.equalsIgnoreCase("updateMenuAndHide")) {
                // Same as updateMenu, except the current menu is hidden rather than left showing
                // in its activated state; the no-argument form is not accepted.
                switch (expressionTokens.length) {
                    case 2:
                        updateMenu(expressionTokens[1], true, false);
                        break;
                    case 3:
                        updateMenu(expressionTokens[1], expressionTokens[2], true);
                        break;
                }
            } else if (command.equalsIgnoreCase("waitUntilMediaTimeGreaterThan")) {
                // Blocks this thread, polling every 100 ms, until the player's media time in
                // milliseconds (nanoseconds divided by 1000000) reaches the argument. For example,
                // 5000 returns once playback passes five seconds. When this runs from a delayed
                // task it holds keyPressMonitor throughout, so key handling waits as well.
                long lapsedMediaTime = Long.parseLong(expressionTokens[1]);

                while (menuXlet.getVideoPlayer().getPlayer().getMediaNanoseconds() / 1000000 < lapsedMediaTime) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        // An interrupt is only printed; polling goes on.
                        ex.printStackTrace();
                    }
                }

            } else if (command.equalsIgnoreCase("updateMenuPreviewed")) {
                // Pushes the menu like updateMenu but marks it selected instead of moving to its
                // default button; only the one-argument form is handled.
                switch (expressionTokens.length) {
                    case 2:
                        updateMenu(expressionTokens[1], false, true);
                        break;
                }
            } else if (command.equalsIgnoreCase("disctracker")) {
                // Two forms are accepted: "disctracker,menu,playlist,mark" and
                // "disctracker,menu,button,playlist,mark". This log always prints token 2, which
                // is the button in the five-token form. The xlet state is set to PLAYBACK before
                // any branch is taken.
                Debugging.dmsg("Playlist to play = " + expressionTokens[2]);
                menuXlet.setState(MenuXlet.PLAYBACK);
                // When the current menu is the commentary menu and the current playlist is
                // resumable, only stream surfing is rechecked. No menu is pushed and playback is
                // not restarted.
                if (menuXlet.getLayoutManager().getCurrentMenu().getLinkProperty().equalsIgnoreCase("commentary")
                        && menuXlet.getVideoPlayer().getCurrentPlaylist().isResumable()) {
                    LanguageManager.checkStreamSurfing(menuXlet.getVideoPlayer().getCurrentPlaylist());
                } else {
                    Debugging.dmsg("DiscTrackerManager.getTrackerState() = " + DiscTrackerManager.getTrackerState());
                    // The playlist is token 2 of the four-token form and token 3 of the five-token
                    // form, whose token 2 is the button.
                    int pl = expressionTokens.length == 5 ? 3 : 2;
                    // When the tracker is resumeable, the target's play-once block is marked as
                    // played. setPlayOnceBlock changes only playlists flagged as play-once start.
                    if (DiscTrackerManager.getTrackerState().equalsIgnoreCase("resumeable")) {
                        setPlayOnceBlock(menuXlet.getVideoPlayer().getPlaylist(expressionTokens[pl]), "setBlock");
                    }
                    Debugging.dmsg("Playlist to play = " + expressionTokens[pl]);
                    Debugging.dmsg("Playlist is played once? " + menuXlet.getVideoPlayer().getPlaylist(expressionTokens[pl]).getPlayOnceBlockPlayed());
                    // A playlist whose block is already played is replaced, one step only, by its
                    // next playlist. The later tracker comparison and the start use that
                    // replacement.
                    if (menuXlet.getVideoPlayer().getPlaylist(expressionTokens[pl]).getPlayOnceBlockPlayed()) {
                        expressionTokens[pl] = menuXlet.getVideoPlayer().getPlaylist(expressionTokens[pl]).getNextPlaylist();

                    }

                    // If the tracker is resumeable and its playlist is the (possibly replaced)
                    // target, the menu is shown instead of starting playback, using the menu and
                    // button tokens.
                    if (DiscTrackerManager.getTrackerState().equalsIgnoreCase("resumeable")
                            && (DiscTrackerManager.getTrackerPlaylistID().equalsIgnoreCase(expressionTokens[pl]))) {
                        Debugging.dmsg("DiscTracker show menu ids match ");
                        switch (expressionTokens.length) {
                            case 4:
                                updateMenu(expressionTokens[1], false, false);
                                break;
                            case 5:
                                updateMenu(expressionTokens[1], expressionTokens[2], false);
                                break;
                        }
                    } else {
                        Debugging.dmsg("DiscTracker DON'T show menu ids DON'T match "
                                + DiscTrackerManager.getTrackerPlaylistID() + " != " + expressionTokens[pl]);
                        // Any tracker state other than "off" moves to "playback" before the video
                        // starts.
                        if (!DiscTrackerManager.getTrackerState().equalsIgnoreCase("off")) {
                            DiscTrackerManager.setTrackerState("playback");
                        }
                        // The timeline is locked out, the menu hidden and the screen repainted,
                        // and the current video stopped, all before any title change. This way no
                        // menu graphics are left over the new video.
                        menuXlet.getVideoPlayer().setLockoutTimeline(true);
                        menuXlet.getLayoutManager().hideMenu();
                        //  hide the menu when the feature is started
                        menuXlet.getLayoutManager().paintScreen();
                        // stop the current video
                        menuXlet.getVideoPlayer().stop();
                        // Playlists whose names start with "Feature" switch to title 1, and
                        // "Warnings_prefeature" ones switch back to title 0 only when title 1 is
                        // current. Each switch is followed by a 1000 ms sleep before playback
                        // starts.
                        if (expressionTokens[pl].startsWith("Feature")) {
                            // switch the the title for the feature
                            TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } else if (expressionTokens[pl].startsWith("Warnings_prefeature")) {
                            if (TitleChangeManager.getTitleNumber() == 1) {
                                TitleChangeManager.changeTitle(menuXlet.getContext(), 0);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // With four tokens, token 2 is the playlist and token 3 its mark. With
                        // five, tokens 3 and 4 are used instead, and token 2 is the button.
                        switch (expressionTokens.length) {
                            // Each start uses the same token index as pl, so the replaced playlist
                            // name is used. With any other token count, playback has been stopped
                            // and the menu hidden but nothing is started.
                            case 4:
                                Playlist.overrideOnStart(null);
                                // play the playlist at the requested playmark

                                menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[2], Integer.parseInt(expressionTokens[3]), true);
                                break;
                            case 5:
                                Playlist.overrideOnStart(null);
                                // play the playlist at the requested playmark
                                menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[3], Integer.parseInt(expressionTokens[4]), true);
                                break;

                        }

                    }
                }

            } else if (command.equalsIgnoreCase("disctrackerWithIntro")) {
                // Form "disctrackerWithIntro,menu,playlist,mark,offMenu[,offButton]". The first
                // three arguments drive the tracker path, and tokens 4 and 5 are used only when
                // the tracker is off.
                Debugging.dmsg("Playlist to play = " + expressionTokens[2]);
                menuXlet.setState(MenuXlet.PLAYBACK);
                if (menuXlet.getLayoutManager().getCurrentMenu().getLinkProperty().equalsIgnoreCase("commentary")
                        && menuXlet.getVideoPlayer().getCurrentPlaylist().isResumable()) {
                    LanguageManager.checkStreamSurfing(menuXlet.getVideoPlayer().getCurrentPlaylist());
                } else {

                    // With the tracker off, no playlist is started and the play-once flags are
                    // untouched. Five tokens push the off menu, hiding the current one, with its
                    // default button; six tokens also name the button.
                    if (DiscTrackerManager.getTrackerState().equalsIgnoreCase("off")) {
                        // With the tracker off, just show the menu named by the action.
                        switch (expressionTokens.length) {
                            case 5:
                                updateMenu(expressionTokens[4], true, false);
                                break;
                            case 6:
                                updateMenu(expressionTokens[4], expressionTokens[5], true);
                                break;
                        }
                    } else {

                        Debugging.dmsg("DiscTrackerManager.getTrackerState() = " + DiscTrackerManager.getTrackerState());

                        // Both the target and the playlist after it are marked as played, so an
                        // intro and what follows it are skipped together next time.
                        if (DiscTrackerManager.getTrackerState().equalsIgnoreCase("resumeable")) {
                            setPlayOnceBlock(menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]), "setBlock");
                            setPlayOnceBlock(menuXlet.getVideoPlayer().getPlaylist(
                                    menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getNextPlaylist()), "setBlock");
                        }
                        Debugging.dmsg("Playlist to play = " + expressionTokens[2]);
                        Debugging.dmsg("Playlist is played once? " + menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getPlayOnceBlockPlayed());
                        // Skips up to two played blocks. For example, if A is played and its next
                        // playlist B is also played, B's next playlist C is used. A third played
                        // block is not skipped.
                        if (menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getPlayOnceBlockPlayed()) {
                            expressionTokens[2] = menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getNextPlaylist();
                            if (menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getPlayOnceBlockPlayed()) {
                                expressionTokens[2] = menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getNextPlaylist();
                            }
                        }

                        // A resumeable tracker pointing at the chosen playlist shows menu token 1
                        // with its default selection instead of playing.
                        if (DiscTrackerManager.getTrackerState().equalsIgnoreCase("resumeable")
                                && (DiscTrackerManager.getTrackerPlaylistID().equalsIgnoreCase(expressionTokens[2]))) {
                            Debugging.dmsg("DiscTracker show menu ids match ");
                            updateMenu(expressionTokens[1], false, false);
                        } else {
                            Debugging.dmsg("DiscTracker DON'T show menu ids DON'T match "
                                    + DiscTrackerManager.getTrackerPlaylistID() + " != " + expressionTokens[2]);
                            if (!DiscTrackerManager.getTrackerState().equalsIgnoreCase("off")) {
                                DiscTrackerManager.setTrackerState("playback");
                            }

                            menuXlet.getVideoPlayer().setLockoutTimeline(true);
                            menuXlet.getLayoutManager().hideMenu();
                            //  hide the menu when the feature is started
                            menuXlet.getLayoutManager().paintScreen();
                            // stop the current video
                            menuXlet.getVideoPlayer().stop();
                            if (expressionTokens[2].startsWith("Feature")) {
                                // switch the the title for the feature
                                TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            } else if (expressionTokens[2].startsWith("Warnings_prefeature")) {
                                if (TitleChangeManager.getTitleNumber() == 1)
                                {
                                    TitleChangeManager.changeTitle(menuXlet.getContext(), 0);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // The start uses token 3 as the mark, and the third argument is true
                            // as on the other tracker starts.
                            Playlist.overrideOnStart(null);
                            // play the playlist at the requested playmark
                            menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[2], Integer.parseInt(expressionTokens[3]), true);

                        }
                    }
                }
            } else if (command.equalsIgnoreCase("disctrackerWithIntroBonusPopup")) {

                // Takes the same tokens as disctrackerWithIntro. The difference is that with the
                // tracker off, token 4 is played instead of showing a menu.
                Debugging.dmsg("Playlist to play = " + expressionTokens[2]);
                menuXlet.setState(MenuXlet.PLAYBACK);
                if (menuXlet.getLayoutManager().getCurrentMenu().getLinkProperty().equalsIgnoreCase("commentary")
                        && menuXlet.getVideoPlayer().getCurrentPlaylist().isResumable()) {
                    LanguageManager.checkStreamSurfing(menuXlet.getVideoPlayer().getCurrentPlaylist());
                } else {

                    if (DiscTrackerManager.getTrackerState().equalsIgnoreCase("off")) {
                        // With the tracker off, token 4 replaces the playlist. The resumeable-only
                        // steps below are then skipped, and the tracker state is left at "off",
                        // but play-once skipping still applies before token 4 starts at the token
                        // 3 mark.
                        expressionTokens[2] = expressionTokens[4];
                    }

                    Debugging.dmsg("DiscTrackerManager.getTrackerState() = " + DiscTrackerManager.getTrackerState());

                    if (DiscTrackerManager.getTrackerState().equalsIgnoreCase("resumeable")) {
                        setPlayOnceBlock(menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]), "setBlock");
                        setPlayOnceBlock(menuXlet.getVideoPlayer().getPlaylist(
                                menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getNextPlaylist()), "setBlock");
                    }
                    Debugging.dmsg("Playlist to play = " + expressionTokens[2]);
                    Debugging.dmsg("Playlist is played once? " + menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getPlayOnceBlockPlayed());
                    if (menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getPlayOnceBlockPlayed()) {
                        expressionTokens[2] = menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getNextPlaylist();
                        if (menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getPlayOnceBlockPlayed()) {
                            expressionTokens[2] = menuXlet.getVideoPlayer().getPlaylist(expressionTokens[2]).getNextPlaylist();
                        }
                    }

                    if (DiscTrackerManager.getTrackerState().equalsIgnoreCase("resumeable")
                            && (DiscTrackerManager.getTrackerPlaylistID().equalsIgnoreCase(expressionTokens[2]))) {
                        Debugging.dmsg("DiscTracker show menu ids match ");
                        updateMenu(expressionTokens[1], false, false);
                    } else {
                        Debugging.dmsg("DiscTracker DON'T show menu ids DON'T match "
                                + DiscTrackerManager.getTrackerPlaylistID() + " != " + expressionTokens[2]);
                        if (!DiscTrackerManager.getTrackerState().equalsIgnoreCase("off")) {
                            DiscTrackerManager.setTrackerState("playback");
                        }

                        menuXlet.getVideoPlayer().setLockoutTimeline(true);
                        menuXlet.getLayoutManager().hideMenu();
                        //  hide the menu when the feature is started
                        menuXlet.getLayoutManager().paintScreen();
                        // stop the current video
                        menuXlet.getVideoPlayer().stop();
                        if (expressionTokens[2].startsWith("Feature")) {
                            // switch the the title for the feature
                            TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } else if (expressionTokens[2].startsWith("Warnings_prefeature")) {
                            if (TitleChangeManager.getTitleNumber() == 1)
                            {
                                TitleChangeManager.changeTitle(menuXlet.getContext(), 0);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        Playlist.overrideOnStart(null);
                        // play the playlist at the requested playmark
                        menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[2], Integer.parseInt(expressionTokens[3]), true);

                    }
                }
            } else if (command.equalsIgnoreCase("showMenu")) {
                // Arguments come in "menu,button" pairs, each menu pushed on top of the one
                // before. For example, "showMenu,main,play,audio" pushes main with play selected.
                // It then pushes audio, which has no button after it, so that menu is reflected
                // and its default button selected.
                for (int index = 1; index < expressionTokens.length; index += 2) {
                    Menu currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                    if (currentMenu != null) {
                        // The menu being covered stays shown in its activated state, unlike
                        // showMenuAndHide, which hides its extras.
                        currentMenu.becomeActivated();
                    }

                    menuXlet.getLayoutManager().pushNewMenu(expressionTokens[index]);
                    currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                    currentMenu.show();
                    // True exactly when a button token follows this menu token, since index+1 must
                    // still be inside the array.
                    if (index < expressionTokens.length - 1) {
                        // select the indicated button after the menu
                        currentMenu.updateSelect(expressionTokens[index + 1]);
                    } else {
                        // there is no select button indicated so reflect the selectable items of the menu
                        reflectMenu(currentMenu);
                        // select the default select item
                        currentMenu.updateSelect(currentMenu.getDefaultSelect());
                    }

                }
            } else if (command.equalsIgnoreCase("showMenuHybridDVM")) {
                // selects a menu by region for hybird discs
                int player_region = 0;
                // Arguments are "region,menu" pairs. A maps to 1, B to 2 and C to 4, and a player
                // region value of 3 is turned into 4 so that it matches C. An unrecognised letter
                // maps to 0 and matches any player, which makes it usable as a last catch-all
                // pair.
                player_region = BDProperties.getPlayerRegion();
                if (player_region == 3) {
                    player_region = 4;
                }
                //[showMenuHybridDVM] "A,menu_regionA_TOP" "B,menu_regionB_TOP" "C,menu_regionC_TOP"

                for (int index = 1; index < expressionTokens.length; index += 2) {
                    int region = 0;
                    if (expressionTokens[index].equalsIgnoreCase("A")) {
                        region = 1;
                    } else if (expressionTokens[index].equalsIgnoreCase("B")) {
                        region = 2;
                    } else if (expressionTokens[index].equalsIgnoreCase("C")) {
                        region = 4;
                    }

                    // The first pair that matches wins. For example, with a player region of 2,
                    // "A,m1,B,m2,C,m3" shows m2, and if no pair matches no menu is pushed.
                    if (region == 0 || region == player_region) {


                        Menu currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                        if (currentMenu != null) {
                            currentMenu.becomeActivated();
                        }
                        Debugging.dmsg("expressionTokens[index+1] " + expressionTokens[index + 1]);

                        menuXlet.getLayoutManager().pushNewMenu(expressionTokens[index + 1]);
                        currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                        currentMenu.show();
                        // there is no select button indicated so reflect the selectable items of the menu
                        reflectMenu(currentMenu);
                        // select the default select item
                        currentMenu.updateSelect(currentMenu.getDefaultSelect());
                        break;
                    }
                }

            } else if (command.equalsIgnoreCase("showMenuCheckDiscTracker")) {
                // Disc Tracker Logic
                String[] newexpressionTokens = null;
                // Token 1 holds '?'-separated alternatives, each "key:menu:button:menu..." split
                // on ':'. The key is the tracker's playlist ID once the feature has been accessed,
                // and "none" otherwise. The loop does not break, so when several alternatives
                // match, the last one is used.
                String[] comands = FileUtils.tokenizeString(expressionTokens[1], "?");
                String target_menu = "none";

                if (DiscTrackerManager.featureAccesedOnce) {
                    target_menu = DiscTrackerManager.getTrackerPlaylistID();
                    Debugging.dmsg("featureAccesedOnce target_menu = " + target_menu);
                }
                for (int ii = 0; ii < comands.length; ii++) {
                    // The ':' appended to the key makes this an exact match on the whole key.
                    // Without it, a key "Feat" would also match an alternative starting
                    // "Feature:".
                    if (comands[ii].startsWith(target_menu + ":")) {
                        Debugging.dmsg("target_menu = " + target_menu + ":");
                        newexpressionTokens = FileUtils.tokenizeString(comands[ii], ":");
                    }
                }
                // After the split, index 0 is the key, so menus and buttons start at index 1 and
                // pair up exactly as in showMenu. If no alternative matches, nothing is shown.
                if (newexpressionTokens != null) {
                    Debugging.dmsg(" newexpressionTokens = " + newexpressionTokens[1]);
                    for (int index = 1; index < newexpressionTokens.length; index += 2) {
                        Menu currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                        if (currentMenu != null) {
                            currentMenu.becomeActivated();
                        }

                        menuXlet.getLayoutManager().pushNewMenu(newexpressionTokens[index]);
                        currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                        currentMenu.show();
                        if (index < newexpressionTokens.length - 1) {
                            // select the indicated button after the menu
                            currentMenu.updateSelect(newexpressionTokens[index + 1]);
                        } else {
                            // there is no select button indicated so reflect the selectable items of the menu
                            reflectMenu(currentMenu);
                            // select the default select item
                            currentMenu.updateSelect(currentMenu.getDefaultSelect());
                        }

                    }
                }
            } else if (command.equalsIgnoreCase("showMenuCheckCommentary")) {
                // Same alternative syntax as showMenuCheckDiscTracker. Here the key is "0" while
                // commentary is off, and otherwise the stored commentary audio stream number as
                // text.
                String[] newexpressionTokens = null;
                String[] comands = FileUtils.tokenizeString(expressionTokens[1], "?");
                String commentary_stream = String.valueOf(0);

                if (PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE)) {
                    commentary_stream = String.valueOf(PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM));
                }



                for (int ii = 0; ii < comands.length; ii++) {
                    // No ':' is appended here, so key "1" also matches an alternative starting
                    // "12:". The last matching alternative in the list is the one used.
                    if (comands[ii].startsWith(commentary_stream)) {

                        newexpressionTokens = FileUtils.tokenizeString(comands[ii], ":");
                    }
                }


                if (newexpressionTokens != null) {
                    for (int index = 1; index < newexpressionTokens.length; index += 2) {
                        Menu currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                        if (currentMenu != null) {
                            currentMenu.becomeActivated();
                        }

                        menuXlet.getLayoutManager().pushNewMenu(newexpressionTokens[index]);
                        currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                        currentMenu.show();
                        if (index < newexpressionTokens.length - 1) {
                            // select the indicated button after the menu
                            currentMenu.updateSelect(newexpressionTokens[index + 1]);
                        } else {
                            // there is no select button indicated so reflect the selectable items of the menu
                            reflectMenu(currentMenu);
                            // select the default select item
                            currentMenu.updateSelect(currentMenu.getDefaultSelect());
                        }

                    }
                }
            } else if (command.equalsIgnoreCase("showMenuAndHideCheckCommentary")) {
                // Menus are picked as in showMenuCheckCommentary, but each covered menu has its
                // extras hidden, and no menu is shown while the pairs are pushed. Only the menu
                // left on top is shown once, after the loop.
                Menu currentMenu = null;
                String[] newexpressionTokens = null;

                String[] comands = FileUtils.tokenizeString(expressionTokens[1], "?");
                String commentary_stream = String.valueOf(0);

                if (PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE)) {
                    commentary_stream = String.valueOf(PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM));
                }

                for (int ii = 0; ii < comands.length; ii++) {
                    if (comands[ii].startsWith(commentary_stream)) {
                        newexpressionTokens = FileUtils.tokenizeString(comands[ii], ":");
                    }
                }

                if (newexpressionTokens != null) {
                    for (int index = 1; index < newexpressionTokens.length; index += 2) {

                        currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                        if (currentMenu != null) {
                            currentMenu.becomeActivated();
                            currentMenu.hideExtras();

                        }



                        menuXlet.getLayoutManager().pushNewMenu(newexpressionTokens[index]);
                        currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                        // The selection is set before show is called, so the menu appears with its
                        // final selection already in place.
                        if (index < newexpressionTokens.length - 1) {
                            // select the indicated button after the menu
                            currentMenu.updateSelect(newexpressionTokens[index + 1]);
                        } else {
                            // there is no select button indicated so reflect the selectable items of the menu
                            reflectMenu(currentMenu);
                            // select the default select item
                            currentMenu.updateSelect(currentMenu.getDefaultSelect());
                        }

                    }
                    if (currentMenu != null) {
                        currentMenu.show();
                    }
                }

            } else if (command.equalsIgnoreCase("showMenuAndHide")) {
                // Same pairing as showMenu, but covered menus have their extras hidden, and only
                // the final top menu is shown. With no pairs the loop never runs, currentMenu
                // stays null and nothing is shown.
                Menu currentMenu = null;
                for (int index = 1; index < expressionTokens.length; index += 2) {

                    currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                    if (currentMenu != null) {
                        currentMenu.becomeActivated();
                        currentMenu.hideExtras();

                    }



                    menuXlet.getLayoutManager().pushNewMenu(expressionTokens[index]);
                    currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
                    if (index < expressionTokens.length - 1) {
                        // select the indicated button after the menu
                        currentMenu.updateSelect(expressionTokens[index + 1]);
                    } else {
                        // there is no select button indicated so reflect the selectable items of the menu
                        reflectMenu(currentMenu);
                        // select the default select item
                        currentMenu.updateSelect(currentMenu.getDefaultSelect());
                    }

                }
                if (currentMenu != null) {
                    currentMenu.show();
                }
            } else if (command.equalsIgnoreCase("setIndicator")) {
                // With no argument it acts on the current menu as a whole; with one argument it
                // passes that button to the current menu.
                switch (expressionTokens.length) {
                    case 1:
                        menuXlet.getLayoutManager().getCurrentMenu().setIndicator();
                        break;
                    case 2:
                        menuXlet.getLayoutManager().getCurrentMenu().setIndicator(expressionTokens[1]);
                        break;
                }
            } else if (command.equalsIgnoreCase("jumpTitle")) {
                // The title jump runs on a new thread, so this action returns, and releases
                // keyPressMonitor, before the player is stopped and the title changed. The title
                // number is parsed on the calling thread, so a bad number throws there and no
                // thread is started. Counts other than two or three tokens do nothing.
                if (expressionTokens.length >= 2) {
                    Thread thread = null;
                    class JumpTitleRunnable implements Runnable {

                        int title;
                        String lang;

                        JumpTitleRunnable(int title) {
                            this.title = title;
                        }

                        JumpTitleRunnable(int title, String lang) {
                            this.title = title;
                            this.lang = lang;
                        }

                        /**
                         * The order matters: the settings are saved first, then the player is
                         * stopped, and the title changes last.
                         */
                        public void run() {
                            Debugging.dmsg("ESS - jump to new title");
                            // A null or empty language leaves the stored menu language as it is.
                            // Otherwise it is lowercased before being saved, so "EN" is stored as
                            // "en".
                            if (!(lang == null || lang.equals(""))) {
                                lang = lang.toLowerCase();
                                PersistentSettings.setString(PersistentSettings.SETTING_LANGUAGE, lang);
                            }
                            PersistentSettings.setBoolean(PersistentSettings.SETTING_FIRSTPLAY, true);
                            PersistentSettings.writeSettings();
                            menuXlet.getVideoPlayer().stop();
                            TitleChanging.changeTitle(menuXlet.getContext(), title);
                        }
                    }

                    switch (expressionTokens.length) {
                        case 2:
                            thread = new Thread(new JumpTitleRunnable(Integer.parseInt(expressionTokens[1])));
                            thread.start();
                            break;
                        case 3:
                            thread = new Thread(new JumpTitleRunnable(Integer.parseInt(expressionTokens[1]), expressionTokens[2]));
                            thread.start();
                            break;
                    }
                }
            } else if (command.equalsIgnoreCase("jumpTitleSynchronous")) {
                // Unlike jumpTitle, this stops the player and changes the title on the calling
                // thread through TitleChangeManager. It saves no settings and accepts only a title
                // number.
                switch (expressionTokens.length) {
                    case 2:
                        menuXlet.getVideoPlayer().stop();
                        TitleChangeManager.changeTitle(menuXlet.getContext(), Integer.parseInt(expressionTokens[1]));
                        break;
                }
            } else if (command.equalsIgnoreCase("forcePopUpOn")) {
                // simulate a pop-up menu key press to force the pop-up menu on
                if (expressionTokens.length == 1) {
                    // The key code is fed in as if the user had pressed a key. When this runs
                    // inside a delayed task, this thread already holds keyPressMonitor, and Java
                    // monitors are reentrant, so userEventReceived can synchronize on it again
                    // without blocking.
                    menuXlet.getLayoutManager().userEventReceived(461);
                }

            } else if (command.equalsIgnoreCase("setMenuLanguageRNIB")) {
                // Uses the same "region,value" pairing and region numbers as showMenuHybridDVM.
                // The value of the first matching pair is stored as the menu language. Unlike
                // jumpTitle, writeSettings is not called here.
                int player_region = 0;
                player_region = BDProperties.getPlayerRegion();
                if (player_region == 3) {
                    player_region = 4;
                }
                for (int index = 1; index < expressionTokens.length; index += 2) {

                    int region = 0;
                    if (expressionTokens[index].equalsIgnoreCase("A")) {
                        region = 1;
                    } else if (expressionTokens[index].equalsIgnoreCase("B")) {
                        region = 2;
                    } else if (expressionTokens[index].equalsIgnoreCase("C")) {
                        region = 4;
                    }
                    if (region == 0 || region == player_region) {
                        PersistentSettings.setString(PersistentSettings.SETTING_LANGUAGE, expressionTokens[index + 1]);
                        Debugging.dmsg("setMenuLanguageRNIB " + expressionTokens[index + 1]);
                        break;
                    }
                }

            } else if (command.equalsIgnoreCase("resume")) {
                /*
                 * Resumes the graphics and starts the requested playlist at the
                 * requested playmark
                 */


                if (expressionTokens.length == 3) {
                }
                // Form "resume,playlist,mark". If the target's play-once block is played, the
                // player stops, title 1 is selected, and after a 1000 ms sleep the next playlist
                // is used instead. This title switch happens whatever the playlist is named.
                Playlist.overrideOnStart(null);

                if (this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getPlayOnceBlockPlayed()) {

                    // switch the the title for the feature
                    menuXlet.getVideoPlayer().stop();
                    TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    expressionTokens[1] = menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getNextPlaylist();
                }

                // BD Disc Tracker: We need to hide the menu before starting the video so there is no residual graphics left on the screen
                menuXlet.getLayoutManager().hideMenu();

                // The menu has already been hidden, so playback starts with no menu graphics left
                // on screen.
                this.menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[1], Integer.parseInt(expressionTokens[2]), true);

            } else if (command.equalsIgnoreCase("bonusResume")) {
                /*
                 * Resumes the graphics and starts the requested playlist at the
                 * requested playmark
                 */
                if (expressionTokens.length == 3) {
                }
                // If the current playlist carries a resume target, that playlist starts at mark 0
                // in the current title. Otherwise the player stops, title 0 is selected, and token
                // 1 starts at the token 2 mark.
                Debugging.dmsg("bonusResume ? = : " + this.menuXlet.getVideoPlayer().getCurrentPlaylist().getresumeToLastPlaylist());
                if (this.menuXlet.getVideoPlayer().getCurrentPlaylist().getresumeToLastPlaylist() != null) {
                    Debugging.dmsg("bonusResume = : " + this.menuXlet.getVideoPlayer().getCurrentPlaylist().getresumeToLastPlaylist());
                    Playlist.overrideOnStart(null);
                    // BD Disc Tracker: We need to hide the menu before starting the video so there is no residual graphics left on the screen
                    menuXlet.getLayoutManager().hideMenu();

                    this.menuXlet.getVideoPlayer().startPlaylistAtMark(this.menuXlet.getVideoPlayer().getCurrentPlaylist().getresumeToLastPlaylist(), 0, true);

                } else {
                    Debugging.dmsg("bonusResume = : " + expressionTokens[1]);


                    // BD Disc Tracker: We need to hide the menu before starting the video so there is no residual graphics left on the screen
                    menuXlet.getLayoutManager().hideMenu();
                    // In this branch the start override is not cleared, and the last argument to
                    // startPlaylistAtMark is false, unlike the other branch.
                    menuXlet.getVideoPlayer().stop();
                    TitleChangeManager.changeTitle(menuXlet.getContext(), 0);
                    this.menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[1], Integer.parseInt(expressionTokens[2]), false);
                }
            } else if (command.equalsIgnoreCase("play")) {
                /*
                 * Starts the requested playlist at the requested playmark
                 */

                if (this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getID().startsWith("Warning")
                        || this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getID().startsWith("Episode")) {
                    // The override is cleared for Warning and Episode playlists in either form.
                    // The four-token form clears it again just before it starts.
                    Playlist.overrideOnStart(null);
                }
                // Form "play,playlist,mark". A played play-once block stops the player, selects
                // title 1 and sleeps 1000 ms, then plays the next playlist when there is one.
                if (expressionTokens.length == 3) {
                    if (this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getPlayOnceBlockPlayed()) {

                        // switch the the title for the feature

                        menuXlet.getVideoPlayer().stop();
                        TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        // A played block with no playlist after it is started as it is, and plays
                        // again, as there is nothing to skip to.
                        if (menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getNextPlaylist() != null)
                            expressionTokens[1] = menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getNextPlaylist();
                    }
                    this.menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[1], Integer.parseInt(expressionTokens[2]), false);
                } else if (expressionTokens.length == 4) {
                    // Form "play,playlist,mark,resumeTarget". When the current playlist is neither
                    // resumable nor has an episode number above 0, the target gets no resume
                    // playlist. Otherwise "self" stores the current playlist's ID and any other
                    // token is stored as given. With any other token count, nothing is started.
                    if (!this.menuXlet.getVideoPlayer().getCurrentPlaylist().isResumable() && this.menuXlet.getVideoPlayer().getCurrentPlaylist().getEpisodeNumber() <= 0) {
                        this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).setresumeToLastPlaylist(null);
                    } else if (expressionTokens[3].equalsIgnoreCase("self")) {
                        this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).setresumeToLastPlaylist(this.menuXlet.getVideoPlayer().getCurrentPlaylist().getID());
                    } else {
                        this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).setresumeToLastPlaylist(expressionTokens[3]);
                    }
                    Playlist.overrideOnStart(null);
                    this.menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[1], Integer.parseInt(expressionTokens[2]), false);
                }
            } else if (command.equalsIgnoreCase("playCommentary")) {
                /*
                 * Starts the requested playlist (commentary) at the requested playmark
                 */

                Debugging.dmsg("expressionTokens[1] " + expressionTokens[1]);
                // When the target has the same episode number as the current playlist, playback is
                // not restarted and only stream surfing is rechecked, so the new commentary
                // applies to what is already playing.
                Debugging.dmsg("CurrentPlaylist " + menuXlet.getVideoPlayer().getCurrentPlaylist().getID());

                // A different episode hides the menu, stops the video and starts the target at the
                // token 2 mark. The target is first replaced by its next playlist when its block
                // is played.
                if (menuXlet.getVideoPlayer().getCurrentPlaylist().getEpisodeNumber() != menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getEpisodeNumber()) {
                    menuXlet.getLayoutManager().hideMenu();
                    //  hide the menu when the feature is started
                    menuXlet.getLayoutManager().paintScreen();
                    // stop the current video
                    menuXlet.getVideoPlayer().stop();
                    if (this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getPlayOnceBlockPlayed()) {

                        // switch the the title for the feature

                        menuXlet.getVideoPlayer().stop();
                        TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Debugging.dmsg("Thread.sleep(1000L); " + ex);
                        }
                        expressionTokens[1] = menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).getNextPlaylist();
                    }

                    // Any target starting with "Episode" selects title 1 and waits 1000 ms. This
                    // is checked after the play-once replacement, so a replaced block can lead to
                    // two title changes in a row.
                    if (expressionTokens[1].startsWith("Episode")) {
                        TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Debugging.dmsg("Thread.sleep(1000L); " + ex);
                        }

                    }



                    Playlist.overrideOnStart(null);
                    // play the playlist at the requested playmark
                    menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[1], Integer.parseInt(expressionTokens[2]), false);
                } else {
                    LanguageManager.checkStreamSurfing(menuXlet.getVideoPlayer().getCurrentPlaylist());
                }
            } else if (command.equalsIgnoreCase("playBonusResumeOveride")) {
                /*
                 * Starts the requested playlist at the requested playmark, carrying over the
                 * current playlist's resume target
                 */


                Debugging.dmsg("playBonusResumeOveride = : " + this.menuXlet.getVideoPlayer().getCurrentPlaylist().getresumeToLastPlaylist());
                // The current playlist's resume target is copied to the new playlist. Once the new
                // playlist is current, a later bonusResume therefore returns to the same place the
                // current one would have.
                this.menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]).setresumeToLastPlaylist(this.menuXlet.getVideoPlayer().getCurrentPlaylist().getresumeToLastPlaylist());


                // play the playlist at the requested playmark
                this.menuXlet.getVideoPlayer().startPlaylistAtMark(expressionTokens[1], Integer.parseInt(expressionTokens[2]), false);

            } else if (command.equalsIgnoreCase("skipToMark")) {
                /*
                 * Starts the requested mark on the playlist.
                 */
                this.menuXlet.getVideoPlayer().skipToMark(Integer.parseInt(expressionTokens[1]));
            } else if (command.equalsIgnoreCase("playNextChapter")) {
                // The chapter number from BDProperties is used unchanged as the mark, restarting
                // the current playlist there with looping set first.
                int currPlayMark = BDProperties.getChapterNumber();
                this.menuXlet.getVideoPlayer().looping = true;
                this.menuXlet.getVideoPlayer().startPlaylistAtMark(this.menuXlet.getVideoPlayer().getCurrentPlaylist().getID(), currPlayMark, false, false);
            } else if (command.equalsIgnoreCase("timeOutMenu")) {
                /*
                 * Sets the menu to timeout and remove itself
                 */
                if (expressionTokens.length == 1) {
                    // Restarts the layout manager's timer at 5000 ms; only the form with no
                    // arguments is handled.
                    menuXlet.getLayoutManager().setTimer(5000);
                }
            } else if (command.equalsIgnoreCase("playTimecode")) {
                /* Starts a movie at a requested timecode
                 * Usage:
                 * "playTimecode,TT_httc,timecode"
                 * where TT_httc is the native hdmv playlist/timecode identifier from the screen menus
                 * and timecode is the timecode to start the movie at
                 */
                if (expressionTokens.length == 3) {
                    // With an explicit timecode, only the menu is hidden before the start. With
                    // just a playlist, the tracker is moved to "playback", the override cleared,
                    // and the tracker's stored time used as the start point.
                    menuXlet.getLayoutManager().hideMenu();
                    this.menuXlet.getVideoPlayer().startPlaylistAtTC(expressionTokens[1], Long.parseLong(expressionTokens[2]), false);
                } else if (expressionTokens.length == 2) {
                    DiscTrackerManager.setTrackerState("playback");
                    Playlist.overrideOnStart(null);
                    menuXlet.getLayoutManager().hideMenu();
                    this.menuXlet.getVideoPlayer().startPlaylistAtTC(expressionTokens[1], DiscTrackerManager.getTrackerTime(), false);
                }
            } else if (command.equalsIgnoreCase("playLocalizedCard")) {
                // Form "playLocalizedCard,default,audio,playlist,audio,playlist...". The playlist
                // paired with the current audio stream number replaces the default, and the last
                // match wins. For example, with audio 2,
                // "playLocalizedCard,Card_a,1,Card_b,2,Card_c" plays Card_c. The override is
                // cleared only when some pair matches.
                String targetPlaylist = expressionTokens[1];
                for (int index = 2; index < expressionTokens.length; index += 2) {
                    if (this.menuXlet.getVideoPlayer().getCurrentAudio() == Integer.parseInt(expressionTokens[index])) {
                        Playlist.overrideOnStart(null);
                        targetPlaylist = expressionTokens[index + 1];
                    }
                }
                menuXlet.getLayoutManager().hideMenu();
                // For playlists starting with Dub, Warning or Top, the tracker's play mark is set
                // to 0 without validation. Every playlist here starts at mark 0.
                if (targetPlaylist.startsWith("Dub") || targetPlaylist.startsWith("Warning") || targetPlaylist.startsWith("Top")) {
                    DiscTrackerManager.setTrackerPlayMarkWithoutVailidation(0);
                }
                this.menuXlet.getVideoPlayer().startPlaylistAtMark(targetPlaylist, 0, false);
            } else if (command.equalsIgnoreCase("setAudio")) {

                // The audio choice is the ID of the button selected on the current menu. The menu
                // timeout restarts at 5000 ms, and commentary is turned off because a plain audio
                // track was picked.
                menuXlet.getLayoutManager().setTimer(5000);
                LanguageManager.setAudioSelectID(menuXlet.getLayoutManager().getCurrentMenu().getCurrSelect().getID());
                menuXlet.getLayoutManager().getCurrentMenu().setIndicator();
                PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, false);
                // Form "setAudio,menu,subtitleButton,switch". The subtitle step depends on
                // stopJapanLogicSwitch as left by the previous call, and only then is it
                // overwritten with this call's last token.
                if (expressionTokens.length == 4) {
                    if (stopJapanLogicSwitch == 0) {
                        LanguageManager.setSubtitleSelectID(menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getButton(expressionTokens[2]).getID());
                        menuXlet.getLayoutManager().getMenu(expressionTokens[1]).setIndicator(expressionTokens[2]);
                        PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED, true);
                    }
                    stopJapanLogicSwitch = Integer.parseInt(expressionTokens[3]);
                }
                // The streams are applied to playback only for language-managed playlists;
                // otherwise the choices are only recorded.
                if (menuXlet.getVideoPlayer().getCurrentPlaylist().isLanguageManaged()) {
                    LanguageManager.setAudioAndSubtitleStreams(menuXlet.getVideoPlayer().getCurrentPlaylist());
                }
            } else if (command.equalsIgnoreCase("setAudioAndSubtitle")) {

                // Like setAudio, but the subtitle button named by tokens 1 and 2 is always
                // applied, with no stopJapanLogicSwitch check; both tokens are required.
                menuXlet.getLayoutManager().setTimer(5000);
                LanguageManager.setAudioSelectID(menuXlet.getLayoutManager().getCurrentMenu().getCurrSelect().getID());
                menuXlet.getLayoutManager().getCurrentMenu().setIndicator();
                PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, false);

                LanguageManager.setSubtitleSelectID(menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getButton(expressionTokens[2]).getID());
                menuXlet.getLayoutManager().getMenu(expressionTokens[1]).setIndicator(expressionTokens[2]);
                PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED, true);


                if (menuXlet.getVideoPlayer().getCurrentPlaylist().isLanguageManaged()) {
                    LanguageManager.setAudioAndSubtitleStreams(menuXlet.getVideoPlayer().getCurrentPlaylist());
                }
            } else if (command.equalsIgnoreCase("setSubtitle")) {
                /* Sets subtitle for currently selected menu button
                 * Usage:
                 * "setSubtitle"
                 * Gets the currently selected subtitle button to change streams
                 */

                menuXlet.getLayoutManager().setTimer(5000);
                // Takes the subtitle choice from the current menu's selected button and marks
                // subtitles as surfed, leaving the commentary state alone.
                LanguageManager.setSubtitleSelectID(menuXlet.getLayoutManager().getCurrentMenu().getCurrSelect().getID());
                menuXlet.getLayoutManager().getCurrentMenu().setIndicator();
                PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED, true);
                if (menuXlet.getVideoPlayer().getCurrentPlaylist().isLanguageManaged()) {
                    LanguageManager.setAudioAndSubtitleStreams(menuXlet.getVideoPlayer().getCurrentPlaylist());
                }
            } else if (command.equalsIgnoreCase("setStream")) {
                /* Sets stream for audio and subs and indicate previously selected streams
                 * Usage:
                 * "setStream,audio|subtitle,menuName,selectID"
                 * Gets the SELECTABLE button specified to change subs and/or audio
                 */

                Debugging.dmsg("setStream " + expressionTokens[2] + " " + expressionTokens[3]);

                // Any second token other than "audio" is treated as subtitle. This action neither
                // restarts the menu timeout nor applies streams to playback.
                if (expressionTokens[1].equalsIgnoreCase("audio")) {
                    LanguageManager.setAudioSelectID(menuXlet.getLayoutManager().getMenu(expressionTokens[2]).getButton(expressionTokens[3]).getID());
                    menuXlet.getLayoutManager().getMenu(expressionTokens[2]).setIndicator(expressionTokens[3]);
                    PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, false);
                } else {
                    LanguageManager.setSubtitleSelectID(menuXlet.getLayoutManager().getMenu(expressionTokens[2]).getButton(expressionTokens[3]).getID());
                    menuXlet.getLayoutManager().getMenu(expressionTokens[2]).setIndicator(expressionTokens[3]);
                    PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED, true);
                }
            } else if (command.equalsIgnoreCase("setCommentary")) {
                /* Set commentary flags
                 * Usage:
                 * "setCommentary,state,stream"
                 * where 'state' is on or off and 'stream' is the selected commentary audio track
                 */

                menuXlet.getLayoutManager().setTimer(5000);
                // Form "setCommentary,on|off,stream". "on" turns commentary on for that stream and
                // clears the surfed flag.
                String state = expressionTokens[1];

                if (state.equalsIgnoreCase("on")) {
                    PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, true);
                    PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED, false);
                    PersistentSettings.setInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM, Integer.parseInt(expressionTokens[2]));
                    Debugging.dmsg("SETTING_COMMENTARYAUDIOSTREAM " + PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM));
                    
                } else {
                    int stream = Integer.parseInt(expressionTokens[2]);
                    // An "off" action turns commentary off only when its stream is the stored
                    // commentary stream. For example, with stream 3 stored, "setCommentary,off,3"
                    // turns it off and "setCommentary,off,2" leaves it on.
                    if (!(stream == PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM))) {
                    } else {
                        PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, false);
                    }
                }
                menuXlet.getLayoutManager().getCurrentMenu().setIndicator();
                if (menuXlet.getVideoPlayer().getCurrentPlaylist().isLanguageManaged()) {
                    LanguageManager.setAudioAndSubtitleStreams(menuXlet.getVideoPlayer().getCurrentPlaylist());
                } else {
                    // Playlists that are not language-managed get only an indicator refresh, with
                    // no stream change.
                    LanguageManager.UpdateIndicatorsCommentaryStateChange();
                }

                // The button indicators and extras on the current menu are recomputed from the new
                // settings.
                updateCommentary(menuXlet.getLayoutManager().getCurrentMenu());
            } else if (command.equalsIgnoreCase("hideMenu")) {
                /*
                 * Hides the menu.
                 */
                if (expressionTokens.length == 1) {
                    menuXlet.getLayoutManager().hideMenu();
                }
            } else if (command.equalsIgnoreCase("hideTimeline")) {
                /*
                 * Hides the timeline and the menu.
                 */
                if (expressionTokens.length == 1) {
                    // Turns the timeline off, waits 400 ms, then hides the menu. Only the form
                    // with no arguments is handled.
                    menuXlet.getVideoPlayer().toggleTimeline("off");
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    menuXlet.getLayoutManager().hideMenu();
                }
            } else if (command.equalsIgnoreCase("showTimeline")) {
                /*
                 * Shows the timeline.
                 */
                if (expressionTokens.length == 1) {
                    menuXlet.getVideoPlayer().toggleTimeline("on");
                }
            } else if (command.equalsIgnoreCase("pauseRendering")) {
                if (expressionTokens.length == 1) {
                    // The rendering and blackout actions pass straight through to the layout
                    // manager, and each runs only when given no arguments.
                    menuXlet.getLayoutManager().pauseRendering();
                }
            } else if (command.equalsIgnoreCase("resumeRendering")) {
                if (expressionTokens.length == 1) {
                    menuXlet.getLayoutManager().resumeRendering();
                }
            } else if (command.equalsIgnoreCase("blackoutScreen")) {
                if (expressionTokens.length == 1) {
                    menuXlet.getLayoutManager().blackoutScreen();
                }
            } else if (command.equalsIgnoreCase("cancelTimer")) {
                if (expressionTokens.length == 1) {
                    menuXlet.getLayoutManager().resetTimer();
                }
            } else if (command.equalsIgnoreCase("defaultSelect")) {
                // With a menu and button, the default button of the named menu is set; with only a
                // button, the current menu's. Any other count is ignored.
                if (expressionTokens.length == 3) { // Shut up if we get the wrong number of arguments.
                    Menu menu = menuXlet.getLayoutManager().getMenu(expressionTokens[1]);
                    menu.setDefaultSelect(expressionTokens[2]);
                } else if (expressionTokens.length == 2) { // Shut up if we get the wrong number of arguments.
                    Menu menu = menuXlet.getLayoutManager().getCurrentMenu();
                    menu.setDefaultSelect(expressionTokens[1]);
                }
            } else if (command.equalsIgnoreCase("resizeVideo")) {
                // Defaults to a full 1920x1080 frame at 0,0. The cases fall through, so each
                // argument given also sets the ones before it. For example, "resizeVideo,100,50"
                // gives x=100, y=50, w=1920, h=1080, and no arguments restore the full frame.
                int x = 0;
                int y = 0;
                int w = 1920;
                int h = 1080;
                // each given argument also sets the ones before it
                switch (expressionTokens.length) {
                    case 5:
                        h = Integer.parseInt(expressionTokens[4]);
                    case 4:
                        w = Integer.parseInt(expressionTokens[3]);
                    case 3:
                        y = Integer.parseInt(expressionTokens[2]);
                    case 2:
                        x = Integer.parseInt(expressionTokens[1]);
                    default:
                        break;
                }
                menuXlet.getVideoPlayer().resizeVideo(x, y, w, h);
            } else if (command.equalsIgnoreCase("overrideTimeline")) {
                // Token 1 is in seconds and becomes nanoseconds. For example,
                // "overrideTimeline,90,4" passes 90000000000 and chapter 4. With no arguments,
                // time -1 and chapter 0 are passed.
                long time = -1;
                int chapter = 0;
                switch (expressionTokens.length) {
                    case 3:
                        // there is a last time and chapter
                        chapter = Integer.parseInt(expressionTokens[2]);
                    case 2:
                        // time is in nanoseconds
                        time = (Long.parseLong(expressionTokens[1]) * 1000000000L);
                    default:
                        break;
                }
                menuXlet.getVideoPlayer().overrideTimelineData(time, chapter);
            } else if (command.equalsIgnoreCase("playChime")) {
                if (!BLOCK_RNIB) {
                    SoundManager.playChime();
                }
            } else if (command.equalsIgnoreCase("playSelect")) {
                SoundManager.playSelect();
            } else if (command.equalsIgnoreCase("playActivate")) {
                SoundManager.playActivate();
            } else if (command.equalsIgnoreCase("setPlayOnce")) {
                // A flag of "resetBlock" clears the playlist's played flag, and any other word
                // sets it.
                setPlayOnceBlock(menuXlet.getVideoPlayer().getPlaylist(expressionTokens[1]), expressionTokens[2]);
            } else if (command.equalsIgnoreCase("checkSurfing")) {
                LanguageManager.checkStreamSurfing(menuXlet.getVideoPlayer().getCurrentPlaylist());
            } else if (command.equalsIgnoreCase("stillLoading")) {
                // Only raises the xlet's stillLoading flag.
                menuXlet.stillLoading = true;
            } else if (command.equalsIgnoreCase("playTrailers")) {
                // Run the trailers.
                playTrailers();
            } else if (command.equalsIgnoreCase("playStayTuned")) {
                // Run the stay tuned playlist.
                menuXlet.getVideoPlayer().startPlaylistAtMarkSynchronized("StayTuned_" + PersistentSettings.getString(PersistentSettings.SETTING_LANGUAGE), 0, false);
            } else if (command.equalsIgnoreCase("playTopMenu")) {
                // Run the Top Menu.

                playTopMenu();
            } else if (command.equalsIgnoreCase("loadAssets")) {
                // Delegates to MenuXlet.loadAssets on this thread, so the action string waits
                // until it returns.
                menuXlet.loadAssets();
            } else if (command.equalsIgnoreCase("loadLanguageLogic")) {
                // Load the language specific logic.
                menuXlet.getLayoutManager().loadLanguageLogic(expressionTokens[1]);
            } else if (command.equalsIgnoreCase("playLogo")) {
                // Hides the menu, repaints and destroys the player; nothing is played by this
                // action itself.
                menuXlet.getLayoutManager().hideMenu();
                menuXlet.getLayoutManager().paintScreen();
                menuXlet.getVideoPlayer().destroyPlayer();
                // Only the exact text "1" turns trailers on. Three tokens set the menu language
                // with 1 as its number argument, and four tokens pass token 3. With two tokens the
                // language is left unchanged.
                menuXlet.hasTrailers = expressionTokens[1].equals("1");
                if (expressionTokens.length == 3) {
                    menuXlet.setMenuLanguage(expressionTokens[2], 1);
                } else if (expressionTokens.length == 4) {
                    menuXlet.setMenuLanguage(expressionTokens[2], Integer.parseInt(expressionTokens[3]));
                }
            } else if (command.equalsIgnoreCase("fadeIn") || command.equalsIgnoreCase("fadeOut")) {
                // Fades one icon over 500 ms: fadeIn from alpha 0 to 1, fadeOut from 1 to 0. With
                // one argument the icon is on the current menu; with two, the first names the
                // menu.
                float startAlpha = 0;
                float endAlpha = 1;

                if (command.equalsIgnoreCase("fadeOut")) {
                    startAlpha = 1;
                    endAlpha = 0;
                }

                Animation animation = null;
                if (expressionTokens.length == 2) {
                    animation = new FadeAnimation(menuXlet.getLayoutManager().getCurrentMenu().getIcon(expressionTokens[1]),
                            startAlpha, endAlpha, 500);
                }
                if (expressionTokens.length == 3) {
                    animation = new FadeAnimation(menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getIcon(expressionTokens[2]),
                            startAlpha, endAlpha, 500);
                }
                // startAnimation is used here, so this action returns without waiting for the
                // fade. The other token counts leave animation null and do nothing.
                if (animation != null) {
                    menuXlet.getAnimationManager().addAnimation(animation);
                    menuXlet.getAnimationManager().startAnimation();
                }
            } else if (command.equalsIgnoreCase("flashActivated")) {
                // Blocks for 300 ms in all: the menu is painted activated for 200 ms, then
                // selected for 100 ms. Interrupts during the sleeps are ignored.
                menuXlet.getLayoutManager().getCurrentMenu().becomeActivated();
                menuXlet.getLayoutManager().paintScreen();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }
                menuXlet.getLayoutManager().getCurrentMenu().becomeSelected();
                menuXlet.getLayoutManager().paintScreen();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
            } else if (command.equalsIgnoreCase("flashIcon")) {
                // The icon is shown for 200 ms, then hidden for 100 ms, and is left hidden when
                // this returns.
                Icon icon = menuXlet.getLayoutManager().getCurrentMenu().getIcon(expressionTokens[1]);
                icon.setVisible(true);
                menuXlet.getLayoutManager().paintScreen();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }
                icon.setVisible(false);
                menuXlet.getLayoutManager().paintScreen();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
            } else if (command.equalsIgnoreCase("setCurrPage")) {
                menuXlet.getLayoutManager().getCurrentMenu().setCurrPage(Integer.parseInt(expressionTokens[1]));
            } else if (command.equalsIgnoreCase("slideIconHorizontally")) {
                Debugging.dmsg("slideIconHorizontally");
                // Form "slideIconHorizontally,icon,startX,endX,durationMs". Only x changes, and
                // the action blocks until the slide ends.
                if (expressionTokens.length == 5) {
                    Debugging.dmsg("got the correct number of tokens");
                    Icon icon = menuXlet.getLayoutManager().getCurrentMenu().getIcon(expressionTokens[1]);
                    Debugging.dmsg("icon: " + icon);
                    // the y coordinate is always the icon's existing y
                    int startX = Integer.parseInt(expressionTokens[2]);
                    int endX = Integer.parseInt(expressionTokens[3]);
                    long duration = Long.parseLong(expressionTokens[4]);
                    Animation animation = new SlideAnimation(icon, startX, icon.getY(), endX, icon.getY(), duration);
                    menuXlet.getAnimationManager().addAnimation(animation);
                    menuXlet.getAnimationManager().runAnimationSynchronously();
                }
            } else if (command.equalsIgnoreCase("slideAndFade")) {
                if (expressionTokens.length == 4) {
                    // Form "slideAndFade,outButton,inButton,left|right". Any word other than
                    // "left" slides right.
                    int direction = 1;
                    if (expressionTokens[3].equalsIgnoreCase("left")) {
                        direction = -1;
                    }

                    // Each button travels with the icons listed as its selected extras, looked up
                    // on the current menu.
                    Button button1 = menuXlet.getLayoutManager().getCurrentMenu().getButton(expressionTokens[1]);
                    Button button2 = menuXlet.getLayoutManager().getCurrentMenu().getButton(expressionTokens[2]);

                    ArrayList targets1 = new ArrayList();
                    ArrayList targets2 = new ArrayList();

                    targets1.add(button1);
                    targets2.add(button2);

                    for (int i = 0; i < button1.getSelectedExtras().length; i++) {
                        targets1.add(menuXlet.getLayoutManager().getCurrentMenu().getIcon(button1.getSelectedExtras()[i]));
                    }

                    for (int i = 0; i < button2.getSelectedExtras().length; i++) {
                        targets2.add(menuXlet.getLayoutManager().getCurrentMenu().getIcon(button2.getSelectedExtras()[i]));
                    }

                    // Outgoing items fade from 1 to 0 while moving 150 px in the slide direction
                    // over 200 ms. For example, sliding left, an item at x=400 ends at x=250.
                    for (int i = 0; i < targets1.size(); i++) {
                        Icon target1 = (Icon) targets1.get(i);
                        Animation animation1 = new FadeAnimation(target1, 1, 0, 200);
                        Animation animation2 = new SlideAnimation(target1, target1.getX(), target1.getY(),
                                target1.getX() + (direction * 150), target1.getY(), 200);
                        menuXlet.getAnimationManager().addAnimation(animation1);
                        menuXlet.getAnimationManager().addAnimation(animation2);
                    }

                    // Incoming items start 150 px against the slide direction and fade in as they
                    // reach their own position. For example, sliding left, an item whose x is 400
                    // starts at 550.
                    for (int i = 0; i < targets2.size(); i++) {
                        Icon target2 = (Icon) targets2.get(i);
                        Animation animation1 = new FadeAnimation(target2, 0, 1, 200);
                        Animation animation2 = new SlideAnimation(target2, target2.getX() - (direction * 150), target2.getY(), target2.getX(), target2.getY(), 200);
                        menuXlet.getAnimationManager().addAnimation(animation1);
                        menuXlet.getAnimationManager().addAnimation(animation2);
                    }

                    // Incoming items are made visible before the run so their fade-in is drawn.
                    for (int i = 0; i < targets2.size(); i++) {
                        Icon target2 = (Icon) targets2.get(i);
                        target2.setVisible(true);
                    }

                    menuXlet.getAnimationManager().runAnimationSynchronously();

                    // Outgoing items are hidden only after the animations finish, once they have
                    // faded out.
                    for (int i = 0; i < targets1.size(); i++) {
                        Icon target1 = (Icon) targets1.get(i);
                        target1.setVisible(false);
                    }
                }
            } else if (command.equalsIgnoreCase("slideButtons")) {
                // Form "slideButtons,outMenu,outPage,inMenu,inPage,direction[,move[,timeMs]]",
                // with move defaulting to 150 px and time to 200 ms. Token 5 is always read, so
                // fewer than six tokens throws.
                int direction = 1;
                long time = 200;
                int move = 150;
                // "left" and "up" both give -1. The slide is always along x, so "up" only reverses
                // the horizontal direction.
                if (expressionTokens[5].equalsIgnoreCase("left")
                        || expressionTokens[5].equalsIgnoreCase("up")) {
                    direction = -1;
                }
                if (expressionTokens.length > 6) {
                    move = Integer.parseInt(expressionTokens[6]);
                }

                if (expressionTokens.length > 7) {
                    time = Long.parseLong(expressionTokens[7]);
                }
                ArrayList targets1 = new ArrayList();
                ArrayList targets2 = new ArrayList();
                for (int i = 0; i < menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getButtons().size(); i++) {

                    Button btn = (Button) menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getButtons().get(i);
                    // Only buttons on the given page of the named menu take part; the page token
                    // is parsed again on each pass.
                    if (btn.getPage() == Integer.parseInt(expressionTokens[2])) {

                        targets1.add(btn);
                        Animation animation1 = new FadeAnimation(btn, 1, 0, time);
                        Animation animation2 = new SlideAnimation(btn, btn.getX(), btn.getY(),
                                btn.getX() + (move * direction), btn.getY(), time);
                        menuXlet.getAnimationManager().addAnimation(animation1);
                        menuXlet.getAnimationManager().addAnimation(animation2);
                        // Only the first extra of each outgoing button slides with it, with no
                        // fade; any other extras stay put.
                        String[] icons = btn.getExtras();
                        // only slide the first extra
                        if (icons.length > 0) {
                            for (int ii = 0; ii < 1; ii++) {
                                Icon icn = menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getIcon(icons[ii]);
                                Animation animation3 = new SlideAnimation(icn, icn.getX(), icn.getY(),
                                        icn.getX() + (move * direction), icn.getY(), time);
                                menuXlet.getAnimationManager().addAnimation(animation3);
                            }

                        }
                    }
                }
                for (int i = 0; i < menuXlet.getLayoutManager().getMenu(expressionTokens[3]).getButtons().size(); i++) {

                    Button btn = (Button) menuXlet.getLayoutManager().getMenu(expressionTokens[3]).getButtons().get(i);
                    if (btn.getPage() == Integer.parseInt(expressionTokens[4])) {

                        targets2.add(btn);

                        Animation animation1 = new FadeAnimation(btn, 0, 1, time);
                        // Incoming buttons start at x plus move times direction, the same side the
                        // outgoing ones move toward. For example, with direction 1 and move 150,
                        // outgoing x=400 goes to 550, while incoming comes from 550 back to 400.
                        Animation animation2 = new SlideAnimation(btn, btn.getX() + (move * direction), btn.getY(),
                                btn.getX(), btn.getY(), time);
                        menuXlet.getAnimationManager().addAnimation(animation1);
                        menuXlet.getAnimationManager().addAnimation(animation2);

                    }
                }

                // Incoming buttons are made visible before the run so their fade-in is drawn.
                for (int i = 0; i < targets2.size(); i++) {
                    Button target2 = (Button) targets2.get(i);
                    target2.setVisible(true);
                }
                menuXlet.getAnimationManager().runAnimationSynchronously();

                // After the blocking run, the outgoing buttons are hidden. Then every button on
                // both pages has resetVisibility called, so each ends in whatever state
                // resetVisibility gives it.
                for (int i = 0; i < targets1.size(); i++) {
                    Button target1 = (Button) targets1.get(i);
                    target1.setVisible(false);
                }
                for (int i = 0; i < targets1.size(); i++) {
                    Button target1 = (Button) targets1.get(i);
                    target1.resetVisibility();
                }
                for (int i = 0; i < targets2.size(); i++) {
                    Button target2 = (Button) targets2.get(i);
                    target2.resetVisibility();
                }


            } else if (command.equalsIgnoreCase("slideMenu")) {
                // Form "slideMenu,menu,up|down,distance". direction stays 1, so the sign comes
                // only from which of up and down holds the distance. Down 100 moves y=300 to 400,
                // and up 100 starts at y=400 and ends at 300.
                int direction = 1;
                int up = 0;
                int down = Integer.parseInt(expressionTokens[3]);
                if (expressionTokens[2].equalsIgnoreCase("up")) {
                    down = 0;
                    up = Integer.parseInt(expressionTokens[3]);
                }
                ArrayList btnTargets = new ArrayList();
                ArrayList iconTargets = new ArrayList();
                // Every button and icon of the named menu fades in over 100 ms while sliding for
                // 200 ms.
                for (int i = 0; i < menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getButtons().size(); i++) {

                    Button btn = (Button) menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getButtons().get(i);
                    btnTargets.add(btn);
                    Animation animation1 = new FadeAnimation(btn, 0, 1, 100);
                    Animation animation2 = new SlideAnimation(btn, btn.getX(), btn.getY() + (up * direction),
                            btn.getX(), btn.getY() + (down * direction), 200);
                    Debugging.dmsg("btn, btn.getX(), btn.getCurrentX()" + btn.getID() + " " + btn.getX() + " " + btn.getCurrentX());
                    menuXlet.getAnimationManager().addAnimation(animation1);
                    menuXlet.getAnimationManager().addAnimation(animation2);
                }

                for (int i = 0; i < menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getIcons().size(); i++) {

                    Icon icon = (Icon) menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getIcons().get(i);
                    iconTargets.add(icon);
                    Animation animation1 = new FadeAnimation(icon, 0, 1, 100);
                    Animation animation2 = new SlideAnimation(icon, icon.getX(), icon.getY() + (up * direction),
                            icon.getX(), icon.getY() + (down * direction), 200);
                    menuXlet.getAnimationManager().addAnimation(animation1);
                    menuXlet.getAnimationManager().addAnimation(animation2);
                }


                // All targets are made visible before the blocking run so the fade-in is drawn.
                for (int i = 0; i < iconTargets.size(); i++) {
                    Icon iconTarget2 = (Icon) iconTargets.get(i);
                    iconTarget2.setVisible(true);
                }
                for (int i = 0; i < btnTargets.size(); i++) {
                    Button target2 = (Button) btnTargets.get(i);
                    target2.setVisible(true);
                }
                menuXlet.getAnimationManager().runAnimationSynchronously();

            } else if (command.equalsIgnoreCase("menuFadeIn") || command.equalsIgnoreCase("menuFadeOut")) {
                // Form "menuFadeIn|menuFadeOut,menu,durationMs". Fade-in goes from alpha 0 to 1
                // and fade-out from 1 to 0.
                float startAlpha = 1;
                float endAlpha = 0;

                if (command.equalsIgnoreCase("menuFadeIn")) {
                    startAlpha = 0;
                    endAlpha = 1;
                }

                Animation animation = null;
                for (int i = 0; i < menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getIcons().size(); i++) {

                    Icon icon = (Icon) menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getIcons().get(i);
                    // Icons not currently animating get a 1-to-1 animation and so stay at full
                    // alpha; only icons already animating take the fade. Every button takes the
                    // fade.
                    if (!icon.isAnimating()) {
                        animation = new FadeAnimation((Icon) menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getIcons().get(i),
                                1, 1, Long.parseLong(expressionTokens[2]));
                    } else {
                        animation = new FadeAnimation((Icon) menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getIcons().get(i),
                                startAlpha, endAlpha,
                                Long.parseLong(expressionTokens[2]));
                    }
                    menuXlet.getAnimationManager().addAnimation(animation);
                }

                for (int i = 0; i < menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getButtons().size(); i++) {
                    animation = new FadeAnimation((Button) menuXlet.getLayoutManager().getMenu(expressionTokens[1]).getButtons().get(i),
                            startAlpha, endAlpha,
                            Long.parseLong(expressionTokens[2]));
                    menuXlet.getAnimationManager().addAnimation(animation);
                }
                // Fade-in returns at once, while fade-out blocks until done, so the actions after
                // a fade-out run only once the menu has gone.
                if (command.equalsIgnoreCase("menuFadeIn")) {
                    menuXlet.getAnimationManager().startAnimation();
                } else {
                    menuXlet.getAnimationManager().runAnimationSynchronously();
                }
            } else if (command.equalsIgnoreCase("crossFade")) {
                // Over 250 ms the first icon fades out and the second fades in. Over 200 ms the
                // first slides 100 px left and the second slides in from 100 px left of its place.
                // The action blocks until all four animations end.
                Icon icon1 = menuXlet.getLayoutManager().getCurrentMenu().getIcon(expressionTokens[1]);
                Icon icon2 = menuXlet.getLayoutManager().getCurrentMenu().getIcon(expressionTokens[2]);
                Animation animation1 = new FadeAnimation(icon1, 1, 0, 250);
                Animation animation2 = new FadeAnimation(icon2, 0, 1, 250);
                Animation animation3 = new SlideAnimation(icon1, icon1.getX(), icon1.getY(), icon1.getX() - 100, icon1.getY(), 200);
                Animation animation4 = new SlideAnimation(icon2, icon2.getX() - 100, icon2.getY(), icon2.getX(), icon2.getY(), 200);
                menuXlet.getAnimationManager().addAnimation(animation1);
                menuXlet.getAnimationManager().addAnimation(animation2);
                menuXlet.getAnimationManager().addAnimation(animation3);
                menuXlet.getAnimationManager().addAnimation(animation4);
                menuXlet.getAnimationManager().runAnimationSynchronously();

            } else if (command.equalsIgnoreCase("complexAnimationTest")) {
                // Uses two fixed icon IDs on the current menu and starts the animations without
                // waiting for them.
                Animation animation1 = new FadeAnimation(menuXlet.getLayoutManager().getCurrentMenu().getIcon("animation_test1"), 0, 1, 500);
                Animation animation2 = new FadeAnimation(menuXlet.getLayoutManager().getCurrentMenu().getIcon("animation_test2"), 1, 0, 2000);
                Animation animation3 = new SlideAnimation(menuXlet.getLayoutManager().getCurrentMenu().getIcon("animation_test1"), 10, 10, 200, 10, 500);
                menuXlet.getAnimationManager().addAnimation(animation1);
                menuXlet.getAnimationManager().addAnimation(animation2);
                menuXlet.getAnimationManager().addAnimation(animation3);
                menuXlet.getAnimationManager().startAnimation();
            }
        }
    }

    /**
     * Plays the select sound and moves the current menu's selection, without pushing a new menu.
     */
    public void updateSelect(String targetButton) {
        SoundManager.playSelect();
        Menu currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
        Debugging.dmsg("currentMenu.updateSelect(targetButton) == " + currentMenu.getID() + ":" + targetButton);
        currentMenu.updateSelect(targetButton);
    }

    /**
     * Pushes targetMenu and selects targetButton. If some other code has already set
     * SoundManager.soundPlayed, the activate sound is skipped and the flag cleared, so the next
     * call plays it again.
     */
    public void updateMenu(String targetMenu, String targetButton, boolean hidePrevious) {
        if (!SoundManager.soundPlayed) {
            SoundManager.playActivate();
        } else {
            SoundManager.soundPlayed = false;
        }
        // The placeholders resolve to the last indicated button of the target menu, or to its
        // first button when none is indicated. For example, with the second of three buttons
        // indicated, that second button is selected.
        if (targetButton.equalsIgnoreCase("$audio$") || targetButton.equalsIgnoreCase("$subtitle$")) {
            ArrayList buttons = menuXlet.getLayoutManager().getMenu(targetMenu).getButtons();
            for (int ii = 0; ii < buttons.size(); ii++) {
                Button b = (Button) buttons.get(ii);
                if (ii == 0) {
                    targetButton = b.getID();
                }
                if (b.isIndicated()) {
                    targetButton = b.getID();
                }
            }
        }
        // The covered menu is hidden when hidePrevious is true; otherwise it stays in its
        // activated state under the new one.
        Menu currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
        if (hidePrevious) {
            currentMenu.hide();
        } else {
            currentMenu.becomeActivated();
        }
        menuXlet.getLayoutManager().pushNewMenu(targetMenu);
        currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
        currentMenu.show();
        currentMenu.updateSelect(targetButton);
    }

    /**
     * Pushes targetMenu with the same sound and hiding rules as the other overload. reflectMenu
     * runs first, because it may change the default button read just below.
     */
    public void updateMenu(String targetMenu, boolean hidePrevious, boolean previewed) {
        if (!SoundManager.soundPlayed) {
            SoundManager.playActivate();
        } else {
            SoundManager.soundPlayed = false;
        }
        Menu currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
        if (hidePrevious) {
            currentMenu.hide();
        } else {
            currentMenu.becomeActivated();
        }
        menuXlet.getLayoutManager().pushNewMenu(targetMenu);
        currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
        currentMenu.show();

        reflectMenu(currentMenu);

        // A previewed menu is marked selected as a whole; otherwise its default button is
        // selected.
        if (previewed) {
            // select this button
            currentMenu.becomeSelected();
        } else {
            // select the default select item
            currentMenu.updateSelect(currentMenu.getDefaultSelect());
        }
    }

    /**
     * Goes back one level. The top menu is cleared of state and hidden, then popped, and the menu
     * underneath is marked selected and shown again.
     */
    public void updateMenu() {
        SoundManager.playSelect();
        Menu currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
        currentMenu.becomeNone();
        currentMenu.hide();
        menuXlet.getLayoutManager().popCurrentMenu();
        currentMenu = menuXlet.getLayoutManager().getCurrentMenu();
        currentMenu.becomeSelected();
        currentMenu.show();
    }

    /**
     * Acts only on playlists flagged as play-once start; for others nothing is changed and nothing
     * is stored.
     */
    private void setPlayOnceBlock(Playlist p, String flag) {

        if (p.getPlayOnceStart()) {
            if (flag.equalsIgnoreCase("resetBlock")) {
                p.setPlayOnceBlockPlayed(false);
            } else {
                p.setPlayOnceBlockPlayed(true);
            }
            // Rebuilds the stored status from all playlists, not just p, as comma-separated
            // indices of those with played blocks. For example, with playlists 0 and 3 played it
            // stores "0,3", and with none it stores an empty string. The indices follow the
            // player's playlist list order.
            String playedPlaylists = "";
            boolean first = true;
            for (int i = 0; i < menuXlet.getVideoPlayer().getPlaylists().size(); i++) {
                if (((Playlist) menuXlet.getVideoPlayer().getPlaylists().get(i)).getPlayOnceBlockPlayed()) {
                    if (!first) {
                        playedPlaylists += ",";
                    }
                    playedPlaylists += i;
                    first = false;
                }
            }
            PersistentSettings.setString(PersistentSettings.SETTING_PLAYONCESTATUS, playedPlaylists);
        }

    }

    /**
     * Updates the state of a menu to reflect which extras are shown/hidden, where the selector should
     * go, etc. This will also set up the default select on the menu.
     * @param menu The menu to alter as necessary
     */
    public void reflectMenu(Menu menu) {
        // The menu's link property picks the update. "scenes", "commentary" and "episode" each
        // have one, and any other value leaves the menu unchanged.
        if (menu.getLinkProperty().equalsIgnoreCase("scenes")) {
            updateSceneSelect(menu);
        }
        if (menu.getLinkProperty().equalsIgnoreCase("commentary")) {
            updateCommentary(menu);
        }
        if (menu.getLinkProperty().equalsIgnoreCase("episode")) {
            updateEpisode(menu);
        }
    }

    /**
     * Picks the default scene button for a scenes menu. It is the last play button on the resume
     * playlist whose mark does not pass the current timeline chapter, falling back to the first
     * play button.
     */
    private void updateSceneSelect(Menu menu) {

        PersistentSettings.getBoolean(PersistentSettings.SETTING_RESUMEVALID);

        ArrayList buttons = menu.getButtons();
        String firstSceneButton = "";
        for (int i = 0; i < buttons.size(); i++) {
            Button b = (Button) buttons.get(i);
            if (b.isPlayButton()) {
                firstSceneButton = b.getID();
                break;
            }
        }
        // A menu with no play buttons is left unchanged.
        if (firstSceneButton.equals("")) {
            return;
        }
        // With no current playlist there is no timeline data, so the first scene button is used.
        if (menuXlet.getVideoPlayer().getCurrentPlaylist() == null) {
            menu.setDefaultSelect(firstSceneButton);
            return;
        }
        // The playlist is read from the saved resume setting, while the chapter comes from the
        // player's current timeline data.
        String resumePlaylist = PersistentSettings.getString(PersistentSettings.SETTING_RESUMEPLAYLIST);
        int resumePlaymark = (int) menuXlet.getVideoPlayer().getTimelineData()[1];
        // Index 1 of the timeline data is taken as a count from 1 and moved to a count from 0,
        // never below 0. For example, 5 becomes 4, and 0 stays 0.
        resumePlaymark = resumePlaymark > 0 ? resumePlaymark - 1 : 0;
        String sceneButton = "";
        // Assumes play buttons are listed in order of mark, since the scan stops at the first one
        // past the resume point. For example, with marks 0, 4 and 8 and resume point 5, the mark 4
        // button is chosen.
        for (int i = 0; i < buttons.size(); i++) {
            Button b = (Button) buttons.get(i);
            if (b.isPlayButton()) {
                String buttonPlaylist = b.getPlayButtonPlaylist();
                int buttonPlaymark = b.getPlayButtonPlaymark();
                if (resumePlaylist.equalsIgnoreCase(buttonPlaylist)) {
                    if (buttonPlaymark > resumePlaymark) {
                        break;
                    }
                    sceneButton = b.getID();
                }
            }
        }
        if (!sceneButton.equals("")) {
            menu.setDefaultSelect(sceneButton);
        } else {
            menu.setDefaultSelect(firstSceneButton);
        }
    }

    /**
     * Selects the button whose position matches the player's episode number, counting from 1. For
     * example, episode 3 gives the third button, and 0 or less gives the first. An episode number
     * beyond the button count throws IndexOutOfBoundsException.
     */
    private void updateEpisode(Menu menu) {
        ArrayList buttons = menu.getButtons();
        int lastEpisodePlayed = 1;
        lastEpisodePlayed = menuXlet.getVideoPlayer().episodeNumber;
        if (lastEpisodePlayed < 1)
            lastEpisodePlayed = 1;

        Button b = (Button) buttons.get(lastEpisodePlayed-1);
        menu.setDefaultSelect(b.getID());

    }

    //set commentary, set audio language, set subtitle --> to indicate correctly on open
    private void updateCommentary(Menu menu) {

        // Rebuilds the indicators on a commentary menu from the stored state. Each button is first
        // cleared and its extras hidden, then indicated or not according to the setCommentary
        // action in its enter script.
        Debugging.dmsg("updateCommentary comm state == " + PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE));
        
        ArrayList buttons = menu.getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            Button b = (Button) buttons.get(i);
            menu.hideExtras(b.getID());
            b.setIndicated(false);

            // The last action starting with "setCommentary" is used. If there is none, index 0
            // stays and the first action is parsed, so every button here needs a setCommentary
            // action with a numeric stream as its third token.
            String[] bActions = FileUtils.tokenizeString(b.getEnter(), ";");
            int comentary_action_location = 0;
            for (int ii = 0; ii < bActions.length; ii++) {
                if (bActions[ii].startsWith("setCommentary")) {
                    comentary_action_location = ii;
                }
            }

            String[] bAction = FileUtils.tokenizeString(bActions[comentary_action_location], ",");

            int stream = Integer.parseInt(bAction[2]);
            // With commentary on for stream 2, the "on,2" button is indicated, while "off,2" and
            // "on,1" are not and "off,1" is. With commentary off, every off button is indicated
            // and no on button is.
            if (bAction[1].equalsIgnoreCase("on")) {
                //comentary on only indicate your stream
                if (stream == PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM)&&PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE)) {
                        Debugging.dmsg("updateCommentary " + b.getID() + " is indicated because comm on and streams match");
            
                        b.setIndicated(true);
                        menu.showExtras(b.getID());
                    }

                       
            } else {
                
                // if this is your on stream and commentary is on then you dont want to indicate it
                if (stream == PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM)&&PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE)) {
                    Debugging.dmsg("Do not indicate this off button because it's associated on button is already indicated");
                    
                } else {
                    Debugging.dmsg("updateCommentary " + b.getID() + " is indicated because comm off or comm on and stream doesn't match");
            
                    b.setIndicated(true);
                    menu.showExtras(b.getID());
                }

                       
            }


        }
    
    }

    /**
     * Cleans up the ActionManager object
     */
    public void destroy() {
        // A delayed action tail that has not run yet is dropped with its timer.
        if (timer != null) {
            // A delayed action tail that has not yet run is dropped along with its timer.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Chooses by the xlet state. INITIAL plays the trailer for the stored menu language. LOAD
     * plays the loading disclaimer, sets moveOnAfterLoading and records the start time in
     * milliseconds. Any other state plays nothing.
     */
    public void playTrailers() {
        int state = menuXlet.getState();
        if (state == MenuXlet.INITIAL) {
            menuXlet.getVideoPlayer().startPlaylistAtMark("Trailer_" + PersistentSettings.getString(PersistentSettings.SETTING_LANGUAGE), 0, false);
        } else if (state == MenuXlet.LOAD) {
            menuXlet.moveOnAfterLoading = true;
            menuXlet.getVideoPlayer().startPlaylistAtMark("LoadingTimeDisclaimer_" + PersistentSettings.getString(PersistentSettings.SETTING_LANGUAGE), 0, false);
            menuXlet.startTime = System.currentTimeMillis();
        }
    }

    /**
     * The xlet is set to PLAYBACK before the intro starts at mark 0. The playlist name is
     * "TopMenuIntro_" followed by the stored menu language, so a language with no matching
     * playlist name has no intro.
     */
    public void playTopMenu() {
        // Run the Top Menu.
        menuXlet.setState(MenuXlet.PLAYBACK);
        menuXlet.getVideoPlayer().startPlaylistAtMark("TopMenuIntro_" + PersistentSettings.getString(PersistentSettings.SETTING_LANGUAGE), 0, false);

    }
}
