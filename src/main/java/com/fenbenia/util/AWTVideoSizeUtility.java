package com.fenbenia.util;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.Player;
import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;

/**
 * This class provides utility methods for resizing the video.  The javax.tv.media.AWTVideoSizeControl is used so that size can 
 * be set.
 */
public class AWTVideoSizeUtility {

    static Class backgroundVideoPresentationControlClass;
    static Class awtVideoSizeControlClass;
  
    /**
     * 
     * @param player
     * @return Dimension the dimensions of the Video, or (-1,-1) if it can't be queried
     */
    public static Dimension getVideoDimension(Player player){
        // Returns null when the player has no such control; the call below then throws and is
        // caught, giving (-1,-1).
        BackgroundVideoPresentationControl bvp = getVideoPresentationControl(player);
        try{
            return bvp.getVideoSize();
        } catch (Throwable t)
            {return new Dimension(-1,-1);}
    }
  
    /**
     * Scales the full source video into the given area.
     * @param player
     * @param x Left offset of video
     * @param y Top offset of video
     * @param width Configured picture Width
     * @param height Configured picture Height
     */
    public static void setVideoDimension(Player player, int x, int y, int width, int height){
        
        AWTVideoSizeControl avs = getAWTVideoSizeControl(player);
        
        // Any failure, including a missing control or a rejected size, is swallowed and the video
        // keeps its previous size.
        try {
            // The whole source frame becomes the source rectangle, so the full picture is scaled
            // into (x, y, width, height) rather than cropped.
            Dimension dimension = avs.getSourceVideoSize();
            Rectangle source = new Rectangle(0,0,dimension.width,dimension.height);
            Rectangle dest = new Rectangle(x,y,width,height);
            avs.setSize(new AWTVideoSize(source, dest));
        } catch (Throwable t) {
        }
    }
  
    /**
     * Resets the background video transformation to unscaled, positioned at the origin.
     * @param player
     */
    public static void setSDVideoDimension(Player player){
        
        BackgroundVideoPresentationControl bvp = getVideoPresentationControl(player);
        HScreenPoint p = new HScreenPoint(0,0);
        float f = 1f;
        // A null clip region with scale 1 at point (0,0) means the whole video, unscaled, at the
        // top-left corner. Unlike the other methods, a missing control throws here.
        bvp.setVideoTransformation(new VideoTransformation(null, f,f,p));
    }
  
    //============== UTILITY FUNCTIONS

    // for all calls to getControl(), cache the Class object and its name
    // for Class.forName()

    // BackgroundVideoPresentationControl

    private static BackgroundVideoPresentationControl getVideoPresentationControl(Player player){
        // The Class object is looked up once and cached in a static field; concurrent first calls
        // may both look it up, which is harmless.
        Class c = backgroundVideoPresentationControlClass;
        if (c == null)
        c = backgroundVideoPresentationControlClass =
            classForName("org.dvb.media.BackgroundVideoPresentationControl");
        
        // getControl() takes the fully qualified interface name, so the name comes from the loaded
        // Class rather than a literal.
        String className = c.getName();
        return (BackgroundVideoPresentationControl) player.getControl(className);
    }
  
  
  //AWTVideoSizeControl 
  private static AWTVideoSizeControl getAWTVideoSizeControl(Player player){
    Class c = awtVideoSizeControlClass;
    if (c == null)
      c = awtVideoSizeControlClass =
          classForName("javax.tv.media.AWTVideoSizeControl");

    String className = c.getName();
    return (AWTVideoSizeControl) player.getControl(className);
  }
  
  /**
   * A missing class becomes a NoClassDefFoundError, an Error, so callers that catch only Exception
   * do not catch it.
   */
  static Class classForName(String cs) {
    try {
        return Class.forName(cs);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
