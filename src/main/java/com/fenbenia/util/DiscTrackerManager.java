/*
 * Keeps disc resume state (tracker state, playlist ID, time and play mark) in static fields and
 * persists it as one comma-separated key=value line in a per-disc file. init must run first: it
 * builds the file path, stores the MenuXlet that the guarded setters query, and reads the file. It
 * then remaps a saved state, turning "off" into "initial" and "playback" into "resumeable", and
 * copies the playlist ID into PersistentSettings. The time and play-mark setters also write their
 * values into PersistentSettings. saveDiscTrackerFile writes the current fields back.
 */
package com.fenbenia.util;

import com.fenbenia.MenuXlet;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Implements BD-Java Disk Tracker
 * Stores to and reads from persistent storage
 */
public class DiscTrackerManager {
    
    /**
     * Compared case-insensitively, so a file value such as "Playback" is still recognised by init.
     */
    private static String trackerState = "initial";//initial,resumeable,playback,off
    private static String trackerPlaylistID = null;
    private static long  trackerTime = 0L;
    //a playmark is stored as well
    private static int trackerPlayMark = 0;
    
    /**
     * Null until init runs; before then new File(filepath) throws, and the catch in each file
     * method logs it.
     */
    private static String filepath;
    private static MenuXlet menuXlet;
    
    /**
     * While true, setTrackerState, setTrackerTime and setTrackerPlayMark return without change;
     * setTrackerPlaylistID and setTrackerPlayMarkWithoutVailidation still apply.
     */
    public static boolean rejectFurtherInput = false;
    
    
    public static boolean featureAccesedOnce=false;//may be used in menus for fast check of this feature (that it was accesed at least once)
    

    public static void init(String org_id,String app_id,String disc_id, MenuXlet mx) {
        menuXlet=mx;
        // For example, org "1", app "2" and disc "ABC" give <persistent root>/1/2/ABC_dt.txt.
        filepath = BDProperties.getPersistentRoot() + File.separator + org_id+ File.separator + app_id + File.separator + disc_id + "_dt.txt";
        readDiscTrackerFile();
        // Runs before the "playback" check, so an "off" state becomes "initial" and is never
        // treated as resumable.
        if(trackerState.equalsIgnoreCase("off")){   
            setTrackerState("initial");
            setFeatureAccesedOnce(false);
            Debugging.dmsg("DiscTrackerManager.init(): OFF DISCTRACKER");
        }        
        // A saved "playback" state becomes "resumeable", and its playlist ID is stored as the
        // resume playlist.
        if(trackerState.equalsIgnoreCase("playback")){//tracker= "Playback"  at xlet start.
            setTrackerState("resumeable");
            com.fenbenia.util.PersistentSettings.setString(PersistentSettings.SETTING_RESUMEPLAYLIST, trackerPlaylistID);
            setFeatureAccesedOnce(true);
            Debugging.dmsg("DiscTrackerManager.init(): ON DISCTRACKER");
        }else if(trackerState.equalsIgnoreCase("resumeable")){
            setFeatureAccesedOnce(true);
        }       
    }
    public static void saveDiscTrackerFile() {
        try {
            File f=new File(filepath);
            if(f.exists()){
                // The old file is removed before the new contents are written.
                f.delete();
            }
            // Builds a line such as
            // trackerState=playback,trackerPlaylistID=00001,trackerTime=12345,trackerPlayMark=3; a
            // null ID is written as the text "null".
            String s="";
            s=s+"trackerState=";
            s=s+trackerState;
            s=s+",";
            s=s+"trackerPlaylistID=";
            s=s+trackerPlaylistID;
            s=s+",";
            s=s+"trackerTime=";
            s=s+trackerTime;
            s=s+",";
            s=s+"trackerPlayMark=";
            s=s+trackerPlayMark;
            Debugging.dmsg("SAVE PREF: "+s);
            // writeToFile closes the file also when the write fails partway
            if (!FileUtils.writeToFile(filepath, s, false)) {
                Debugging.dmsg("DiscTrackerManager.saveDisckTracker(): write failed");
            }
        } catch (Exception e) {
            Debugging.dmsg("DiscTrackerManager.saveDisckTracker(): "+e);
        }        
    }
    public static void readDiscTrackerFile() {
        try {
            File f=new File(filepath);
            if(f.exists()){
                String s=FileUtils.readFromFile(filepath);
                // Unknown keys are ignored. A pair without "=" makes the second nextElement throw,
                // which ends the loop and keeps the fields already set.
                String[] st = FileUtils.tokenizeString(s, ",");
                for (int i=0; i< st.length;i++){
                    StringTokenizer token = new StringTokenizer(st[i], "=");
                    String key=token.nextElement().toString();
                    String value=token.nextElement().toString();
                    Debugging.dmsg(key+": "+value);
                    if ("trackerState".equalsIgnoreCase(key)){
                        trackerState=value;
                    }else if ("trackerTime".equalsIgnoreCase(key)){
                        trackerTime=Long.parseLong(value);
                    }
                    else if ("trackerPlayMark".equalsIgnoreCase(key)){
                        trackerPlayMark=Integer.parseInt(value);
                    }
                    else if ("trackerPlaylistID".equalsIgnoreCase(key)){
                        // a null ID is saved as the text "null" and read back as null
                        trackerPlaylistID="null".equals(value) ? null : value;
                    } 
                }
            }            
        } catch (Exception e) {
            Debugging.dmsg("DiscTrackerManager.readTrackerFile(): "+e);
        }        
    }
    

