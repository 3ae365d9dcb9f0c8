package com.fenbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbenia.DiscSession;
import com.fenbenia.ui.components.Menu;

import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * Audio and subtitles of the language-managed Feature (LanguageManager): setAudio and
 * setSubtitle in the pop-up's setup menus set PSR 1 and PSR 2 through the player's controls,
 * and an audio stream chosen with the player's audio key is picked up by the pop-up's
 * checkSurfing, which moves the audio menu's indicator. With commentary on and the subtitles
 * surfed, the next start of Feature sets the commentary audio again.
 */
public class AudioSubtitleTest
{
    @Test
    public void menusSetTheStreamsAndSurfingMovesTheIndicator() throws Exception
    {
        // Playlist 100 gets three audio streams and two subtitle streams, so the player's A and S
        // keys wrap after stream 3 and stream 2.
        DiscSession.startAtTopMenu(new String[] { "bdplayer.duration.100=60", "bdplayer.audioStreams.100=3",
            "bdplayer.subtitleStreams.100=2" });
        Menu audio = DiscSession.xlet.getLayoutManager().getMenu("audio");
        DiscSession.press('\n');                       // tier1 Play: the disc tracker plays Feature
        DiscSession.waitForPlaylist("Feature");
        DiscSession.waitForStartHandled();             // the pop-up key is ignored until then
        assertEquals(1, DiscSession.psr(1));           // the default mapping: aud_eng, sub_off

        pressForMenu('M', "popup");
        DiscSession.press(KeyEvent.VK_RIGHT);
        DiscSession.waitForSelect("popup", "pp_setup");
        pressForMenu('\n', "setup");
        pressForMenu('\n', "audio");                   // updateMenu,audio,$audio$: the indicated aud_eng
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("audio", "aud_fra");
        pressForMenu('\n', "setup");                   // setAudio;updateMenu
        assertEquals(2, DiscSession.psr(1));
        assertTrue(audio.getButton("aud_fra").isIndicated());

        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("setup", "st_subs");
        pressForMenu('\n', "subtitle");                // the indicated sub_off
        DiscSession.press(KeyEvent.VK_UP);
        DiscSession.waitForSelect("subtitle", "sub_fra");
        pressForMenu('\n', "setup");                   // setSubtitle;updateMenu
        // Bit 31 is set while subtitles are shown, and the stream number sits in bits 0-11:
        // 0x80000000 | 2.
        assertEquals(0x80000002, DiscSession.psr(2));  // stream 2, shown

        pressForMenu('M', null);                       // onPopUpOff: hideMenu
        DiscSession.press('A');                        // stream 3, the commentary
        DiscSession.press('A');                        // stream 1, English
        // From stream 2 with three streams, A gives 2 % 3 + 1 = 3, then 3 % 3 + 1 = 1.
        assertEquals(1, DiscSession.psr(1));
        // With the pop-up hidden, the indicator stays on aud_fra; only checkSurfing on the next
        // pop-up moves it.
        assertTrue(audio.getButton("aud_fra").isIndicated());

        pressForMenu('M', "popup");                    // checkSurfing;showMenu,popup
        assertEquals("aud_eng", LanguageManager.getCurrentAudioSelectID());
        assertTrue(audio.getButton("aud_eng").isIndicated());
        assertFalse(audio.getButton("aud_fra").isIndicated());

        DiscSession.press(KeyEvent.VK_RIGHT);
        DiscSession.waitForSelect("popup", "pp_setup");
        pressForMenu('\n', "setup");
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("setup", "st_subs");
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("setup", "st_comm");
        pressForMenu('\n', "commentary");             // comm_on
        pressForMenu('\n', "setup");                  // setCommentary,on,3;updateMenu
        assertEquals(3, DiscSession.psr(1));
        pressForMenu('M', null);
        // PSR 2 is 0x80000002 and stream 2 is the last, so S clears bit 31 and keeps the stream:
        // PSR 2 becomes 2.
        DiscSession.press('S');                        // subtitle stream 2 off
        pressForMenu('M', "popup");                    // checkSurfing: the subtitles were surfed
        pressForMenu('M', null);

        // the top menu's intro, not language-managed, has its default audio, then Feature again
        DiscSession.press('T');                        // Feature's onMenu: playTopMenu
        DiscSession.waitForPlaylist("TopMenuIntro_eng");
        DiscSession.waitForMenu("tier1");
        DiscSession.waitForStartHandled();
        assertEquals(1, DiscSession.psr(1));
        DiscSession.press('\n');                       // tier1 Play
        DiscSession.waitForPlaylist("Feature");
        DiscSession.waitForStartHandled();
        // With commentary on and subtitles surfed, Feature's start puts back stream 3, not the
        // default 1 seen for the intro.
        assertEquals(3, DiscSession.psr(1));
    }

    /**
     * Presses a key and waits for the menu (null: no menu) it leads to.
     */
    private static void pressForMenu(int key, final String menu) throws Exception
    {
        DiscSession.press(key);
        DiscSession.waitFor("menu " + menu, 5000, new DiscSession.Condition()
        {
            public boolean met()
            {
                // A null menu means the pop-up is hidden and no menu is current at all.
                return menu == null ? DiscSession.currentMenu() == null : menu.equals(DiscSession.currentMenu());
            }
        });
        DiscSession.waitForKeyHandled();
    }
}
