package com.fenbenia.ui.components;

import com.fenbenia.MenuXlet;
import com.fenbenia.animation.DrawingEngine;
import com.fenbenia.util.Debugging;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * The loading indicator: a row of grey squares with one white square running along it, drawn by
 * its own thread from the moment it is created until end(). While it is visible LayoutManager
 * draws no frames. It uses only the DrawingEngine, since the layout and its images may still be
 * loading.
 */
public class Preloader implements Runnable
{

    /**
     * Static, so one flag is shared by every Preloader. Volatile because other threads read it.
     */
    public static volatile boolean visible = false;

    /**
     * AREA is 8 × 40 = 320 by 40 pixels at (800, 520), centred on (960, 540).
     */
    private static final int SQUARES = 8;
    // the screen area used, in the middle of 1920x1080
    private static final Rectangle AREA = new Rectangle(800, 520, SQUARES * 40, 40);

    private MenuXlet menuXlet;
    private Thread thread;
    /**
     * Volatile so the drawing thread sees the write made by end().
     */
    private volatile boolean running = true;

    public Preloader(MenuXlet menuXlet)
    {
        this.menuXlet = menuXlet;
        visible = true;
        thread = new Thread(this);
        // A daemon thread does not keep the VM running.
        thread.setDaemon(true);
        thread.start();
    }

    public void run()
    {
        // frame % SQUARES cycles through 0..7. An interrupt only cuts a 60 ms sleep short; the
        // loop stops only when running is false.
        for (int frame = 0; running; frame++)
        {
            paint(frame % SQUARES);
            try
            {
                Thread.sleep(60);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Stops the animation, waits for its thread, and clears the area in the buffer and on the
     * screen. Calling it again only clears the area again.
     */
    public void end()
    {
        running = false;
        try
        {
            // Waiting here means the thread's last frame cannot be drawn over the clear. On a
            // second call the thread has ended and join returns at once.
            thread.join();
        }
        catch (InterruptedException e)
        {
        }
        paint(-1);
        visible = false;
    }

    /**
     * Draws the row with square lit highlighted, or only clears the area when lit is -1, and
     * copies the area to the screen.
     */
    private void paint(int lit)
    {
        DrawingEngine de = menuXlet.getDrawingEngine();
        // Without a DrawingEngine, nothing is drawn this frame.
        if (de == null)
        {
            return;
        }
        try
        {
            de.clearBuffer(AREA);
            for (int i = 0; lit >= 0 && i < SQUARES; i++)
            {
                // Each 40 px cell holds a 24 px square with an 8 px margin. Example: square 2
                // starts at x 888.
                de.fillBuffer(AREA.x + i * 40 + 8, AREA.y + 8, 24, 24, (i == lit) ? Color.white : Color.gray);
            }
            // Copied straight to the screen, since no frames are drawn meanwhile.
            de.paintScreenRect(AREA);
        }
        catch (Exception e)
        {
            // Only logged, so the animation keeps running.
            Debugging.dmsg("Preloader.paint(): " + e);
        }
    }
}
