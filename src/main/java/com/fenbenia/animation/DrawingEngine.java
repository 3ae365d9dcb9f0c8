/*
 * Keeps an off-screen 1920x1080 image that callers draw into, and copies it to a component
 * attached either to the simulator container or to a new HScene, depending on the playback
 * environment. Callers mark changed areas with addToDrawRect, and paintScreen copies the union of
 * the current and previous marked areas to the screen, then clears the current area in the buffer.
 * Each frame therefore has to redraw everything inside its marked area. paintFullScreen and
 * paintScreenRect copy fixed areas without touching the marked-area state. With debug display on,
 * a translucent 640x540 panel of debug messages is drawn into the buffer's top-left corner before
 * copying.
 */
package com.fenbenia.animation;

import com.fenbenia.test.MenuViewer;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.SceneUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.havi.ui.HScene;

public class DrawingEngine extends Component {

	private HScene scene = null;
	
	private BufferedImage buffer = null;
	
	private Rectangle dRect = null;
	private Rectangle savedRect = null;
	
	private static final Color debugBackgroundColor = new Color(0, 0, 255, 128);
	
	/**
	 * Sizes itself to the host container, but the buffer is always 1920x1080 whatever that size
	 * is; buffer and screen are cleared before the constructor returns.
	 */
	public DrawingEngine() {
		// playback environment 1 draws into the local simulator
		if (Debugging.getPlaybackEnv() == Debugging.MENUVIEWER) {
			Container simulator = MenuViewer.simulator;
			simulator.setVisible(false);
			this.setSize(simulator.getSize());
			simulator.add(this);
			this.validate();
			simulator.setVisible(true);
			simulator.requestFocus();
		} else {
			scene =  SceneUtils.createScene();
			scene.setVisible(false);
			this.setSize(scene.getSize());
			scene.add(this);
			this.validate();
			
			scene.setVisible(true);
			scene.requestFocus();
		}
				
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gs.getDefaultConfiguration();
        buffer = gc.createCompatibleImage(1920, 1080);
		
        // clear the screen
		clearBuffer();
        paintFullScreen();
	}
	
	public BufferedImage getBuffer() {
		return buffer;
	}
	
	public void fillBuffer(int x, int y, int w, int h, Color c) {
		Graphics2D bg = ((Graphics2D)getBuffer().getGraphics());
		
		// SrcOver blends c over existing pixels by its alpha, unlike blackoutBuffer, which
		// replaces them.
		bg.setComposite(AlphaComposite.SrcOver);
		bg.setColor(c);
		bg.fillRect(x, y, w, h);
		
		bg.dispose();
	}
	
	/**
	 * A null rectangle is ignored. Example of the clamp: (1900, -10, 50, 30) becomes (1900, 0, 20,
	 * 30), because the width is cut to 1920 - 1900 while the height is only capped at 1080 - 0.
	 */
	public void addToDrawRect(Rectangle r) {
		if (r != null) {
			if (dRect == null)
				dRect = r;
			else
				dRect.add(r);
			
			// do not allow the dRect to go outside the screen bounds
			int sX = Math.max(0, dRect.x);
			int sY = Math.max(0, dRect.y);
			int sW = Math.max(0, Math.min(1920 - sX, dRect.width));
			int sH = Math.max(0, Math.min(1080 - sY, dRect.height));
			
			dRect.setBounds(sX, sY, sW, sH);
		}
	}
	
	public void clearSavedRect() {
		savedRect = null;
	}
	
