// Part of the stand-in Blu-ray player (stubs/): the screen window, which is also the remote.
package bdstub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A shown window with a 1920x1080 screen that holds the scenes. Every key pressed in the window
 * goes to BDPlayer.press; closing it destroys the running xlets and ends the JVM.
 */
public class Screen
{
    private static Frame frame;
    private static Panel screen;

    static void open()
    {
        frame = new Frame("BD player");
        screen = new Panel(null);
        screen.setBackground(Color.black);
        screen.setPreferredSize(new Dimension(1920, 1080));
        frame.add(screen);
        frame.setResizable(false);
        frame.pack();
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                new Thread("power-off")
                {
                    public void run()
                    {
                        Xlets.destroyAll();
                        System.exit(0);
                    }
                }.start();
            }
        });
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher()
        {
            public boolean dispatchKeyEvent(KeyEvent e)
            {
                if (e.getID() == KeyEvent.KEY_PRESSED)
                {
                    BDPlayer.press(e.getKeyCode());
                }
                return false;
            }
        });
        frame.setVisible(true);
    }

    /**
     * Puts a scene on the screen, in front of the ones already there.
     */
    public static void add(Component scene)
    {
        screen.add(scene, 0);
        screen.validate();
    }
}
