package com.fenbenia.util;

import static org.junit.Assert.assertFalse;

import com.fenbenia.DiscSession;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.media.Player;

import org.junit.Test;

/**
 * Menu sounds: updateSelect starts the select sound (bd://SOUND:00), updateMenu the activate
 * sound (bd://SOUND:01), the playChime action the chime (bd://SOUND:02), read from the players
 * that SoundManager holds. A sound lasts half a second in the stand-in player, and one that ran
 * to its end plays again only from a rewind.
 */
public class MenuSoundsTest
{
    @Test
    public void selectAndActivateSoundsStartOnTheirKeys() throws Exception
    {
        DiscSession.startAtTopMenu(null);
        final Player select = player("select");
        final Player activate = player("activate");
        waitForStarted("no sound playing", select, false);
        waitForStarted("no sound playing", activate, false);

        // tier1 Play: down="updateSelect,t1_scenes"
        DiscSession.press(KeyEvent.VK_DOWN);
        waitForStarted("select sound", select, true);
        assertFalse(activate.getState() == Player.Started);

        // t1_scenes: enter="updateMenu,scenes"
        waitForStarted("select sound over", select, false);
        DiscSession.press('\n');
        waitForStarted("activate sound", activate, true);
        assertFalse(select.getState() == Player.Started);
        DiscSession.waitForMenu("scenes");

        // sounds that ran to their end play again from their start
        waitForStarted("select sound over", select, false);
        DiscSession.waitForKeyHandled();
        DiscSession.press(KeyEvent.VK_RIGHT);          // scenes sc1: right="updateSelect,sc2"
        waitForReplay("select sound again", select);
        Player chime = player("chime");
        DiscSession.xlet.getActionManager().handleActions("playChime");
        waitForStarted("chime", chime, true);
        waitForStarted("chime over", chime, false);
        DiscSession.xlet.getActionManager().handleActions("playChime");
        waitForReplay("chime again", chime);
    }

    /**
     * Reads SoundManager's private static player of that name by reflection.
     */
    private static Player player(String name) throws Exception
    {
        Field f = SoundManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Player) f.get(null);
    }

    private static void waitForReplay(String what, final Player p) throws InterruptedException
    {
        DiscSession.waitFor(what, 3000, new DiscSession.Condition()
        {
            public boolean met()
            {
                // The sound is started with its media time under half a second, its full length:
                // it restarted from 0, since one started at its end ends at once.
                return p.getState() == Player.Started && p.getMediaNanoseconds() < 500000000L;
            }
        });
    }

    private static void waitForStarted(String what, final Player p, final boolean started) throws InterruptedException
    {
        DiscSession.waitFor(what, 3000, new DiscSession.Condition()
        {
            public boolean met()
            {
                return (p.getState() == Player.Started) == started;
            }
        });
    }
}