	public void paintScreen() {
		// With debug display on, the debug panel area is added to the marked area on every frame;
		// both sides of & are always evaluated.
		if (Debugging.isOn() & Debugging.displayOnPlayer())
			addToDrawRect(new Rectangle(0, 0, 640, 540));
		
		try {
			Graphics2D g2 = (Graphics2D)this.getGraphics();
			// getGraphics is null while the component is not displayable; nothing is painted then,
			// yet dRect is still reset below.
			if (g2 != null && getBuffer() != null) {
				if (savedRect == null)
					savedRect = dRect;
				else if (dRect != null) {
					// If the new area covers the saved one, it replaces it; otherwise the saved
					// area grows to the union, so the last frame's cleared area is copied too.
					// Example: saved (100,100,50,50) plus new (120,100,50,50) gives
					// (100,100,70,50).
					if (dRect.contains(savedRect))
						savedRect = dRect;
					else
						savedRect.add(dRect);
				}
				
				if (savedRect != null) {		
					g2.setClip(savedRect);
					g2.setComposite(AlphaComposite.Src);
					
					if (Debugging.isOn() & Debugging.displayOnPlayer()) {
						drawDebug();
						// The whole buffer is drawn here, but the clip still limits output to
						// savedRect.
						g2.drawImage(getBuffer(), 0, 0, null);
					} else {
						g2.drawImage(
						  getBuffer(),
						  savedRect.x, savedRect.y, savedRect.x + savedRect.width,
						  savedRect.y + savedRect.height, savedRect.x, savedRect.y,
						  savedRect.x + savedRect.width, savedRect.y + savedRect.height,
						  null
					    );
					}
					Toolkit.getDefaultToolkit().sync();
					
					// Only the current area is cleared and then remembered, so the next call
					// repaints it even if nothing new is drawn there.
					if (dRect != null) {						
						Graphics2D bg = ((Graphics2D)getBuffer().getGraphics());
						bg.setClip(dRect);
	
						bg.setComposite(AlphaComposite.Clear);
						bg.fillRect(dRect.x, dRect.y, dRect.width, dRect.height);
						Toolkit.getDefaultToolkit().sync();
						bg.dispose();
						
						savedRect = dRect;
					}
				}
			}
			
			if (g2 != null)
				g2.dispose();
		} catch (Exception e) {
			Debugging.dmsg("DrawingEngine.paintScreen(): " + e);
		}
		
		// Reset on every call, including after an exception, so each frame starts with no marked
		// area.
		dRect = null;
	}
	
	public void paintFullScreen(int x, int y, int w, int h) {
		if (Debugging.isOn() & Debugging.displayOnPlayer())
			drawDebug();
		
		paintScreenRect(x, y, w, h);
	}
	
	public void paintFullScreen() {
		paintFullScreen(0, 0, 1920, 1080);
	}
	
	public void paintScreenRect(int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D)this.getGraphics();		
		
		g2.setComposite(AlphaComposite.Src);
		g2.drawImage(
		  getBuffer(), x, y, x + w, y + h,
		  x, y, x + w, y + h, null	
		);
		Toolkit.getDefaultToolkit().sync();
		g2.dispose();
	}
	
	public void paintScreenRect(Rectangle r) {
		paintScreenRect(r.x, r.y, r.width, r.height);
	}
	
	public void blackoutBuffer(int x, int y, int w, int h) {
		Graphics2D bg = ((Graphics2D)getBuffer().getGraphics());
		
		bg.setComposite(AlphaComposite.Src);
		bg.setColor(Color.black);
		bg.fillRect(x, y, w, h);
		
		bg.dispose();		
	}
	
	public void blackoutBuffer() {
		blackoutBuffer(0, 0, 1920, 1080);
	}
	
	public void clearBuffer(int x, int y, int w, int h) {
		Graphics2D bg = ((Graphics2D)getBuffer().getGraphics());
		bg.setComposite(AlphaComposite.Clear);
		
		bg.fillRect(x, y, w, h);
		bg.dispose();
	}
	
	public void clearBuffer(Rectangle r) {
		clearBuffer(r.x, r.y, r.width, r.height);
	}
	
	public void clearBuffer() {
		clearBuffer(0, 0, 1920, 1080);
	}
	
	public void clearScreen(int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D)getGraphics();
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(x, y, w, h);
		
		if (Debugging.isOn() & Debugging.displayOnPlayer()) {
			drawDebug();
			g2.drawImage(buffer, 0, 0, null);
		}
		
		g2.dispose();
	}
	
	/**
	 * Lines go 25 px apart from baseline 25, so 21 messages fit inside the 540 px panel.
	 */
	private void drawDebug() {
		ArrayList toWriteArr = Debugging.getDebugMessages();
		Graphics2D buffG = (Graphics2D)getBuffer().getGraphics();
		
		buffG.setColor(debugBackgroundColor);
		buffG.fillRect(0, 0, 640, 540);
		buffG.setColor(Color.white);
		
		buffG.setFont(Debugging.getFont());
		
		for (int i = 0; i < toWriteArr.size(); i++) {
			buffG.drawString(toWriteArr.get(i).toString(), 50, i*25 + 25);
		}
		
		buffG.dispose();
	}
	
	/**
	 * Empty so AWT repaint requests draw nothing; the screen changes only through the explicit
	 * copy methods.
	 */
	public void paint(Graphics g) {}
	public void update(Graphics g){}
	
	/**
	 * Only a scene created by the constructor is disposed.
	 */
	public void destroy() {
		buffer.flush();
		// no scene exists when drawing into the simulator
		if (scene != null)
			scene.dispose();
	}
	
}
