package com.fenbenia.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HSceneTemplate;
import org.havi.ui.HScreenDimension;
import org.havi.ui.HScreenPoint;

public class SceneUtils {

	public static Color transparent = new Color(0,0,0,0);
	
	/**
	 * 41 ms is roughly 24 frames per second.
	 */
	private static final long fMinimumMillis = 41;
	public static long fStartMillis = 0;
	public static long fEndMillis = 0;
	private static long fIntervalMillis = 0;
	private static long fCumIntervals = 0;
	private static int fIntCounter = 0;
	
	/**
	 * Creates a full-screen scene
	 * @return HScene the scene
	 */
	public static HScene createScene()
	{
		HSceneFactory factory = HSceneFactory.getInstance();
		HSceneTemplate template = new HSceneTemplate();
		// preference 4: screen dimension, 8: screen location; priority 1: required
		template.setPreference(4,new HScreenDimension(1,1), 1);
		template.setPreference(8,new HScreenPoint(0,0), 1);
		HScene scene = factory.getBestScene(template);
		scene.setBounds(0,0,1920,1080);
		scene.setLayout(null);
		return scene;
	}

	/**
	 * Resize the scene into 16:9 parameters
	 * @param scene
	 */
	public static void resize16x9(HScene scene)
	{
		scene.setSize(1920,1080);
	}

	/**
	 * Resize the scene into 4:3 parameters
	 * @param scene
	 */
	public static void resize4x3(HScene scene)
	{
		scene.setSize(720,480);
	}
	

	/**
	 * Create a buffered image
	 * @param width
	 * @param height
	 * @return the buffered image
	 */
	public static BufferedImage createBufferedImage(int width, int height)
	{
		GraphicsEnvironment gfxEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gfxDevice = gfxEnvironment.getDefaultScreenDevice();
		GraphicsConfiguration gfxConfig = gfxDevice.getDefaultConfiguration();
		return gfxConfig.createCompatibleImage(width,height);
	}

	/**
	 * Create buffered graphics from an image
	 * @param image
	 * @return the Graphics2D
	 */	
	public static Graphics2D createBufferedGraphics(BufferedImage image)
	{
		Graphics2D g2d = image.createGraphics();
		// draw pixels as-is, replacing what is underneath
		g2d.setComposite(AlphaComposite.Src); 
		return g2d;
	}
	
	/**
	 * Clear the buffer
	 * @param image
	 */
	public static void clearBuffer(BufferedImage image)
	{
		clearBuffer(image, new Rectangle(0,0,image.getWidth(),image.getHeight()));
	}

	public static void clearBuffer(BufferedImage image, Rectangle r)
	{
		// the Graphics used for the fill is not handed on, so it is disposed of here
		clearBuffer(image, r.x, r.y, r.width, r.height).dispose();
	}
	
	public static Graphics2D clearBuffer(BufferedImage image, int x, int y, int width, int height)
	{
		Graphics2D graphics = (Graphics2D)(image.getGraphics());
		// Src replaces pixels, so filling with a transparent colour actually clears them instead
		// of drawing nothing.
		graphics.setComposite(AlphaComposite.Src);
		graphics.setColor(transparent);
		graphics.fillRect(x,y,width,height);
		// Switching back to SrcOver means later drawing on the returned Graphics blends normally.
		graphics.setComposite(AlphaComposite.SrcOver);
		return graphics;
	}

	public static void startFrame()
	{
		fStartMillis = System.currentTimeMillis();
	}

	public static long endFrame()
	{
		return endFrame(fMinimumMillis);
	}
		
	/**
	 * minimumMillis is unused; the value returned is the running mean of every frame timed so far.
	 */
	public static long endFrame(long minimumMillis)
	{
		long elapsedMillis;
		fEndMillis = System.currentTimeMillis();
		elapsedMillis = fEndMillis - fStartMillis;

		fCumIntervals += elapsedMillis;
		fIntCounter++;
		// Mean over all frames: e.g. frames of 40 and 50 ms give 90 / 2 = 45.
		fIntervalMillis = fCumIntervals/fIntCounter; 
		
		Debugging.dmsg("fIntervalMillis: "+fIntervalMillis);
		
		return fIntervalMillis;
	}
	
	/**
	 * Get the average frame interval
	 * @return the average milliseconds per frame measured so far
	 */
	public static long getCurrentSpeed()
	{
		return fIntervalMillis;
	}
	
	public static long getMinimumSpeed()
	{
		return fMinimumMillis;
	}
}
