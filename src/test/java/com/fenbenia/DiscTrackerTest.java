package com.fenbenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbenia.util.BDProperties;
import com.fenbenia.util.DiscTrackerManager;
import com.fenbenia.util.FileUtils;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.media.Controller;
import javax.media.Player;
import javax.tv.xlet.XletContext;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The disc tracker across sessions, and the shutdown (destroyXlet). An eject and destroyXlet
 * during the resumable Feature save <disc id>_dt.txt; destroyXlet also stops the player and tells
 * the host the xlet is gone. The next session, in a child JVM on the same storage (main below),
 * offers the resume menu, also through the five-token disctracker form that names the button to
 * select, and resume starts the Feature at the saved time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiscTrackerTest
{
    /**
     * String.matches must match the whole file. Only the time may vary.
     */
    private static final String SAVED = "trackerState=playback,trackerPlaylistID=Feature,trackerTime=\\d+,trackerPlayMark=0";

    private static MenuXlet xlet;
    private static File tracker;

    @BeforeClass
    public static void playTheFeature() throws Exception
    {
        xlet = DiscSession.startAtTopMenu(null);
        // The child uses the same storage and disc ID, so it reads this same file.
        tracker = new File(DiscSession.storageFolder() + BDProperties.getDiscID() + "_dt.txt");
        DiscSession.press('\n');                       // tier1 Play: disctracker,resume,Feature,0
        DiscSession.waitForPlaylist("Feature");
        DiscSession.waitFor("3 s of the feature in the tracker", 10000, new DiscSession.Condition()
        {
            public boolean met()
            {
                // The tracker time is in nanoseconds, so 3000000000 is 3 s.
                return DiscTrackerManager.getTrackerTime() > 3000000000L;
            }
        });
    }

    @Test
    public void a_ejectSavesTheTracker() throws Exception
    {
        // Name order makes this the first test, so nothing has saved the tracker yet.
        assertFalse(tracker.exists());
        DiscSession.press('E');
        String saved = FileUtils.readFromFile(tracker.getPath());
        assertTrue(saved, saved.matches(SAVED));
    }

    @Test
    public void b_destroyXletStopsThePlayerSavesTheTrackerAndNotifiesTheHost() throws Exception
    {
        final XletContext host = xlet.getContext();
        final boolean[] notified = new boolean[1];
        // The host context is wrapped so the notifyDestroyed call is seen and still passed on.
        xlet.context = new XletContext()
        {
            public Object getXletProperty(String key)
            {
                return host.getXletProperty(key);
            }

            public void notifyDestroyed()
            {
                notified[0] = true;
                host.notifyDestroyed();
            }
        };
        // The player is taken now because destroyXlet leaves getPlayer returning null.
        Player player = xlet.getVideoPlayer().getPlayer();
        // Deleting the file ensures the check below sees a file written by destroyXlet, not by the
        // eject.
        tracker.delete();

        xlet.destroyXlet(true);
        assertNotEquals(Controller.Started, player.getState());
        assertNull(xlet.getVideoPlayer().getPlayer());
        String saved = FileUtils.readFromFile(tracker.getPath());
        assertTrue(saved, saved.matches(SAVED));
        assertTrue("notifyDestroyed", notified[0]);
    }

    @Test
    public void c_theNextSessionResumesTheFeatureAtTheSavedTime() throws Exception
    {
        String saved = FileUtils.readFromFile(tracker.getPath());
        long time = Long.parseLong(saved.replaceAll(".*trackerTime=(\\d+).*", "$1"));

        // A failure in the child comes back as the text of its Throwable. That fails the digit
        // match below, with the text as the message.
        String report = DiscSession.runChild(DiscTrackerTest.class, new String[] { BDProperties.getPersistentRoot() });
        assertNotNull(report);
        assertTrue(report, report.matches("\\d+"));
        // in seconds, give or take the time the child takes to see the Feature start
        assertEquals(time / 1e9, Long.parseLong(report) / 1e9, 0.5);
    }

    /**
     * The next session: args[0] is the storage, the disc a copy whose tier1 Bonus has
     * disctracker,resume,res_restart,Feature,0. tier1 Play shows the resume menu; Back, then
     * tier1 Bonus shows it with res_restart selected; reports the media time (ns) at which its
     * first button, resume, starts the Feature.
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            // This is set before start, so its setDefault keeps this root.
            System.setProperty("dvb.persistent.root", args[0]);
            File disc = DiscSession.discCopy(null);
            // edit fails if the layout has lost this enter attribute.
            DiscSession.edit(new File(disc, "BDMV/JAR/00000/layout.xml"), "enter=\"updateMenu,bonus\"",
                "enter=\"disctracker,resume,res_restart,Feature,0\"");
            DiscSession.startAtTopMenu(new String[] { "bluray.vfs.root=" + disc.getPath() });
            DiscSession.press('\n');
            // The resume menu shows only because the saved tracker was found. It opens on
            // res_resume.
            DiscSession.waitForSelect("resume", "res_resume");
            DiscSession.press(KeyEvent.VK_DOWN);
            DiscSession.waitForSelect("resume", "res_restart");
            DiscSession.press(KeyEvent.VK_DOWN);
            DiscSession.waitForSelect("resume", "res_back");
            DiscSession.press('\n');
            DiscSession.waitForSelect("tier1", "t1_play");
            // Three presses take the selection from t1_play to t1_bonus. Each press is waited on
            // so none is dropped.
            String[] down = { "t1_scenes", "t1_setup", "t1_bonus" };
            for (int i = 0; i < down.length; i++)
            {
                DiscSession.press(KeyEvent.VK_DOWN);
                DiscSession.waitForSelect("tier1", down[i]);
            }
            DiscSession.press('\n');
            // The five-token form opens the menu on res_restart, the button it names.
            DiscSession.waitForSelect("resume", "res_restart");
            DiscSession.press(KeyEvent.VK_UP);
            DiscSession.waitForSelect("resume", "res_resume");
            DiscSession.press('\n');
            DiscSession.waitForPlaylist("Feature");
            System.out.println("report: " + DiscSession.xlet.getVideoPlayer().getCurrentTime().getNanoseconds());
        }
        catch (Throwable t)
        {
            System.out.println("report: " + t);
        }
        finally
        {
            // exit ends the JVM whatever session threads are still running, so the parent's read
            // of the output ends.
            System.exit(0);
        }
    }
}
