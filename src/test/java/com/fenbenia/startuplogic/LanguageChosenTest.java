package com.fenbenia.startuplogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenbenia.DiscSession;
import com.fenbenia.ui.LayoutManager;
import com.fenbenia.util.PersistentSettings;

import org.junit.Test;

/**
 * A language chosen on the language menu (playLogo): title 1, the logo to its end, the
 * stay-tuned card while the assets load, then the trailer, and control is handed over. A pause
 * and resume of the xlet later on (startXlet again) does not run the startup a second time.
 */
public class LanguageChosenTest
{
    @Test
    public void theLogoCardsAndTrailerFollowInTitleOne() throws Exception
    {
        DiscSession.start(null, null);
        DiscSession.waitForPlaylist("OptBackground");
        DiscSession.waitForMenu("LanguageMenu");

        DiscSession.press('\n');
        DiscSession.waitForPlaylist("Logo_eng");
        // PSR 4 is the title: the language choice jumps to title 1.
        assertEquals(1, DiscSession.psr(4));
        // The language is packed as three ASCII bytes: 'e' 0x65, 'n' 0x6E, 'g' 0x67.
        assertEquals(0x656E67, DiscSession.gpr(3003));
        assertEquals("eng", PersistentSettings.getString(PersistentSettings.SETTING_LANGUAGE));

        // GPR flags go from 0 to 1 as each startup step finishes.
        DiscSession.waitForGPR(2003, 1);               // the logo ended
        DiscSession.waitForPlaylist("FMLCards_eng");
        DiscSession.waitForGPR(2005, 1);               // assets loaded
        DiscSession.waitForPlaylist("Trailer_eng");
        assertEquals(1, DiscSession.gpr(2002));        // after the 8 s card
        // handed over: the 00000 disc and layout are loaded and the trailer's end plays the top menu
        DiscSession.waitForPlaylist("TopMenuIntro_eng");
        DiscSession.waitForMenu("tier1");

        LayoutManager layoutManager = DiscSession.xlet.getLayoutManager();
        // A pause and resume as the platform would do it. The resume must not rerun the startup
        // sequence.
        DiscSession.xlet.pauseXlet();
        DiscSession.xlet.startXlet();
        // a second startup would make new managers at once and go back to the language menu
        Thread.sleep(2000);
        // Same instance, so no new managers were made.
        assertSame(layoutManager, DiscSession.xlet.getLayoutManager());
        assertEquals("TopMenuIntro_eng", DiscSession.currentPlaylist());
        assertEquals("tier1", DiscSession.currentMenu());
    }
}
