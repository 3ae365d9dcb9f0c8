package com.fenbenia.util;

import java.util.Enumeration;

import org.bluray.application.AppAttributes;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.DiscManager;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;

public class BDProperties {
    
    /**
     * Ticks per second for presentation times, used to convert PSR values; for example 90000 ticks
     * is 2 seconds.
     */
    public static int clockBase=45000;
    
    /** 
     * Retrieve directory for file system (VFS).
     */    
    public static String getVFSRoot(){
        return System.getProperty("bluray.vfs.root");
    }
    
    /**
     * Retrieve binding unit root directory.
     * @return String binding unit root directory
     */
    public static String getBindingUnitRoot(){
        return  System.getProperty("bluray.bindingunit.root");       
    }
    
    /**
     * Retrieve base directory for persistent storage.
     * @return String directory for persistent storage
     */
    public static String getPersistentRoot(){
        return System.getProperty("dvb.persistent.root");       
    }
    
    /** 
     * Retrieve Disc ID of the current disc from the DiscManager.
     * @return disc ID
     */
    public static String getDiscID(){        
        // Throws if no disc is current, because getCurrentDisc() would return null.
        return DiscManager.getDiscManager().getCurrentDisc().getId();
    }
    
    /** 
     * Return the bluray.profile.1 system property.
     */    
    public static String isProfile1Supported(){
        return System.getProperty("bluray.profile.1");
    }
    
    /** 
     * Return the bluray.profile.2 system property.
     */    
    public static String isProfile2Supported(){
        return System.getProperty("bluray.profile.2");
    }
    
    /** 
     * Return true if Picture in Picture is supported.
     */    
    public static boolean isPiPSupported(){
        // Bits 16 to 19 of PSR 31 hold the profile; any nonzero value counts as PiP capable. For
        // example, 0x20000 gives 2.
        int profile=(RegisterAccess.getInstance().getPSR(31) & 0xF0000) >>> 16;//See spec. for details
        if (profile > 0) return true;
        return false;        
    }
    
    /**
     * Get primary audio stream id
     * @return primary audio stream id
     */
    public static int getPrimaryAudioStream(){
        return RegisterAccess.getInstance().getPSR(1);        
    }    
    
    /**
     * Get primary subtitle stream
     * @return primary subtitle stream
     */
    public static int getSubtitleStream(){
        // The low 12 bits are the stream number; the top bit is the enable flag read below.
        return RegisterAccess.getInstance().getPSR(2) & 0xFFF;//See spec. for details
    }
    
    /**
     * Get primary subtitle stream enabled/disabled
     * @return true if the subtitle stream is enabled
     */
    public static boolean getSubtitleStreamEnabled(){
        // The sign bit of the 32-bit register; testing != 0 rather than > 0 is needed because the
        // flag makes the int negative.
        return (RegisterAccess.getInstance().getPSR(2) & 0x80000000) != 0;//See spec. for details
    }
      
    /**
     * Return angle number
     * @return angle number
     */
    public static int getAngleNumber(){
        return RegisterAccess.getInstance().getPSR(3);        
    }
    
    public static int getTitleNumber(){
        return RegisterAccess.getInstance().getPSR(4);        
    }
    
    public static int getChapterNumber(){
        return RegisterAccess.getInstance().getPSR(5);        
    }
    
    public static int getPlaylistNumber(){
        return RegisterAccess.getInstance().getPSR(6);        
    }
    
    public static int getPlayItemNumber(){
        return RegisterAccess.getInstance().getPSR(7);        
    }
    
    public static int getPresentationTime(){
        return RegisterAccess.getInstance().getPSR(8);        
    }
    
    public static int getAudioCapability(){
        return RegisterAccess.getInstance().getPSR(15);        
    }
    
    /**
     * @return audio language
     */
    public static int getAudioLanguage(){
        return RegisterAccess.getInstance().getPSR(16);        
    }
    
    /**
     * @return subtitle language
     */
    public static int getSubtitleLanguage(){
        return RegisterAccess.getInstance().getPSR(17);        
    }
    
    public static int getPlayerRegion(){
        return RegisterAccess.getInstance().getPSR(20) & 0xFF;//See spec. for details
    }
    
    public static int getPlayerParentalSetting(){
        return RegisterAccess.getInstance().getPSR(13) & 0xFF;//See spec. for details
    }
    
    public static int getMenuLanguage(){
        return RegisterAccess.getInstance().getPSR(18);        
    }

    public static int getVideoCapability(){
        return RegisterAccess.getInstance().getPSR(29);        
    }
    
    public static int getTextCapability(){
        return RegisterAccess.getInstance().getPSR(30);        
    }
    
    public static String getCurrentJARName(){
        Enumeration e;
        try {
            AppsDatabase db = AppsDatabase.getAppsDatabase();
            // Any failure from the applications database yields the placeholder "00000".
            e = db.getAppAttributes(new CurrentServiceFilter());
        } catch (Exception ex) {
            return "00000";
        }
        String s="00000";
        if (e != null) {
          // Each matching entry overwrites s, so the last application's base location is returned.
          // A missing property gives null.
          while(e.hasMoreElements()) {
            AppAttributes info = (AppAttributes) e.nextElement();
            s=(String) info.getProperty("dvb.j.location.base"); 
          }
        }
        return s;
    }     
}
