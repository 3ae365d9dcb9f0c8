/*
 * Runs a Blu-ray disc's startup sequence. It checks region and parental settings, picks a menu
 * language and plays a logo, then shows timed cards while menu assets load on a background thread.
 * Finally it hands control to the trailers or the top menu. Progress flags live in player
 * general-purpose registers 2001–2005 behind getter/setter pairs, and the title-reload path reads
 * them back to resume where it stopped. Threads meet on two monitors: every player event notifies
 * videoPlayerMonitor, and ltdcMonitor is notified at the loading card's duration marks and when
 * control is relinquished.
 */
package com.fenbenia.startuplogic;

import com.fenbenia.MenuXlet;
import com.fenbenia.StartupLogic;
import com.fenbenia.event.TitleChangeEvent;
import com.fenbenia.event.TitleChangeManager;
import com.fenbenia.event.TitleStartedEvent;
import com.fenbenia.event.TitleStoppedEvent;
import com.fenbenia.media.PlayerEvent;
import com.fenbenia.media.PlaylistEndedEvent;
import com.fenbenia.ui.components.Preloader;
import com.fenbenia.util.BDProperties;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.PersistentSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.bluray.system.RegisterAccess;
import org.dvb.event.UserEvent;

/**
 * menuXlet must be set through setMenuXlet before run or any event handler is called, since nearly
 * every method dereferences it.
 */
public class DisneyFML implements StartupLogic
{
    /**
     * Static and only ever switched to true, from the matching menuXlet flag in
     * runStartupSequence.
     */
    protected static boolean REGION_CHECK = false;
    /**
     * Binary "001" parses to 1; runStartupSequence replaces it with menuXlet.REGION_MASK unless
     * that is -1.
     */
    protected static int REGION_MASK = Integer.parseInt("001", 2);

    /**
     * These SKU flags choose the language branch of a first (non-reload) start; each is copied
     * from menuXlet.
     */
    protected static boolean AUS_HYBRID_SKU = false;
    protected static boolean RUS_HYBRID_SKU = false;
    protected static boolean DVM_HYBRID_SKU = false;
    protected static boolean US_SKU = false;
    /**
     * -1 here and in menuXlet means no override; runStartupSequence copies any other value.
     */
    protected static int PARENTAL_LEVEL = -1;

    /**
     * Playlists marked with languageSuffix below are opened as name plus suffix, e.g. "Logo" with
     * "_eng" gives "Logo_eng"; DVM and the two warning cards are opened without a suffix.
     */
    protected static final String DVM_PLAYLIST = "OptBackground";
    protected static final String REGION_CARD_PLAYLIST = "RegionCard";
    protected static final String PARENTAL_CARD_PLAYLIST = "ParentalWarning";
    protected static final String MAGIC_VIDEO_PLAYLIST = "Logo";
    protected static final String PLAYLIST_FML_CARDS = "FMLCards";
    protected static final String PLAYLIST_TRAILERS = "Trailer";
    protected static final String PLAYLIST_TOP_MENU = "TopMenuIntro";

    /**
     * Register numbers for the progress flags; the getters treat a value of 1 as true and anything
     * else as false.
     */
    protected static final int GPR_TITLE_RELOADING = 2000;
    protected static final int GPR_TOP_MENU_PRESSED = 2001;
    protected static final int GPR_8SEC_EXPIRED = 2002;
    protected static final int GPR_MAGIC_VIDEO_ENDED = 2003;
    protected static final int GPR_START_LOADING_ASSETS = 2004;
    protected static final int GPR_ASSETS_LOADED = 2005;

    protected MenuXlet menuXlet;
    /**
     * Written only by run2to3MinutesCard; the minimum flag is what assetsLoadedEvent waits for.
     */
    protected boolean ltdcBegun = false;
    protected boolean ltdcMinimumDurationPassed = false;
    protected boolean ltdcMaximumDurationPassed = false;

    /**
     * Stays "" until a language is set; runTopMenuTitleTopMenu treats "" as no language chosen.
     */
    protected String languageSuffix = "";

    /**
     * Static, so every instance shares the same two monitors.
     */
    protected static final Object ltdcMonitor = new Object();
    protected static final Object videoPlayerMonitor = new Object();

    protected int currentComboState = 0;

    /**
     * Once true, titleChangeEventReceived and playerEventReceived ignore further events; it is
     * only set under ltdcMonitor.
     */
    protected boolean relinquishedControl = false;

