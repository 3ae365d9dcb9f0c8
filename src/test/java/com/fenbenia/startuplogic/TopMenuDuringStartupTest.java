package com.fenbenia.startuplogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbenia.DiscSession;
import com.fenbenia.ui.components.Preloader;

import org.junit.Test;

/**
 * Top Menu pressed during the logo, before the assets are in: the loading card with the
 * preloader, then TopMenuIntro_<lang> and the top menu once the assets are loaded.
 */
public class TopMenuDuringStartupTest
{
    @Test
    public void loadingCardUntilTheAssetsAreInThenTheTopMenu() throws Exception
    {
        DiscSession.start(null, new String[] { "bdplayer.duration.10=5" });
        DiscSession.waitForMenu("LanguageMenu");
        DiscSession.press('\n');
        DiscSession.waitForPlaylist("Logo_eng");

        DiscSession.press('T');
        // Top Menu during startup sets GPR 2001 to 1.
        DiscSession.waitForGPR(2001, 1);
        DiscSession.waitForPlaylist("FMLCards_eng");
        // The chapter is the mark plus one.
        assertEquals(2, DiscSession.psr(5));           // the loading card is mark 1
        assertTrue(Preloader.visible);
        // GPR 2005 becomes 1 once the assets are loaded, so 0 means the card is still waiting.
        assertEquals(0, DiscSession.gpr(2005));

        DiscSession.waitForPlaylist("TopMenuIntro_eng");
        assertEquals(1, DiscSession.gpr(2005));
        // The top menu plays in title 0.
        assertEquals(0, DiscSession.psr(4));
        assertFalse(Preloader.visible);
        DiscSession.waitForMenu("tier1");
    }
}
