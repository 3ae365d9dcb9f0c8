package com.fenbenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenia.DiscSession;

import java.io.File;

import org.junit.Test;

/**
 * The pop-up key during the feature (LayoutManager): it runs the playlist's onPopUpOn, then its
 * onPopUpOff, and the auto-hide timer runs onPopUpOff after the playlist's timeOutDuration
 * without keys. Runs on a copy of the sample disc whose Feature times out after 3 s.
 */
public class PopUpMenuTest
{
    /**
     * 3 s, written into the copy of the disc in place of the 10 s timeout.
     */
    private static final long TIMEOUT = 3000;

    @Test
    public void popUpKeyTogglesThePopUpAndTheTimerClosesIt() throws Exception
    {
        File disc = DiscSession.discCopy(null);
        DiscSession.edit(new File(disc, "BDMV/JAR/00000/disc.xml"), "timeOutDuration=\"10000\"", "timeOutDuration=\"" + TIMEOUT + "\"");
        DiscSession.startAtTopMenu(new String[] { "bluray.vfs.root=" + disc.getPath(), "bdplayer.duration.100=60" });

        DiscSession.press('\n');                       // tier1 Play: the disc tracker plays Feature
        DiscSession.waitForPlaylist("Feature");
        DiscSession.waitForStartHandled();             // the pop-up key is ignored until then

        DiscSession.press('M');                        // onPopUpOn: checkSurfing;showMenu,popup
        DiscSession.waitForMenu("popup");
        // The first M must be handled before the second, or the two are not taken as separate
        // toggles.
        DiscSession.waitForKeyHandled();
        DiscSession.press('M');                        // onPopUpOff: hideMenu
        // 1.5 s is half the timeout, so the close must come from the key, not from the timer.
        waitForNoMenu(TIMEOUT / 2);
        DiscSession.waitForKeyHandled();

        DiscSession.press('M');
        // Taken before the menu shows, so the measured time can only be longer than the real one.
        long opened = System.currentTimeMillis();
        DiscSession.waitForMenu("popup");
        // 3 s for the timer plus 2 s slack.
        waitForNoMenu(TIMEOUT + 2000);                 // no keys: the timer runs onPopUpOff
        long shown = System.currentTimeMillis() - opened;
        // Lower bound only: a close before 3 s would mean something other than the timer closed
        // it.
        assertTrue("closed after " + shown + " ms", shown >= TIMEOUT);
        assertEquals("Feature", DiscSession.currentPlaylist());
    }

    private static void waitForNoMenu(long ms) throws InterruptedException
    {
        DiscSession.waitFor("no menu", ms, new DiscSession.Condition()
        {
            public boolean met()
            {
                return DiscSession.currentMenu() == null;
            }
        });
    }
}
