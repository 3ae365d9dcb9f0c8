package com.fenbenia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenia.DiscSession;
import com.fenbenia.MenuXlet;
import com.fenbenia.TitleChangeProxy;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.PersistentSettings;

import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Title changes: TitleChangeProxy.titleStarted(0) runs the current playlist's onMenu; jumpTitle
 * writes the persistent settings (file and GPR copy) and starts its title, and title 2's
 * TitleBoundXlet jumps on to title 48, the title xlets signalling the stop and start to the
 * TitleChangeManager's listeners. The next session, in a child JVM on the same storage (main
 * below), reads the settings back, passing over a play-once status that is not a number. The
 * sample disc with the top menu and playlists of src/test/resources/titles.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleChangeTest
{
    private static MenuXlet xlet;

    @BeforeClass
    public static void startAtTheTopMenu() throws Exception
    {
        // The player reads the copy with the /titles files laid over the sample disc.
        xlet = DiscSession.startAtTopMenu(new String[] { "bluray.vfs.root=" + DiscSession.discCopy("/titles") });
    }

    @Test
    public void a_titleStartedZeroThroughTheProxyRunsTheOnMenuOfThePlaylist() throws Exception
    {
        DiscSession.press('\n');                       // Play: title 1, Feature
        DiscSession.waitForPlaylist("Feature");
        // The proxy is called directly, with no title change by the player.
        new TitleChangeProxy(xlet).titleStarted(0);
        DiscSession.waitForMenu("tier1");              // Feature's onMenu: showMenu,tier1,t1_jump
        assertEquals("t1_jump", xlet.getLayoutManager().getCurrentMenu().getCurrSelect().getID());
        assertEquals("Feature", DiscSession.currentPlaylist());
    }

    @Test
    public void b_jumpTitleWritesTheSettingsAndTitleTwoJumpsOnToTitle48() throws Exception
    {
        // Vector is used because the listener may be called from the title xlets' threads. The
        // listener is never removed.
        final Vector events = new Vector();
        TitleChangeManager.getInstance().addTitleChangeListener(new TitleChangeListener()
        {
            public void titleChangeEventReceived(TitleChangeEvent evt)
            {
                events.add((evt instanceof TitleStartedEvent ? "started " : "stopped ") + evt.getTitle());
            }
        });
        DiscSession.press('\n');                       // t1_jump: jumpTitle,2,FRA
        DiscSession.waitFor("title 48", 10000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return events.contains("started 48");
            }
        });
        assertEquals(48, DiscSession.psr(4));
        // The >= 0 check rules out the -1 that indexOf gives when "stopped 1" never came.
        assertTrue(events.toString(), events.indexOf("stopped 1") >= 0 && events.indexOf("stopped 1") < events.indexOf("started 48"));

        String settings = FileUtils.readFromFile(DiscSession.storageFolder() + "globalsettings.txt");
        // The limit of -1 keeps trailing empty entries, so there are always 17 even when the last
        // ones are blank.
        String[] entries = settings.split("\\|", -1);
        assertEquals(17, entries.length);
        // This is the FRA given to jumpTitle, stored in lower case.
        assertEquals("0:fra", entries[0]);
        assertEquals("13:1", entries[13]);
        // The GPR copy must hold the same text as the file.
        assertEquals(settings, settingsInGPRs());
    }

    @Test
    public void c_theNextSessionReadsTheSettingsBack() throws Exception
    {
        // not a first play, and a play-once status (setting 12) that is not a number
        File file = new File(DiscSession.storageFolder() + "globalsettings.txt");
        // This relies on setting 12 coming right before 13. edit fails otherwise.
        DiscSession.edit(file, "\\|12:[^|]*\\|13:1", "|12:x|13:0");
        // The expected report is the language read back, and first run false.
        assertEquals("fra false", DiscSession.runChild(TitleChangeTest.class, new String[] { System.getProperty("dvb.persistent.root") }));
    }

    /**
     * The next session: args[0] is the storage. Reports setting 0 and the first-run flag once the
     * language menu shows.
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            System.setProperty("dvb.persistent.root", args[0]);
            DiscSession.start(null, null);
            DiscSession.waitForMenu("LanguageMenu");
            System.out.println("report: " + PersistentSettings.getString(PersistentSettings.SETTING_LANGUAGE) + " " + PersistentSettings.isFirstRun());
        }
        catch (Throwable t)
        {
            System.out.println("report: " + t);
        }
        finally
        {
            System.exit(0);
        }
    }

    /**
     * The GPR copy: the length in GPR 4001, then 4 characters a GPR from 4002, high byte first.
     */
    private static String settingsInGPRs()
    {
        // For example, with length 6 and "0:fra|", GPR 4002 holds '0', ':', 'f', 'r'. GPR 4003
        // holds 'a', '|' in its two low bytes, high one first.
        int length = DiscSession.gpr(4001);
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < length; i += 4)
        {
            int value = DiscSession.gpr(4002 + i / 4);
            for (int j = Math.min(4, length - i) - 1; j >= 0; j--)
            {
                // Each character comes from one byte, so only values up to 0xFF come back
                // unchanged.
                s.append((char) ((value >> (8 * j)) & 0xFF));
            }
        }
        return s.toString();
    }
}
