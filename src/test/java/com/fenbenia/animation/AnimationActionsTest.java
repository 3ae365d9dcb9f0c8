package com.fenbenia.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenbenia.DiscSession;
import com.fenbenia.ui.components.Icon;
import com.fenbenia.ui.components.Menu;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The animation actions fadeOut, slideMenu and menuFadeOut on the sample disc's menus: each
 * leaves its icons at the end alpha and position, and hands the key lock back. slideMenu runs
 * from tier1's Setup button; fadeOut and menuFadeOut, which the disc has no key for, run as a
 * button's script does, under the key lock. The methods run in name order in one session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnimationActionsTest
{
    @Test
    public void a_fadeOutEndsTransparent() throws Exception
    {
        // Only this test starts the session. The later ones rely on name order to find it where
        // this one left it.
        DiscSession.startAtTopMenu(null);
        Icon bg = DiscSession.xlet.getLayoutManager().getMenu("tier1").getIcon("t1_bg");
        assertEquals(1f, alpha(bg), 0f);

        // runs in the background: the render loop advances it
        runLocked("fadeOut,t1_bg");
        waitForAlpha(bg, 0f);
    }

    @Test
    public void b_slideMenuEndsInPlaceAndReturns() throws Exception
    {
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_scenes");
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("tier1", "t1_setup");
        // enter="updateMenu,setup;slideMenu,setup,up,100": each item slides up 100 px to its place
        DiscSession.press('\n');
        DiscSession.waitForMenu("setup");
        // the key holds the lock until its actions are done
        runLocked("");

        Menu setup = DiscSession.xlet.getLayoutManager().getMenu("setup");
        ArrayList items = new ArrayList(setup.getIcons());
        items.addAll(setup.getButtons());
        for (int i = 0; i < items.size(); i++)
        {
            Icon item = (Icon) items.get(i);
            // The drawn y equal to the laid-out y means the slide ended in place.
            assertEquals(item.getID(), item.getY(), drawnY(item));
            assertEquals(item.getID(), 1f, alpha(item), 0f);
        }

        // keys are taken again
        DiscSession.press(KeyEvent.VK_DOWN);
        DiscSession.waitForSelect("setup", "st_subs");
    }

    @Test
    public void c_menuFadeOutReturnsWithButtonsFadedAndIconsHeld() throws Exception
    {
        // non-animating icons get a 1 to 1 fade, which has to finish as well
        runLocked("menuFadeOut,setup,200");

        Menu setup = DiscSession.xlet.getLayoutManager().getMenu("setup");
        for (int i = 0; i < setup.getButtons().size(); i++)
        {
            Icon button = (Icon) setup.getButtons().get(i);
            assertEquals(button.getID(), 0f, alpha(button), 0f);
        }
        assertEquals(1f, alpha(setup.getIcon("st_bg")), 0f);

        // rendering and keys go on
        DiscSession.press(KeyEvent.VK_UP);
        DiscSession.waitForSelect("setup", "st_audio");
    }

    /**
     * Runs the actions under the key lock, as key handling does, and fails if they do not
     * return within 5 s.
     */
    private static void runLocked(final String actions) throws InterruptedException
    {
        // The actions run on another thread so a hang fails the join below instead of blocking the
        // test. It is a daemon thread so a hung one cannot keep the JVM alive.
        Thread t = new Thread()
        {
            public void run()
            {
                synchronized (DiscSession.xlet.getLayoutManager().keyPressMonitor)
                {
                    DiscSession.xlet.getActionManager().handleActions(actions);
                }
            }
        };
        t.setDaemon(true);
        t.start();
        t.join(5000);
        // A thread that is still alive may still hold the key lock, and later key presses would
        // then be dropped.
        assertFalse("\"" + actions + "\" did not return", t.isAlive());
    }

    private static void waitForAlpha(final Icon icon, final float value) throws InterruptedException
    {
        DiscSession.waitFor(icon.getID() + " at alpha " + value, 3000, new DiscSession.Condition()
        {
            public boolean met()
            {
                // The comparison is exact, so the fade must end on 0 itself.
                return alpha(icon) == value;
            }
        });
    }

    // Icon has no getters for its alpha and its drawn y

    private static float alpha(Icon icon)
    {
        return ((Float) field(icon, "alpha")).floatValue();
    }

    private static int drawnY(Icon icon)
    {
        return ((Integer) field(icon, "y")).intValue();
    }

    /**
     * These names must match Icon's private fields. Field.get boxes the primitive float and int,
     * which the casts above rely on.
     */
    private static Object field(Icon icon, String name)
    {
        try
        {
            Field f = Icon.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(icon);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }
}
