package com.fenbenia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenia.DiscSession;
import com.fenbenia.ui.components.Menu;

import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * The timeline overlay (VideoPlayer timeline code, FeatureTimeline): pausing the feature shows
 * the chapter strip FeatureTL_SS and the timeline FeatureTL with the paused time in its digit
 * icons; playing on takes both away. Feature is started at chapter 4 (mark 3, 30 s) from the
 * scenes menu, so the digits are not all zero.
 */
public class PauseTimelineTest
{
    private static final String DIGIT = "TimeLine_InFeature_F_TL_";

    @Test
    public void pauseShowsTheTimelineWithThePausedTimeAndPlayHidesIt() throws Exception
    {
        DiscSession.startAtTopMenu(new String[] { "bdplayer.duration.100=60" });
        final VideoPlayer videoPlayer = DiscSession.xlet.getVideoPlayer();
        final Menu timeline = DiscSession.xlet.getLayoutManager().getMenu("FeatureTL");

        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_scenes");
        DiscSession.press('\n');
        DiscSession.waitForMenu("scenes");
        DiscSession.waitForKeyHandled();
        DiscSession.press(KeyEvent.VK_RIGHT);
        DiscSession.waitForSelect("scenes", "sc2");
        DiscSession.press(KeyEvent.VK_RIGHT);
        DiscSession.waitForSelect("scenes", "sc3");
        DiscSession.press(KeyEvent.VK_RIGHT);
        DiscSession.waitForSelect("scenes", "sc4");
        DiscSession.press('\n');                       // jumpTitleSynchronous,1;play,Feature,3
        DiscSession.waitForPlaylist("Feature");
        // the timeline is locked for 2 s after the start of a resumable playlist
        DiscSession.waitFor("timeline unlocked", 5000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return !videoPlayer.getLockoutPopup();
            }
        });

        DiscSession.press(' ');
        DiscSession.waitForMenu("FeatureTL_SS");
        assertTrue(videoPlayer.getTimelineShowing());
        assertTrue(timeline.getIcon("ftl_bar").isVisible());
        int seconds = (int) (videoPlayer.getCurrentTime().getNanoseconds() / 1000000000L);
        assertTrue("paused at " + seconds + " s", seconds >= 30 && seconds < 40);
        final String[] keys = { "h2", DIGIT + "0.png", "h1", DIGIT + "0.png", "m2", DIGIT + "0.png",
            "m1", DIGIT + "0.png", "s2", DIGIT + (seconds / 10) + ".png", "s1", DIGIT + (seconds % 10) + ".png",
            "F_TL_Rate", "TimeLine_InFeature_F_TL_Pause.png" };
        DiscSession.waitFor("digits of " + seconds + " s", 3000, new DiscSession.Condition()
        {
            public boolean met()
            {
                for (int i = 0; i < keys.length; i += 2)
                {
                    if (!keys[i + 1].equals(timeline.getIcon(keys[i]).getImageMap().key))
                    {
                        return false;
                    }
                }
                return true;
            }
        });
        assertEquals(4, DiscSession.psr(5));
        assertTrue(timeline.getIcon("time_bg_4").isVisible());

        DiscSession.press(' ');
        DiscSession.waitFor("no menu", 3000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return DiscSession.currentMenu() == null;
            }
        });
        // the timeline itself goes 5 s later
        DiscSession.waitFor("timeline hidden", 8000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return !videoPlayer.getTimelineShowing() && !timeline.getIcon("ftl_bar").isVisible();
            }
        });
        assertEquals("Feature", DiscSession.currentPlaylist());
    }
}
