package com.fenbenia.util;

import com.fenbenia.media.Playitem;
import com.fenbenia.media.Playlist;
import com.fenbenia.media.VideoPlayer;

import java.awt.Font;
import java.util.ArrayList;

import org.dvb.test.DVBTest;
import org.dvb.ui.FontFactory;

/**
 * Utility class for debugging.
 * Keeps the most recent debug messages so that the application can access them.
 */
public class Debugging {
    //The messages can be sent either from BDPlayer (default) or MenuViewer; the playback environment selects the output
    public static final int BDPLAYER = 0;
    public static final int MENUVIEWER = 1;
    
    /**
     * Selects the output: BDPLAYER goes to DVBTest.log, MENUVIEWER to System.out; any other value
     * only buffers.
     */
    private static int playbackEnv=BDPLAYER;
    
    private static boolean displayMessages=false;//controling this to have easy access from outside
    /**
     * A ring of at most 20 messages; the oldest is dropped once full. The list itself is returned,
     * not a copy.
     */
    private static ArrayList debugMessages= new ArrayList();//to have them accessible for view. This is a kind of buffer only for debug messages
    private static boolean displayOnPlayer=false;
    
    private static Font debugFont=null;
    
    public static void enableDisplayMessages(){
        displayMessages=true;
    }
    public static void disableDisplayMessages(){
        displayMessages=false;
    }    
    public static boolean isOn(){
        return displayMessages;
    }
    public static boolean displayOnPlayer(){
        return displayOnPlayer;
    }
    public static void dmsg(String strMsg){
        // When disabled, messages are neither printed nor buffered.
        if (displayMessages==true){
            try {
                switch (playbackEnv){
                    case BDPLAYER:
                        DVBTest.log("DEBUG: ",strMsg);
                        break;
                    case MENUVIEWER:
                        System.out.println(strMsg);
                        break;                    
                }
                if (debugMessages.size() >= 20)
                    debugMessages.remove(0);
                debugMessages.add(strMsg);
            } catch (Exception e) {
            }
        }
    }
    
    public static void setPlaybackEnv(int i){
        playbackEnv=i;
    }
    public static int getPlaybackEnv(){
        return playbackEnv;
    }
    /**
     * @return array of messages
     */
    public static ArrayList getDebugMessages(){
        return debugMessages;
    }
    
    public static Font getFont(){
        if (debugFont == null){
            try {
                FontFactory ff=new FontFactory();
                // Falls back to the 12-point Dialog font if the 18-point one cannot be created;
                // the result is cached either way.
                debugFont=ff.createFont("Futura Lt BT", Font.PLAIN, 18);
            } catch (Exception e) {
                debugFont= new Font("Dialog", Font.PLAIN, 12);
            }
        }
        return debugFont;
    }
    
    public static void displayTitleInformation(VideoPlayer videoPlayer){
        // List all of the Playlist and PlayItem information
        int playlistCount = videoPlayer.getPlaylistCount();
        for (int playlistIdx = 0; playlistIdx< playlistCount;playlistIdx++){
            Playlist playlist = videoPlayer.getPlaylist(playlistIdx);
            dmsg("ESS -   Playlist " + playlist.getPlaylistID()+ ": "  + playlist.getID());
            
            int playitemCount =  playlist.getPlayitemCount();
            for (int playitemIdx = 0; playitemIdx< playitemCount;playitemIdx++){
                Playitem playitem = playlist.getPlayitem(playitemIdx);
                dmsg("ESS -     PlayItem " + playitemIdx + 
                ": Audio Streams = " + playitem.getAudioStreams() +
                    "    Subtitle streams = " + playitem.getSubtitleStreams());
            }
        }
    }
}
