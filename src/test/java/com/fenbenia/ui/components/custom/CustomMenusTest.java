package com.fenbenia.ui.components.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbenia.DiscSession;
import com.fenbenia.ui.components.Button;
import com.fenbenia.ui.components.Menu;

import java.awt.event.KeyEvent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The custom menus of the sample disc: the FlashingMenu scenes flashes its arrow on a page
 * change, the CarouselMenu bonus moves the selected button to carouselStart, and the Timeline
 * BonusTL shows the media time when Bonus is paused, and, shown while there is no timeline data
 * (rate -1), shows again once there is. The methods run in name order in one session, from the
 * top menu on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CustomMenusTest
{
    @Test
    public void a_flashingMenuFlashesTheArrowOnAPageChange() throws Exception
    {
        // Only this first method starts the session. Later methods go on from the menu and
        // selection the one before left, hence the name order.
        DiscSession.startAtTopMenu(new String[] { "bdplayer.duration.200=1" });
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_scenes");
        DiscSession.press('\n');
        DiscSession.waitForSelect("scenes", "sc1");
        DiscSession.press(KeyEvent.VK_RIGHT);
        DiscSession.waitForSelect("scenes", "sc2");
        final Menu scenes = DiscSession.xlet.getLayoutManager().getMenu("scenes");
        final FlashingIcon arrow = (FlashingIcon) scenes.getIcon("arrow_r");
        assertEquals("arrow_N.png", arrow.getImageMap().key);

        // sc2 to sc3 turns to page 2: the arrow flashes for 200 ms, then the key is delivered
        DiscSession.press(KeyEvent.VK_RIGHT);
        DiscSession.waitFor("arrow_r flashing while sc2 is still selected", 2000, new DiscSession.Condition()
        {
            public boolean met()
            {
                // Under the monitor, the image and the selection are read as one state, with no
                // key handled in between.
                synchronized (DiscSession.xlet.getLayoutManager().keyPressMonitor)
                {
                    // Both at once show the flash runs before the key moves the selection.
                    return "arrow_S.png".equals(arrow.getImageMap().key) && scenes.getCurrSelect().getID().equals("sc2");
                }
            }
        });
        DiscSession.waitForSelect("scenes", "sc3");
        assertEquals("arrow_N.png", arrow.getImageMap().key);

        // back to tier1
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("scenes", "sc_back");
        DiscSession.press('\n');
        DiscSession.waitForSelect("tier1", "t1_scenes");
    }

    @Test
    public void b_carouselMenuMovesTheSelectedButtonToItsStart() throws Exception
    {
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_setup");
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_bonus");
        DiscSession.press('\n');
        DiscSession.waitForSelect("bonus", "bn_play");

        // buttons are 360 wide with 60 between; carouselStart 700, carouselEnd 1500
        DiscSession.press(KeyEvent.VK_RIGHT);
        DiscSession.waitForSelect("bonus", "bn_reset");
        Menu bonus = DiscSession.xlet.getLayoutManager().getMenu("bonus");
        Button reset = bonus.getButton("bn_reset");
        Button back = bonus.getButton("bn_back");
        Button play = bonus.getButton("bn_play");
        assertEquals(700, reset.getX());
        // The description icon moves with its button.
        assertEquals(700, bonus.getIcon("bn_desc_reset").getX());
        assertEquals(1120, back.getX());
        assertTrue(back.isVisible());
        // past carouselEnd: page 2, hidden
        assertEquals(1540, play.getX());
        assertFalse(play.isVisible());
    }

    @Test
    public void c_timelineShowsTheMediaTimeOnPause() throws Exception
    {
        // bn_reset to bn_play, which plays BonusIntro and then Bonus
        DiscSession.press(KeyEvent.VK_LEFT);
        DiscSession.waitForSelect("bonus", "bn_play");
        DiscSession.press('\n');
        DiscSession.waitForPlaylist("Bonus");
        // the timeline is locked for the first 2 s of a resumable playlist
        DiscSession.waitFor("Bonus at 3 s", 10000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return DiscSession.xlet.getVideoPlayer().getPlayer().getMediaNanoseconds() >= 3000000000L;
            }
        });
        DiscSession.press(' ');
        DiscSession.waitForMenu("BonusTL_SS");

        // paused, so the time stands still: s1 shows the ones of the seconds as image 0<digit>,
        // the rate icon of chapter 1 the pause image
        long seconds = DiscSession.xlet.getVideoPlayer().getPlayer().getMediaNanoseconds() / 1000000000L;
        final Menu timeline = DiscSession.xlet.getLayoutManager().getMenu("BonusTL");
        final String ones = "0" + (seconds % 10) + ".png";
        // Frames set the icons, so this polls for up to 2 s.
        DiscSession.waitFor("s1 showing " + ones + " and rate_01 ps.png", 2000, new DiscSession.Condition()
        {
            public boolean met()
            {
                synchronized (DiscSession.xlet.getLayoutManager().keyPressMonitor)
                {
                    return ones.equals(timeline.getIcon("s1").getImageMap().key)
                        && "ps.png".equals(timeline.getIcon("rate_01").getImageMap().key);
                }
            }
        });
        assertTrue(timeline.getIcon("s1").isVisible());
    }

    @Test
    public void d_timelineShownWithoutDataShowsAgainWithData() throws Exception
    {
        // T is the top menu key: it leaves Bonus, and with it the data BonusTL had.
        DiscSession.press('T');
        DiscSession.waitForPlaylist("TopMenuIntro_eng");
        DiscSession.waitForMenu("tier1");
        // no Feature played yet: the top menu's intro has no timeline data
        final Menu timeline = DiscSession.xlet.getLayoutManager().getMenu("BonusTL");
        // Shown by action, since no pause is possible in the top menu intro.
        DiscSession.runActions("showMenu,BonusTL");
        Thread.sleep(500);                             // frames enough to take the rate -1
        assertFalse(timeline.getIcon("btl_bar").isVisible());
        // Bonus gives the timeline data again, so the already shown BonusTL must show its bar
        // without another showMenu.
        DiscSession.runActions("play,Bonus,0");
        DiscSession.waitForPlaylist("Bonus");
        DiscSession.waitFor("BonusTL shown", 3000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return timeline.getIcon("btl_bar").isVisible();
            }
        });
    }
}
