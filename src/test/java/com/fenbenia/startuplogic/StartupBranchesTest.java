package com.fenbenia.startuplogic;

import static org.junit.Assert.assertEquals;

import com.fenbenia.DiscSession;

import org.bluray.system.RegisterAccess;
import org.junit.Test;

/**
 * The branches of DisneyFML.runStartupSequence. Each branch needs a disc session of its own, so
 * each runs in a child JVM (main below), which reports the project's state once the first
 * playlist is current. The default branch, the language menu, is in LanguageChosenTest.
 */
public class StartupBranchesTest
{
    /**
     * Language codes packed as three ASCII characters, as the hybrid test spells out with shifts.
     */
    private static final int ENG = 0x656E67;
    private static final int FRA = 0x667261;

    @Test
    public void regionCardWhenThePlayersRegionIsNotOnTheDisc() throws Exception
    {
        // the sample disc's config checks for region A
        assertEquals("RegionCard 65535", branch(new String[] { "-", "bdplayer.psr.20=2" }));
    }

    @Test
    public void parentalWarningBelowTheDiscsLevelInRegionA() throws Exception
    {
        // the sample disc's config sets parental level 13
        assertEquals("ParentalWarning 65535", branch(new String[] { "-", "bdplayer.psr.13=10" }));
    }

    @Test
    public void usSkuGoesStraightToEnglish() throws Exception
    {
        // Only a config, so no player settings or registers are set.
        assertEquals("Logo_eng 1 " + ENG, branch(new String[] { "us_sku,true;" }));
    }

    @Test
    public void hybridSkuChoosesItsOwnLanguage() throws Exception
    {
        // AUS hybrid in region B: language "aus", no trailers; the disc has no Logo_aus, and a
        // key pressed while no playlist is current is still handled to its end
        assertEquals("null 1 " + (('a' << 16) | ('u' << 8) | 's'),
            branch(new String[] { "aus_hybrid_sku,true;", "bdplayer.psr.20=2" }));
    }

    @Test
    public void reloadResumesTitleOneFromTheRegisters() throws Exception
    {
        // GPR 2000 set before the session: the language comes from GPR 3003 and the stay-tuned
        // card plays again in title 1
        assertEquals("FMLCards_fra 1 " + FRA, branch(new String[] { "-", "gpr.2000=1", "gpr.3003=" + FRA }));
    }

    private static String branch(String[] args) throws Exception
    {
        return DiscSession.runChild(StartupBranchesTest.class, args);
    }

    /**
     * The child: args[0] is the 22222/config ("-" for the sample disc's), then player settings
     * and "gpr.<n>=<value>" registers set before the session. Reports the first current
     * playlist (or, in the hybrid branch, null once title 1 is reached), the title (GPR 1999)
     * and, from title 1 on, the menu language register.
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            // First pass, from args[1] on since args[0] is the config. Player settings become
            // system properties before any register exists. Every argument must contain '=':
            // without one, substring(0, -1) throws and the child ends with no report.
            for (int i = 1; i < args.length; i++)
            {
                int eq = args[i].indexOf('=');
                if (!args[i].startsWith("gpr."))
                {
                    System.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
                }
            }
            // the registers are powered on here, with the PSR settings above
            for (int i = 1; i < args.length; i++)
            {
                int eq = args[i].indexOf('=');
                if (args[i].startsWith("gpr."))
                {
                    // "gpr.2000=1" sets GPR 2000 to 1. The substring from 4 skips "gpr.".
                    RegisterAccess.getInstance().setGPR(Integer.parseInt(args[i].substring(4, eq)), Integer.parseInt(args[i].substring(eq + 1)));
                }
            }
            // "-" selects the sample disc's own config.
            DiscSession.start(args[0].equals("-") ? null : args[0], null);
            // Up to 20 s for the whole startup branch.
            DiscSession.waitFor("the first playlist or title 1", 20000, new DiscSession.Condition()
            {
                public boolean met()
                {
                    return DiscSession.currentPlaylist() != null || DiscSession.gpr(1999) == 1;
                }
            });
            // title 1 comes before its first playlist
            for (int i = 0; i < 60 && DiscSession.currentPlaylist() == null; i++)
            {
                Thread.sleep(50);
            }
            // The title is read before the key, so the report shows where startup stopped.
            int title = DiscSession.gpr(1999);
            // Only the hybrid branch gets here: its key must be handled to its end, even with no
            // playlist current.
            if (DiscSession.currentPlaylist() == null)
            {
                DiscSession.press('\n');
                DiscSession.waitForKeyHandled();
            }
            // Format: playlist, title, and from title 1 on the packed language. For example
            // "Logo_eng 1 6647399" is the hex 0x656E67 printed as decimal.
            System.out.println("report: " + DiscSession.currentPlaylist() + " " + title + (title == 1 ? " " + DiscSession.gpr(3003) : ""));
        }
        finally
        {
            // also when a wait above fails: no report then
            System.exit(0);
        }
    }
}