    /**
     * Non-null only between startPreloader and stopPreloader.
     */
    protected Preloader preloader;

    public void setMenuXlet(MenuXlet x)
    {
        menuXlet = x;
    }

    /**
     * Packs the three characters into register 3003, e.g. "eng" gives ('e'<<16)|('n'<<8)|'g' =
     * 0x656E67. A code shorter than three characters throws StringIndexOutOfBoundsException.
     */
    public void setMenuLanguage(String langCode, int regionMask)
    {
        PersistentSettings.setString(PersistentSettings.SETTING_LANGUAGE, langCode);
        RegisterAccess.getInstance().setGPR(3003, (langCode.charAt(0) << 16) | (langCode.charAt(1) << 8) | langCode.charAt(2));
        RegisterAccess.getInstance().setGPR(3004, regionMask);

        languageSuffix = new StringBuffer().append("_").append(langCode).toString();

        // The title change comes first, then runTitle1Start runs on the caller's thread, so this
        // call blocks until the logo ends or the top menu is pressed.
        TitleChangeManager.changeTitle(menuXlet.getContext(), 1);

        runTitle1Start();
    }

    /**
     * Reverses the packing in setMenuLanguage, taking the three low bytes of register 3003 as
     * characters; the reload path uses it to rebuild languageSuffix.
     */
    public void getMenuLanguage()
    {
        int menuLang = RegisterAccess.getInstance().getGPR(3003);
        char c3 = (char)(0x000000FF & menuLang);
        char c2 = (char)((0x0000FF00 & menuLang) >> 8);
        char c1 = (char)((0x00FF0000 & menuLang) >> 16);

        String playerLang = String.valueOf(c1) + String.valueOf(c2) + String.valueOf(c3);
        Debugging.dmsg(playerLang);

        languageSuffix = new StringBuffer().append("_").append(playerLang).toString();

        Debugging.dmsg("getMenuLanguage: " + playerLang);

        PersistentSettings.setString(PersistentSettings.SETTING_LANGUAGE, playerLang);
    }

