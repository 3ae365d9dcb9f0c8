package com.fenbenia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenia.DiscSession;
import com.fenbenia.ui.components.Menu;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The timeline overlay (VideoPlayer timeline code, FeatureTimeline): pausing the feature shows
 * the chapter strip FeatureTL_SS and the timeline FeatureTL with the paused time in its digit
 * icons; playing on takes both away. Feature is started at chapter 4 (mark 3, 30 s) from the
 * scenes menu, so the digits are not all zero. The chapter backgrounds may also be named
 * F_TL_RunningTime_Bgrd_<n> (a child JVM, main below).
 */
public class PauseTimelineTest
{
    /**
     * Digit images are keyed as this prefix plus one digit and ".png", e.g.
     * TimeLine_InFeature_F_TL_7.png.
     */
    private static final String DIGIT = "TimeLine_InFeature_F_TL_";

    @Test
    public void pauseShowsTheTimelineWithThePausedTimeAndPlayHidesIt() throws Exception
    {
        // The duration setting is also passed to the child's session in main, so both runs pause
        // on the same feature.
        final Menu timeline = pauseAtChapterFour(new String[] { "bdplayer.duration.100=60" });
        final VideoPlayer videoPlayer = DiscSession.xlet.getVideoPlayer();
        assertTrue(videoPlayer.getTimelineShowing());
        assertTrue(timeline.getIcon("ftl_bar").isVisible());
        // Nanoseconds to whole seconds, truncated: 34,600,000,000 ns gives 34.
        int seconds = (int) (videoPlayer.getCurrentTime().getNanoseconds() / 1000000000L);
        // Chapter 4 starts at 30 s. The upper bound allows for the unlock wait and the pause key,
        // but not for a chapter change.
        assertTrue("paused at " + seconds + " s", seconds >= 30 && seconds < 40);
        // Pairs of icon ID and expected image key. The pause is under a minute, so hours and
        // minutes stay 0. At 34 s, s2 shows the 3 image and s1 the 4 image.
        final String[] keys = { "h2", DIGIT + "0.png", "h1", DIGIT + "0.png", "m2", DIGIT + "0.png",
            "m1", DIGIT + "0.png", "s2", DIGIT + (seconds / 10) + ".png", "s1", DIGIT + (seconds % 10) + ".png",
            "F_TL_Rate", "TimeLine_InFeature_F_TL_Pause.png" };
        // Frames update the icons, so this polls rather than checking once.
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
        // PSR 5 holds the chapter number: mark 3 is chapter 4.
        assertEquals(4, DiscSession.psr(5));
        assertTrue(timeline.getIcon("time_bg_4").isVisible());

        // Space again plays on from the pause.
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

    @Test
    public void theOtherBackgroundNamingShowsTheTimelineToo() throws Exception
    {
        // The child prints "report: true true" when both the bar and the renamed background show.
        // Any throwable is printed in its place, so the match fails with the cause in the message.
        assertEquals("true true", DiscSession.runChild(PauseTimelineTest.class, new String[0]));
    }

    /**
     * The session up to the pause at chapter 4, with FeatureTL_SS up; returns FeatureTL.
     */
    private static Menu pauseAtChapterFour(String[] settings) throws Exception
    {
        DiscSession.startAtTopMenu(settings);
        final VideoPlayer videoPlayer = DiscSession.xlet.getVideoPlayer();
        // Each key waits for its selection before the next, so no key is taken by the wrong menu.
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_scenes");
        DiscSession.press('\n');
        DiscSession.waitForMenu("scenes");
        // The Enter that opened scenes must be handled before the arrows, or they can reach tier1.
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
        // The pause brings up FeatureTL_SS. The timeline itself is looked up by its ID.
        return DiscSession.xlet.getLayoutManager().getMenu("FeatureTL");
    }

    /**
     * The child: a copy of the sample disc whose FeatureTL names its chapter backgrounds
     * F_TL_RunningTime_Bgrd_<n>. Reports whether the bar and the background of chapter 4 show a
     * second after the pause.
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            File disc = DiscSession.discCopy(null);
            File layout = new File(disc, "BDMV/JAR/00000/layout.xml");
            String text = new String(Files.readAllBytes(layout.toPath()), "UTF-8");
            // The regex has no special characters, so every time_bg_ is renamed literally, e.g.
            // time_bg_4 to F_TL_RunningTime_Bgrd_4.
            DiscSession.write(layout, text.replaceAll("time_bg_", "F_TL_RunningTime_Bgrd_"));
            Menu timeline = pauseAtChapterFour(new String[] { "bluray.vfs.root=" + disc.getPath(), "bdplayer.duration.100=60" });
            // One second of frames for the icons to show before they are read.
            Thread.sleep(1000);
            System.out.println("report: " + timeline.getIcon("ftl_bar").isVisible() + " "
                + timeline.getIcon("F_TL_RunningTime_Bgrd_4").isVisible());
        }
        catch (Throwable t)
        {
            // A failure is reported rather than thrown, so the parent sees its text.
            System.out.println("report: " + t);
        }
        finally
        {
            // Exits in every case, whether the report came from a result or from a failure.
            System.exit(0);
        }
    }
}
