package com.fenbenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.disney.bdlive.g2b.G2B;

import org.bluray.system.RegisterAccess;
import org.junit.Test;

/**
 * The BD-Live bootloader start-up, DisneyBootloaderFML, as MenuXlet.run starts it when its
 * STARTUP_LOGIC_TYPE is DISNEY_BOOTLOADER_FML: with profile 2 it opens and connects G2B, shows the
 * language menu, and after the language, the logo and the stay-tuned card, with no update found,
 * goes on to the trailer.
 */
public class BootloaderStartupTest
{
    @Test
    public void profileTwoConnectsBdLiveAndWithNoUpdateGoesOnToTheTrailer() throws Exception
    {
        // MenuXlet.run makes its startup logic with the factory, then registers and starts it; its
        // first register access comes in between (TitleChangeManager.getInstance). While the test
        // holds the register file, run() waits there, and the test makes the bootloader logic with
        // the factory in the place of run()'s DisneyFML, before anything has used that one.
        synchronized (RegisterAccess.getInstance())
        {
            // DiscSession.start returns while run() is still held on the register file, so the
            // factory's first startup logic is already set or about to be set.
            final MenuXlet xlet = DiscSession.start(null, null);
            // This only reads a field. Being the same thread, the test could still take the
            // register lock it already holds.
            DiscSession.waitFor("MenuXlet.run to make its startup logic", 10000, new DiscSession.Condition()
            {
                public boolean met()
                {
                    return xlet.startuplogic != null;
                }
            });
            // This is assigned before the lock is released, so run() registers and starts this
            // logic instead of the one it made.
            xlet.startuplogic = StartupLogicFactory.getInstance(StartupLogicFactory.DISNEY_BOOTLOADER_FML, xlet);
        }
        DiscSession.waitForMenu("LanguageMenu");
        // Enter takes the selected language. The _eng playlists that follow show it is English.
        DiscSession.press('\n');
        DiscSession.waitForPlaylist("Logo_eng");
        DiscSession.waitForPlaylist("FMLCards_eng");
        DiscSession.waitForPlaylist("Trailer_eng");
        assertEquals(1, DiscSession.gpr(2002));        // after the 8 s card

        // connected, and the search has ended with no update
        G2B g2b = G2B.getInstance();
        // The inactive state means the search never began, so the connection was made at some
        // point.
        assertFalse("never connected", g2b.isUpdateInactive());
        // With none of the other three states set, the search has ended and found nothing.
        assertFalse(g2b.isUpdateDetermining());
        assertFalse(g2b.isUpdateAvailable());
        assertFalse(g2b.isUpdateError());
    }
}
