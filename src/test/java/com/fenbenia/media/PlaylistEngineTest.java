package com.fenbenia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenbenia.DiscSession;
import com.fenbenia.util.DiscTrackerManager;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.media.Player;

import org.junit.Test;

/**
 * The playlist engine (VideoPlayer, Playlist from disc.xml): onStart and onEnd scripts, the
 * looping top-menu intro, the play-once BonusIntro skipped the second time, Enter cycling the
 * angles of the multi-angle Bonus, and playTimecode with a time past 2.147 s (JMF nanoseconds,
 * a long). A start that fails, of a playlist the disc lacks, leaves the pop-up key working; a
 * played play-once block with no playlist after it plays again. Runs on a copy of the sample disc
 * whose Bonus ends with playTimecode,Feature,5000000000 instead of playTopMenu, with a play-once
 * Outro that ends with playTopMenu.
 */
public class PlaylistEngineTest
{
    /**
     * 5 s in nanoseconds is above Integer.MAX_VALUE (2,147,483,647), so it only fits in a long.
     * The Bonus edit below writes it into playTimecode.
     */
    private static final long FIVE_SECONDS = 5000000000L;

    /**
     * Filled by the player listener and read by the test's polls, so it is synchronized.
     */
    private static final List started = Collections.synchronizedList(new ArrayList());

    @Test
    public void scriptsLoopPlayOnceAnglesAndTimecode() throws Exception
    {
        File disc = DiscSession.discCopy(null);
        // The [^>]* keeps the match inside the Bonus tag, and $1 puts the rest of that tag back.
        // Only its onEnd changes.
        DiscSession.edit(new File(disc, "BDMV/JAR/00000/disc.xml"), "(id=\"Bonus\"[^>]*)onEnd=\"playTopMenu\"",
            "$1onEnd=\"playTimecode,Feature," + FIVE_SECONDS + "\"");
        // Appends the Outro playlist as the last child of disc.
        DiscSession.edit(new File(disc, "BDMV/JAR/00000/disc.xml"), "</disc>", "<playlist id=\"Outro\" playlistID=\"202\" "
            + "playOnceStart=\"true\" playOnceEnd=\"true\" onEnd=\"playTopMenu\" numPlayItems=\"1\" numAudioStreams=\"1\" numSubtitleStreams=\"0\"/></disc>");
        DiscSession.startAtTopMenu(new String[] { "bluray.vfs.root=" + disc.getPath(), "bdplayer.duration.202=1",
            "bdplayer.duration.30=2", "bdplayer.duration.200=1", "bdplayer.duration.201=3",
            "bdplayer.angles.201=3", "bdplayer.duration.100=60" });
        final VideoPlayer videoPlayer = DiscSession.xlet.getVideoPlayer();
        videoPlayer.addPlayerListener(new PlayerListener()
        {
            public void playerEventReceived(PlayerEvent evt)
            {
                if (evt instanceof PlaylistStartedEvent)
                {
                    // Records every playlist start, so play-once skips can be checked by absence.
                    started.add(evt.getPlaylist().getID());
                }
            }
        });

        // onStart of TopMenuIntro_eng showed tier1; at its end (2 s) the intro starts again in
        // the same player, without a new playlist start
        Player intro = videoPlayer.getPlayer();
        waitForStarted("TopMenuIntro_eng");
        // The same Player instance means the intro loops in place rather than being started anew.
        assertSame(intro, videoPlayer.getPlayer());
        assertEquals("TopMenuIntro_eng", DiscSession.currentPlaylist());
        assertEquals("tier1", DiscSession.currentMenu());

        // first time: BonusIntro, whose onEnd plays Bonus
        playBonusFromTier1();
        waitForStarted("BonusIntro");
        DiscSession.waitForPlaylist("Bonus");
        // The block is marked played after one play. The second round below depends on that.
        assertTrue(videoPlayer.getPlaylist("BonusIntro").getPlayOnceBlockPlayed());

        // Enter with no menu: angle 2, 3, then back to 1 (the start set the default angle)
        DiscSession.waitForStartHandled();
        // Three Enters cycle through the three angles and wrap back to 1.
        pressForAngle('\n', 2);
        pressForAngle('\n', 3);
        pressForAngle('\n', 1);

        // Bonus's onEnd: Feature from 5 s on
        DiscSession.waitForPlaylist("Feature");
        long at = videoPlayer.getCurrentTime().getNanoseconds();
        // The window is 5 s to 7 s: the jump target plus the playback before this read.
        assertTrue("Feature at " + at + " ns", at >= FIVE_SECONDS && at < FIVE_SECONDS + 2000000000L);

        // second time: the played block is skipped, Bonus plays straight away. Top Menu only
        // once Feature's start is handled: MenuXlet's title-stop handling waits for the onStart
        // task and would then stop the top menu's playlist that title 0 has started meanwhile.
        DiscSession.waitForStartHandled();
        DiscSession.press('T');                        // Feature's onMenu: playTopMenu
        DiscSession.waitForPlaylist("TopMenuIntro_eng");
        DiscSession.waitForMenu("tier1");
        // Only starts from the second round count from here on.
        started.clear();
        playBonusFromTier1();
        DiscSession.waitForPlaylist("Bonus");
        assertFalse(started.contains("BonusIntro"));

        DiscSession.waitForPlaylist("Feature");        // Bonus's onEnd
        DiscSession.waitForStartHandled();
        // Missing is not on the disc, so this start fails.
        DiscSession.runActions("playTimecode,Missing,0");
        // Gives the failed start time to be processed before input is checked.
        Thread.sleep(1000);
        // The failed start must not leave further input rejected.
        assertFalse(DiscTrackerManager.rejectFurtherInput);
        DiscSession.press('M');                        // Feature's onPopUpOn: checkSurfing;showMenu,popup
        DiscSession.waitForMenu("popup");
        assertEquals("Feature", DiscSession.currentPlaylist());

        DiscSession.runActions("play,Outro,0");
        DiscSession.waitForPlaylist("Outro");
        DiscSession.waitForPlaylist("TopMenuIntro_eng");
        assertTrue(videoPlayer.getPlaylist("Outro").getPlayOnceBlockPlayed());
        // Outro's block has been played, but no playlist follows it, so it must play again rather
        // than be skipped.
        DiscSession.runActions("play,Outro,0");
        DiscSession.waitForPlaylist("Outro");
    }

    /**
     * tier1 Bonus, then the bonus menu's play button (jumpTitleSynchronous,1;play,BonusIntro,0).
     */
    private static void playBonusFromTier1() throws Exception
    {
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_scenes");
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_setup");
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_bonus");
        DiscSession.press('\n');
        DiscSession.waitForMenu("bonus");
        // The Enter that opened bonus must be handled first, or the next Enter can reach tier1.
        DiscSession.waitForKeyHandled();
        DiscSession.press('\n');
    }

    /**
     * Waits for the angle, then for the key to be handled, so the next press starts from a
     * finished one.
     */
    private static void pressForAngle(int key, final int angle) throws Exception
    {
        DiscSession.press(key);
        DiscSession.waitFor("angle " + angle, 5000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return DiscSession.xlet.getVideoPlayer().getCurrentAngle() == angle;
            }
        });
        DiscSession.waitForKeyHandled();
    }

    private static void waitForStarted(final String id) throws InterruptedException
    {
        // Up to 10 s, enough for one loop of the 2 s intro and the menu steps.
        DiscSession.waitFor("start of " + id, 10000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return started.contains(id);
            }
        });
    }
}
