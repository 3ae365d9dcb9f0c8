package com.fenbenia.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenbenia.test.MenuViewer;
import com.fenbenia.ui.LayoutManager;
import com.fenbenia.ui.components.custom.FlashingIcon;
import com.fenbenia.ui.components.custom.FlashingMenu;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the menus of src/test/resources/viewer in MenuViewer, keys through its key listener
 * (needs a display, e.g. Xvfb).
 */
public class MenuNavigationTest
{
    private static MenuViewer viewer;
    private static LayoutManager layoutManager;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        // The viewer is given the directory that holds layout.xml.
        File layout = new File(MenuNavigationTest.class.getResource("/viewer/layout.xml").toURI());
        MenuViewer.main(new String[] { layout.getParent() });
        // the viewer is the key listener of its screen
        viewer = (MenuViewer) MenuViewer.simulator.getKeyListeners()[0];
        layoutManager = viewer.getLayoutManager();
    }

    private static void press(int key)
    {
        // Called directly on the test thread, not posted to the AWT queue.
        viewer.keyPressed(new KeyEvent(MenuViewer.simulator, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void keysMoveTheSelectionAndRunTheButtonsActions()
    {
        // the viewer shows tier1 itself
        Menu tier1 = layoutManager.getCurrentMenu();
        assertEquals("t1", tier1.getCurrSelect().getID());

        press(KeyEvent.VK_DOWN);
        assertEquals("t2", tier1.getCurrSelect().getID());

        // a frame draws the selected image for t2, the normal one for t1, and the icon
        BufferedImage buffer = viewer.getDrawingEngine().getBuffer();
        // Holding keyPressMonitor keeps key handling from changing the menus between the two
        // frames and the pixel reads.
        synchronized (layoutManager.keyPressMonitor)
        {
            layoutManager.paintScreen();
            // a frame clears what changed from the buffer once it is on screen; nothing changes
            // in a second frame, so the buffer keeps all of it
            layoutManager.paintScreen();
            // getRGB returns ARGB. The mask drops alpha, so only the colour is compared.
            assertEquals(0x00FF00, buffer.getRGB(110, 210) & 0xFFFFFF); // btn_S
            assertEquals(0xFF0000, buffer.getRGB(110, 110) & 0xFFFFFF); // btn_N
            assertEquals(0xFFFF00, buffer.getRGB(310, 310) & 0xFFFFFF); // mark
        }

        // t2 opens "sub", whose class attribute makes it a FlashingMenu
        press(KeyEvent.VK_ENTER);
        Menu sub = layoutManager.getCurrentMenu();
        assertEquals("sub", sub.getID());
        assertTrue(sub instanceof FlashingMenu);
        // a FlashingIcon with more w entries than its two states is still made
        assertTrue(sub.getIcon("flash") instanceof FlashingIcon);
        assertEquals("s1", sub.getCurrSelect().getID());

        // s1 goes back
        press(KeyEvent.VK_ENTER);
        assertSame(tier1, layoutManager.getCurrentMenu());
        assertTrue(tier1.isSelected());
        assertEquals("t2", tier1.getCurrSelect().getID());

        // the scenes menu opens on its first scene button, and the arrows move on from it
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_ENTER);
        Menu scenes = layoutManager.getCurrentMenu();
        assertEquals("scenes", scenes.getID());
        assertEquals("sc1", scenes.getCurrSelect().getID());
        press(KeyEvent.VK_RIGHT);
        assertEquals("sc2", scenes.getCurrSelect().getID());
        // Down from sc2 and Enter on the button below return to tier1.
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_ENTER);
        assertSame(tier1, layoutManager.getCurrentMenu());

        // keys reach a FlashingMenu with nothing selected, straight through the layout manager,
        // so that a failure is not swallowed as in the viewer's key listener
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_ENTER);
        assertEquals("info", layoutManager.getCurrentMenu().getID());
        // Exceptions from here reach the test, so a failure with no selection fails it.
        layoutManager.userEventReceived(KeyEvent.VK_RIGHT);
        layoutManager.userEventReceived(KeyEvent.VK_ENTER);
        assertEquals("info", layoutManager.getCurrentMenu().getID());
    }
}
