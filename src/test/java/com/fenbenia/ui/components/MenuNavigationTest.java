package com.fenbenia.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenbenia.test.MenuViewer;
import com.fenbenia.ui.LayoutManager;
import com.fenbenia.ui.components.custom.FlashingMenu;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the menus of src/test/resources/viewer through MenuViewer (needs a display, e.g. Xvfb).
 */
public class MenuNavigationTest
{
    private static MenuViewer viewer;
    private static LayoutManager layoutManager;

    @BeforeClass
    public static void beginViewer() throws Exception
    {
        File layout = new File(MenuNavigationTest.class.getResource("/viewer/layout.xml").toURI());
        viewer = new MenuViewer();
        Field fileRoot = MenuViewer.class.getDeclaredField("fileRoot");
        fileRoot.setAccessible(true);
        fileRoot.set(viewer, layout.getParent() + File.separator);
        viewer.begin();
        layoutManager = viewer.getLayoutManager();
    }

    private static void handleActions(String actions)
    {
        synchronized (layoutManager.keyPressMonitor)
        {
            viewer.getActionManager().handleActions(actions);
        }
    }

    @Test
    public void arrowMovesTheSelectionAndEnterRunsTheButtonsAction()
    {
        handleActions("showMenu,tier1");
        Menu tier1 = layoutManager.getCurrentMenu();
        assertEquals("t1", tier1.getCurrSelect().getID());

        layoutManager.userEventReceived(KeyEvent.VK_DOWN);
        assertEquals("t2", tier1.getCurrSelect().getID());

        // t2 opens "sub", whose class attribute makes it a FlashingMenu
        layoutManager.userEventReceived(KeyEvent.VK_ENTER);
        Menu sub = layoutManager.getCurrentMenu();
        assertEquals("sub", sub.getID());
        assertTrue(sub instanceof FlashingMenu);
        assertEquals("s1", sub.getCurrSelect().getID());

        // s1 goes back
        layoutManager.userEventReceived(KeyEvent.VK_ENTER);
        assertSame(tier1, layoutManager.getCurrentMenu());
        assertTrue(tier1.isSelected());
        assertEquals("t2", tier1.getCurrSelect().getID());
    }

    @Test
    public void aFrameDrawsTheSelectedButtonsImage()
    {
        handleActions("showMenu,pics,p2");
        BufferedImage buffer = viewer.getDrawingEngine().getBuffer();
        synchronized (layoutManager.keyPressMonitor)
        {
            layoutManager.paintScreen();
            // nothing changes in a second frame, so the buffer keeps all of it
            layoutManager.paintScreen();
            assertEquals(0x00FF00, buffer.getRGB(710, 610) & 0xFFFFFF); // p2, btn_S
            assertEquals(0xFF0000, buffer.getRGB(610, 610) & 0xFFFFFF); // p1, btn_N
            assertEquals(0xFFFF00, buffer.getRGB(810, 610) & 0xFFFFFF); // icon, mark
        }
    }
}
