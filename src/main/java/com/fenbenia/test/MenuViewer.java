/*
 * Runs the menu framework in a desktop AWT frame rather than on a player. Loading the class builds
 * the single instance, and its constructor opens a frame around the simulator container. main then
 * sets the file root and calls begin, which builds the managers, loads the layout and runs the
 * "showMenu,tier1" actions. Key presses on the container go to the layout manager as raw key
 * codes.
 */
package com.fenbenia.test;

import com.fenbenia.MenuXlet;
import com.fenbenia.animation.AnimationManager;
import com.fenbenia.animation.DrawingEngine;
import com.fenbenia.media.VideoPlayer;
import com.fenbenia.ui.ActionManager;
import com.fenbenia.ui.LayoutManager;
import com.fenbenia.ui.components.Preloader;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.PersistentSettings;
import com.fenbenia.util.ResourceManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MenuViewer extends MenuXlet implements KeyListener
{

    /**
     * Built when the class loads, so loading MenuViewer already opens the viewer frame that main
     * then begins.
     */
    private static MenuViewer instance = new MenuViewer();
    public static String menu = "";

    /**
     * The constructor assigns this during class loading; because the declaration has no
     * initializer, later static initialization leaves the value in place.
     */
    public static Container simulator;

    // 1080p 
    private Dimension deviceConfig = new Dimension(1920, 1080);

    /**
     * Must be non-zero; a value of 2 would give a 960 by 540 frame. It is declared above the size
     * fields because instance initializers run in source order.
     */
    private int scaleDivisor = 1;

    private int screenWidth = deviceConfig.width / scaleDivisor;
    private int screenHeight = deviceConfig.height / scaleDivisor;

    // The folder that holds layout.xml, disc.xml, the mosaics and coordinate files; main takes it
    // from its first argument.
    private String fileRoot = "X:\\HD\\PROJECTS\\SAMPLE_TITLE\\Basic_Template\\01.00.0000\\Output\\MUX\\BDROM\\DB\\BDMV\\JAR\\00000\\";

    /**
     * The frame is shown while the class is still loading, before main has set the file root, and
     * closing it ends the JVM.
     */
    public MenuViewer()
    {
        simulator = new Container();
        simulator.addKeyListener(this);
        Frame frame = new Frame("Menu Viewer");
        frame.add(simulator);
        frame.setSize(screenWidth, screenHeight);
        frame.setVisible(true);
        frame.setResizable(true);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                System.exit(0);
            }
        });
    }

    public void begin()
    {
        Debugging.setPlaybackEnv(Debugging.MENUVIEWER);
        ResourceManager.setFileRoot(fileRoot);
        Debugging.dmsg("fileroot: " + ResourceManager.getFileRoot());

        PersistentSettings.Initialise("", "");

        resourceManager = new ResourceManager();
        drawingEngine = new DrawingEngine();
        Preloader preloader = new Preloader(this);
        videoPlayer = new VideoPlayer();
        videoPlayer.init(this);
        actionManager = new ActionManager();
        actionManager.init(this);

        try
        {
            // init starts the render thread at once; that thread checks for a null animation
            // manager, so it skips animation until one is assigned below.
            layoutManager = new LayoutManager();
            layoutManager.init(this);
            layoutManager.load();
            animationManager = new AnimationManager(this);
            preloader.end();
            actionManager.handleActions("showMenu,tier1");

        }
        catch (Exception e)
        {
            // A failure in loading the layout or in the first actions is only logged, and the
            // frame stays open.
            Debugging.dmsg("could not create: " + LayoutManager.class.getName() + ": " + e);
        }
    }

    public static void main(String args[])
    {
        MenuViewer viewer = instance;
        if (args.length > 0)
        {
            // Paths are concatenated to the root, so it must end with a separator.
            viewer.fileRoot = args[0].endsWith("/") ? args[0] : args[0] + "/";
        }
        // Must run after the file root is set, because begin passes fileRoot to ResourceManager.
        viewer.begin();
    }

    // invisible
    public void paint(Graphics g)
    {
    }

    public void update(Graphics g)
    {
    }

    public void keyPressed(KeyEvent event)
    {
        try
        {
            // The int overload is called directly, so desktop keys skip the one-event-at-a-time
            // gate of the UserEvent path; a key that arrives before begin has created the layout
            // manager ends in the catch.
            layoutManager.userEventReceived(event.getKeyCode());
        }
        catch (Exception ex)
        {
            Debugging.dmsg("MenuViewer.keyPressed(): " + ex);
        }
    }

    public void keyReleased(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
    }
}