    /**
     * Resets state, time and playlist ID; the play mark and featureAccesedOnce keep their values.
     */
    public static void clear() {
        try {
            File f=new File(filepath);
            if(f.exists()){
                f.delete();
            }
        } catch (Exception e) {
            Debugging.dmsg(e.toString());
        }
        trackerState = "initial";
        trackerTime = 0L;
        trackerPlaylistID = null;
        Debugging.dmsg("CLEAR Tracker");
    }

    public static String getTrackerState() {
        return  trackerState;
    }
    
    /**
     * 
     * @param s new tracker state; ignored while further input is rejected
     */
    public static void setTrackerState(String s) {
        if (rejectFurtherInput == true)
            return;
        trackerState = s;
    }
    public static String getTrackerPlaylistID() {
        return  trackerPlaylistID;  
    }
    public static void setTrackerPlaylistID(String p) {
        Debugging.dmsg("setTrackerPlaylistID(): "+p);
        trackerPlaylistID = p;
    }
    public static long getTrackerTime() {
        return  trackerTime;
    }
    public static boolean isFeatureAccesedOnce(){
        return featureAccesedOnce;
    }
    public static void setFeatureAccesedOnce(boolean b){
        featureAccesedOnce = b;
    }
    
    /**
     * All four must hold: the current playlist is resumable, its ID equals PSR 6, the rate is
     * nonzero and media time is nonzero. So a paused or stopped player rejects updates.
     */
    private static boolean playerStateValid() {
        return (menuXlet.getVideoPlayer().getCurrentPlaylist().isResumable()
        && (menuXlet.getVideoPlayer().getCurrentPlaylist().getPlaylistID()==BDProperties.getPlaylistNumber())
        && menuXlet.getVideoPlayer().getPlayer().getRate()!=0f
        && menuXlet.getVideoPlayer().getPlayer().getMediaNanoseconds()!=0);
    }
    
    /**
     * 
     * @param t tracker time
     */
    public static void setTrackerTime(long t) {
        if (rejectFurtherInput)
            return;
        // Needs menuXlet from init; without it this call throws.
        if (!playerStateValid())
            return;
        trackerTime = t;
        com.fenbenia.util.PersistentSettings.setLong(PersistentSettings.SETTING_RESUMETIME, trackerTime);
    }
    
    public static void  setTrackerPlayMark(int pm){
        if (rejectFurtherInput)
            return;
        if (!playerStateValid())
            return;
        // Marks above 200 are dropped, so 201 leaves the stored mark unchanged, while 200 is
        // accepted.
        if (pm > 200){
            return;
        }
        trackerPlayMark = pm;
        com.fenbenia.util.PersistentSettings.setInt(PersistentSettings.SETTING_RESUMEPLAYMARK, trackerPlayMark);
    }
    /**
     * Bypasses rejectFurtherInput, the player check and the 200 cap.
     */
    public static void  setTrackerPlayMarkWithoutVailidation(int pm){
        trackerPlayMark = pm;
        com.fenbenia.util.PersistentSettings.setInt(PersistentSettings.SETTING_RESUMEPLAYMARK, trackerPlayMark);
    }
    public static int  getTrackerPlayMark(){
        return trackerPlayMark;
    }
    
}