    public void run()
    {
        runStartupSequence();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. Open or read errors are only logged, and
     * both streams are closed in finally whichever of them was opened.
     */
    protected void fileCopy(String source, String dest)
    {
        File sourceFile = new File(source);
        File destinationFile = new File(dest);

        FileInputStream in = null;
        FileOutputStream out = null;

        try
        {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destinationFile);

            byte[] buf = new byte[4096];
            int bytesRead = -1;

            while ((bytesRead = in.read(buf)) != -1)
            {
                out.write(buf, 0, bytesRead);
            }
        }
        catch (FileNotFoundException e)
        {
            Debugging.dmsg("File not found: " + e);
        }
        catch (IOException e)
        {
            Debugging.dmsg("IO Exception: " + e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e) { }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e) { }
            }
        }
    }

    /**
     * Flags and overrides are copied from menuXlet before anything is logged or tested, so the
     * branches below see the disc's configuration.
     */
    protected void runStartupSequence()
    {
        if (menuXlet.REGION_CHECK)
            REGION_CHECK = true;
        if (menuXlet.US_SKU)
            US_SKU = true;
        if (menuXlet.AUS_HYBRID_SKU)
            AUS_HYBRID_SKU = true;
        if (menuXlet.RUS_HYBRID_SKU)
            RUS_HYBRID_SKU = true;
        if (menuXlet.DVM_HYBRID_SKU)
            DVM_HYBRID_SKU = true;
        if (menuXlet.PARENTAL_LEVEL != -1)
            PARENTAL_LEVEL = menuXlet.PARENTAL_LEVEL;
        if (menuXlet.REGION_MASK != -1)
            REGION_MASK = menuXlet.REGION_MASK;


        Debugging.dmsg("DisneyFML.runStartupSequence()");
        Debugging.dmsg(" REGION_CHECK = " + REGION_CHECK);
        Debugging.dmsg(" SKIP_DVM_US_SKU = " + US_SKU);
        Debugging.dmsg(" SKIP_DVM_AUS_SKU = " + AUS_HYBRID_SKU);
        Debugging.dmsg(" SKIP_DVM_RUS_SKU = " + RUS_HYBRID_SKU);
        Debugging.dmsg(" SHOW_DVM_HYBRID_SKU = " + DVM_HYBRID_SKU);
        Debugging.dmsg(" PARENTAL_LEVEL = " + PARENTAL_LEVEL);
        Debugging.dmsg(" REGION_MASK = " + REGION_MASK);
        Debugging.dmsg(" BDProperties.getPlayerRegion() = " + BDProperties.getPlayerRegion());

        // The region card is shown when no player region bit falls in the mask, e.g. region 2 with
        // mask 1: 2 & 1 = 0.
        if (REGION_CHECK && ((BDProperties.getPlayerRegion() & REGION_MASK) == 0))
        {
            menuXlet.doPreliminaryStartupLogic();
            menuXlet.getVideoPlayer().startPlaylistAtMark(REGION_CARD_PLAYLIST, 0, false);
        }
        else if (((BDProperties.getPlayerParentalSetting() < PARENTAL_LEVEL) && (BDProperties.getPlayerRegion() == 1))) // parental warning only applies to region 1 players
        {
            menuXlet.doPreliminaryStartupLogic();
            menuXlet.getVideoPlayer().startPlaylistAtMark(PARENTAL_CARD_PLAYLIST, 0, false);
        }
        else
        {
            Debugging.dmsg("isTitleReloading: " + isTitleReloading());
            // On a reload the language comes back from register 3003, and the saved flags pick the
            // step to resume: top menu pressed gives title 0 and the loading card, the 8 s mark
            // passed gives the loading card, and otherwise the stay-tuned card replays.
            if (isTitleReloading())
            {
                menuXlet.doPreliminaryStartupLogic();
                getMenuLanguage();
                if (getTopMenuPressed())
                {
                    TitleChangeManager.changeTitle(menuXlet.getContext(), 0);
                    runTopMenuTitle2to3MinutesCard();
                }
                else
                {
                    TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                    if (get8SecExpired())
                    {
                        runTitle12to3MinutesCard();
                    }
                    else
                    {
                        runTitle1StayTunedCard();
                    }
                }
            }
            else
            {
            	menuXlet.doPreliminaryStartupLogic();

                // Regions 3 or 4 on this SKU get the Russian menu without trailers;
                // setMenuLanguage then plays the logo on this thread.
                if (RUS_HYBRID_SKU && ((BDProperties.getPlayerRegion() == 3) ||
                                       (BDProperties.getPlayerRegion() == 4)))
                {
                    menuXlet.hasTrailers = false;
                    setMenuLanguage("rus", 1);
                    Debugging.dmsg("RUS_HYBRID_SKU block");
                }
                else if (AUS_HYBRID_SKU && (BDProperties.getPlayerRegion() == 2))
                {
                    menuXlet.hasTrailers = false;
                    setMenuLanguage("aus", 1);
                    Debugging.dmsg("AUS_HYBRID_SKU block");
                }
                else if (DVM_HYBRID_SKU && ((BDProperties.getPlayerRegion() == 2) ||
                                            (BDProperties.getPlayerRegion() == 3) ||
                                            (BDProperties.getPlayerRegion() == 4)))
                {
				    // languageSuffix stays empty in this branch; the layout is loaded before the
				    // DVM playlist starts.
				    menuXlet.getLayoutManager().load();				    
                    menuXlet.getVideoPlayer().startPlaylistAtItem(DVM_PLAYLIST, 99, false);
                    Debugging.dmsg("DVM_HYBRID_SKU block");
                }
                else if (!menuXlet.hasRNIB && US_SKU && (BDProperties.getMenuLanguage() == 0x656E67) && (BDProperties.getPlayerRegion() == 1)) // menu language is "eng" and player is region 1
                {
                    setMenuLanguage("eng", 1);
                    Debugging.dmsg("US_SKU eng menu block");
                }
                else
                {
                    menuXlet.getLayoutManager().load();
                    menuXlet.getVideoPlayer().startPlaylistAtItem(DVM_PLAYLIST, 99, false);
                    Debugging.dmsg("default DVM block");
                }
            }
        }
    }

    /**
     * Polls rather than waiting once, because each wait wakes on any player event or after 10 s.
     * The loop ends when playerEventReceived has set the logo-ended register or the top menu was
     * pressed.
     */
    protected void runTitle1Start()
    {
        Debugging.dmsg("DisneyFML.runTitle1Start()");
        menuXlet.getVideoPlayer().startPlaylistAtMark(new StringBuffer().append(MAGIC_VIDEO_PLAYLIST).append(languageSuffix).toString(), 0, false);// 0 to play the logo from the beginning
        Debugging.dmsg("told the videoPlayer to do it;");

        while (!getMagicVideoEnded())
        {
            synchronized (videoPlayerMonitor)
            {
                try
                {
                    videoPlayerMonitor.wait(1000 * 10);
                }
                catch (InterruptedException e) { }
            }
            if (getTopMenuPressed())
            {
                break;
            }
        }

        Debugging.dmsg("magic ");
        // topMenuEvent has already taken over on the event thread, so this thread stops here.
        if (getTopMenuPressed())
        {
            return;
        }
        if (menuXlet.hasTrailers)
        {
        	  runTitle1StayTunedCard();
        }
        else
        {
        	  // No trailers, skip title 1 stayed tuned card and jump to TopMenu					
        	  TitleChangeManager.changeTitleAsynchronous(menuXlet.getContext(), 0);
        }
    }

    /**
     * Plays card item 0, then waits up to 3 s, or less if any player event comes. Loading then
     * starts, and after a further 8 s the 8 s register is set. That lets a later assetsLoadedEvent
     * proceed instead of returning early.
     */
    protected void runTitle1StayTunedCard()
    {
        Debugging.dmsg("DisneyFML.runTitle1StayTunedCard()");
        menuXlet.getVideoPlayer().startPlaylistAtItem(new StringBuffer().append(PLAYLIST_FML_CARDS).append(languageSuffix).toString(), 0, false);

        synchronized (videoPlayerMonitor)
        {
            try
            {
                videoPlayerMonitor.wait(1000 * 3);
            }
            catch (InterruptedException e) { }
        }

        processLoadingAssets();

        try
        {
            Thread.sleep(10000 - 2000);
        }
        catch (InterruptedException e) { }

        if (getTopMenuPressed()) {
            return;
        }

        set8SecExpired(true);

        // Assets get a 2 s grace; if they are still not loaded, the loading card takes over,
        // otherwise this thread starts the trailers.
        if (!getAssetsLoaded())
        {
            try
            {
                Thread.sleep(1000 * 2);
            }
            catch (InterruptedException e) { }

            if (getTopMenuPressed()) {
                return;
            }

            if (!getAssetsLoaded())
            {
                runTitle12to3MinutesCard();
                return;
            }
        }

        if (getTopMenuPressed()) {
            return;
        }

        runTrailersStart();
    }

    /**
     * The preloader starts before card mark 1 plays. The card counts 5 s to its minimum mark,
     * which wakes assetsLoadedEvent, and 15 s more to its maximum, 20 s in all after the initial
     * wait of up to 3 s.
     */
    protected void run2to3MinutesCard(boolean fromTopMenu)
    {
        startPreloader();

        menuXlet.getVideoPlayer().startPlaylistAtMark(new StringBuffer().append(PLAYLIST_FML_CARDS).append(languageSuffix).toString(), 1, false);

        synchronized (videoPlayerMonitor)
        {
            try
            {
                videoPlayerMonitor.wait(1000 * 3);
            }
            catch (InterruptedException e) { }
        }

        ltdcBegun = true;
        // From the title 1 path a top-menu press ends this card; from the top-menu path the flag
        // is already set by topMenuEvent, so it is ignored.
        if (!fromTopMenu && (getTopMenuPressed()))
        {
            return;
        }

        // Register 2004 stops a second loader thread when the stay-tuned card has already started
        // one.
        if (!getStartLoadingAssets())
        {
            processLoadingAssets();
        }

        try
        {
            Thread.sleep(5000);
        }
        catch (InterruptedException e) { }

        ltdcMinimumDurationPassed = true;
        synchronized (ltdcMonitor)
        {
            ltdcMonitor.notifyAll();
        }

        try
        {
            Thread.sleep(1000 * 15);
        }
        catch (InterruptedException e) { }

        ltdcMaximumDurationPassed = true;
        synchronized (ltdcMonitor)
        {
            ltdcMonitor.notifyAll();
        }
    }

    protected void runTopMenuTitle2to3MinutesCard()
    {
        Debugging.dmsg("DisneyFML.runTopMenuTitle2to3MinutesCard()");
        run2to3MinutesCard(true);
    }

    protected void runTitle12to3MinutesCard()
    {
        Debugging.dmsg("DisneyFML.runTitle12to3MinutesCard()");
        run2to3MinutesCard(false);
    }

    /**
     * Stopping the preloader resumes layout rendering before control passes to menuXlet and the
     * trailer playlist starts.
     */
    protected void runTrailersStart()
    {
        stopPreloader();
        Debugging.dmsg("DisneyFML.runTrailersStart()");
        // Set before handing control over, so that title and player events arriving afterwards are
        // ignored by the handlers below. A loader thread waiting in assetsLoadedEvent is woken.
        synchronized (ltdcMonitor)
        {
            relinquishedControl = true;
            ltdcMonitor.notifyAll();
        }
        menuXlet.relinquishControl();
        menuXlet.getVideoPlayer().startPlaylistAtMark(new StringBuffer().append(PLAYLIST_TRAILERS).append(languageSuffix).toString(), 0, false);
    }

    /**
     * Falls back to English with the same register writes as setMenuLanguage, but without the
     * title change or logo.
     */
    protected void runTopMenuTitleTopMenu()
    {
        stopPreloader();
        Debugging.dmsg("DisneyFML.runTopMenuTitleTopMenu()");
        synchronized (ltdcMonitor)
        {
            relinquishedControl = true;
            ltdcMonitor.notifyAll();
        }
        menuXlet.relinquishControl();
        if (languageSuffix.equals("")) // no menu language chosen yet, default to English
        {
            String langCode = "eng";
            int regionMask = 1;
            PersistentSettings.setString(PersistentSettings.SETTING_LANGUAGE, langCode);
            RegisterAccess.getInstance().setGPR(3003, (langCode.charAt(0) << 16) | (langCode.charAt(1) << 8) | langCode.charAt(2));
            RegisterAccess.getInstance().setGPR(3004, regionMask);

            languageSuffix = new StringBuffer().append("_").append(langCode).toString();
        }

        menuXlet.getVideoPlayer().startPlaylistAtMark(new StringBuffer().append(PLAYLIST_TOP_MENU).append(languageSuffix).toString(), 0, false);
    }

    /**
     * The press is saved in a register before branching so that waiting loops and the reload path
     * see it. Loaded assets go straight to the top menu; otherwise the loading card runs with
     * fromTopMenu true.
     */
    void topMenuEvent()
    {
        Debugging.dmsg("DisneyFML.topMenuEvent()");
        setTopMenuPressed(true);

        if (getAssetsLoaded())
        {
            runTopMenuTitleTopMenu();
        }
        else
        {
            runTopMenuTitle2to3MinutesCard();
        }
    }

    /**
     * Runs on the loader thread. Before the top-menu press or the 8 s mark it returns at once,
     * leaving the stay-tuned card to check getAssetsLoaded itself.
     */
    protected void assetsLoadedEvent()
    {
        Debugging.dmsg("DisneyFML.assetsLoadedEvent()");

        if (!getTopMenuPressed() && !get8SecExpired())
        {
            return;
        }

        // The flags are checked under the monitor, so a notify cannot slip in between the check
        // and the wait, and in a loop because wait can return on a notify meant for the
        // maximum-duration flag or with no notify at all. The loading card's minimum duration is
        // waited for; when the stay-tuned card sees the assets in its grace period after the 8 s
        // flag, it starts the trailers itself, and this thread has nothing left to do.
        synchronized (ltdcMonitor)
        {
            while (!ltdcMinimumDurationPassed && !relinquishedControl)
            {
            	  try
            	  {
            	  	  	ltdcMonitor.wait();
            	  }
            	  catch (InterruptedException e) { }
            }
        }
        if (relinquishedControl)
        {
            return;
        }

        // A top-menu press leads to the top menu; otherwise title 1 is selected again before the
        // trailers start.
        if (getTopMenuPressed())
        {
    	  	  runTopMenuTitleTopMenu();
        }
        else
        {
            TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
            runTrailersStart();
        }
    }

    /**
     * The start flag is written before the thread starts, so a later getStartLoadingAssets check
     * already sees it.
     */
    protected void processLoadingAssets()
    {
        Debugging.dmsg("DisneyFML.processLoadingAssets()");
        setStartLoadingAssets(true);
        Thread loadingAssetsThread =  new ProcessLoadingAssetsThread(this);
        loadingAssetsThread.start();
    }

    /**
     * Holds the owning instance so the loader can reach menuXlet and the register setters.
     */
    static class ProcessLoadingAssetsThread extends Thread
    {
        private final DisneyFML owner;

        ProcessLoadingAssetsThread(DisneyFML impl)
        {
            this.owner = impl;
        }

        /**
         * The loaded flag is set before assetsLoadedEvent so that topMenuEvent and the stay-tuned
         * card read true from this point on.
         */
        public void run()
        {
            owner.menuXlet.loadAssets();
            owner.setAssetsLoaded(true);
            owner.assetsLoadedEvent();
        }
    }

    //getters for General Purpose Registers
    protected boolean isTitleReloading()
    {
        return TitleChangeManager.getTitleReloading();
    }

    protected boolean getTopMenuPressed()
    {
        return (RegisterAccess.getInstance().getGPR(GPR_TOP_MENU_PRESSED) == 1);
    }

    protected boolean get8SecExpired()
    {
        return (RegisterAccess.getInstance().getGPR(GPR_8SEC_EXPIRED) == 1);
    }

    protected boolean getMagicVideoEnded()
    {
        return (RegisterAccess.getInstance().getGPR(GPR_MAGIC_VIDEO_ENDED) == 1);
    }

    protected boolean getStartLoadingAssets()
    {
        return (RegisterAccess.getInstance().getGPR(GPR_START_LOADING_ASSETS) == 1);
    }

    protected boolean getAssetsLoaded()
    {
        return (RegisterAccess.getInstance().getGPR(GPR_ASSETS_LOADED) == 1);
    }

    // setters for General Purpose Registers
    protected void setIsTitleReloading()
    {
        TitleChangeManager.setTitleReloading();
    }

    protected void setTopMenuPressed(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_TOP_MENU_PRESSED, (value) ? 1 : 0 );
    }

    protected void set8SecExpired(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_8SEC_EXPIRED, (value) ? 1 : 0 );
    }

    protected void setMagicVideoEnded(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_MAGIC_VIDEO_ENDED, (value) ? 1 : 0 );
    }

    protected void setStartLoadingAssets(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_START_LOADING_ASSETS, (value) ? 1 : 0 );
    }

    protected void setAssetsLoaded(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_ASSETS_LOADED, (value) ? 1 : 0 );
    }

    /**
     * After control is relinquished, events only reset currentComboState. Title 0 starting counts
     * as a top-menu press; title 1 stopping records a press and stops the video.
     */
    public void titleChangeEventReceived(TitleChangeEvent evt)
    {
        if (relinquishedControl)
        {
            currentComboState = 0;
            return;
        }

        if (evt instanceof TitleStartedEvent)
        {
            Debugging.dmsg("titleStartedEvent: " + evt.getTitle());
            if (evt.getTitle() == 0)
            {
                topMenuEvent();
            }
        }
        else if (evt instanceof TitleStoppedEvent)
        {
            Debugging.dmsg("titleStoppedEvent: " + evt.getTitle());
            if (evt.getTitle() == 1)
            {
                setTopMenuPressed(true);
                menuXlet.getVideoPlayer().stop();
            }
        }
    }

    /**
     * Every event notifies videoPlayerMonitor, cutting short the timed waits. Only the end of the
     * current-language logo, e.g. "Logo_eng", sets the logo-ended register.
     */
    public void playerEventReceived(PlayerEvent evt)
    {
        if (relinquishedControl)
            return;

        if (evt instanceof PlaylistEndedEvent)
        {
            if (evt.getPlaylist().getID().equals(new StringBuffer().append(MAGIC_VIDEO_PLAYLIST).append(languageSuffix).toString()))
            {
                setMagicVideoEnded(true);
            }
        }

        synchronized (videoPlayerMonitor)
        {
            videoPlayerMonitor.notifyAll();
        }
    }

    public void userEventReceived(UserEvent evt)
    {
    }

    /**
     * Clears both loading registers so the next start loads assets again, and marks a reload; the
     * top-menu and 8 s registers are kept for the reload path.
     */
    public void destroy()
    {
        setAssetsLoaded(false);
        setStartLoadingAssets(false);
        setIsTitleReloading();
    }

    /**
     * Layout rendering is paused while the preloader is shown; stopPreloader resumes it.
     */
    private void startPreloader()
    {
        menuXlet.getLayoutManager().pauseRendering();
        preloader = new Preloader(menuXlet);
    }

    /**
     * Does nothing when no preloader exists, so it may be called whether or not startPreloader
     * ran.
     */
    private void stopPreloader()
    {
        if (preloader != null)
        {
            preloader.end();
            preloader = null;
            menuXlet.getLayoutManager().resumeRendering();
        }
    }
}
