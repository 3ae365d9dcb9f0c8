/*
 * Keeps one shared, static record of the chosen audio and subtitle language and the disc streams
 * they map to, and applies it to the video player when a playlist starts. processMaps loads the
 * select-to-stream maps and the stream ID tables from XML, and setDefaultMapping then restores or
 * derives the current state and marks the menu buttons. Menu choices enter through
 * setAudioSelectID and setSubtitleSelectID, which remap to stream IDs and 1-based indexes and save
 * them to PersistentSettings. checkStreamSurfing goes the other way, turning a stream the user
 * changed on the player back into a select ID. init and setAudioAndsubtitleComponents must run
 * before processMaps and before any path that reads the menus.
 */
package com.fenbenia.util;

import com.fenbenia.MenuXlet;
import com.fenbenia.media.Playitem;
import com.fenbenia.media.Playlist;
import com.fenbenia.media.VideoPlayer;
import com.fenbenia.ui.components.Button;
import com.fenbenia.ui.components.Menu;

import java.util.ArrayList;

import org.bluray.media.StreamNotAvailableException;

/*
* Handle Audio and subtitleing matching for feature and episodic titles
* also menu indications
*/
public class LanguageManager
{
    /**
     * One audio map row: a menu select ID and the disc stream ID it plays. A null select acts as a
     * catch-all when matching in mapAudioSelectIDToAudioStreamID.
     */
    private static class AudioMapEntry {
        private String audioSelect;
        private String audioStream;
    }
    
    /**
     * One subtitle map row, keyed by the audio and subtitle selections together; either key may be
     * null to match anything. The stream ID and the on/off flag both come from the row's
     * "subtitleout" attribute.
     */
    private static class SubtitleMapEntry {
        private String audioSelect;
        private String subtitleSelect;
        private String subtitleStream;
        private boolean subtitleEnabled;
    }
    
    /**
     * Pairs a subtitle stream ID with whether it is shown; the result type of
     * mapSubtitleSelectIDToSubtitleStreamID.
     */
    public static class SubtitleStreamInfo {
        public String streamID;
        public boolean enabled;
    }
    
    // menu references
    private static ArrayList audioSelectComponent;				
    /**
     * Lists of Menu objects. Element 0 of each list supplies button counts and the off-button
     * search, while indicator updates walk every element.
     */
    private static ArrayList subtitleSelectComponent;
    
    //----------------------------------------------------------------------------
    // app state map
    private static String defaultAudio = null;	
    /**
     * Filled from the languageDefaults element and copied into the current select IDs whenever
     * loadLanguageDefaults runs, including the reset path in setDefaultMapping.
     */
    private static String defaultSubtitle = null;
    
    // maps
    private static AudioMapEntry[] audioMap;
    /**
     * Both stay null until their XML element is read; setDefaultMapping and updateStreamMapping do
     * no mapping while either is null.
     */
    private static SubtitleMapEntry[] subtitleMap;
    
    // disk based streamIDs for playitem selects
    private static String[] audioStream;
    /**
     * Position i holds the stream ID of player stream number i+1, so these tables convert between
     * IDs and the 1-based indexes the player uses.
     */
    private static String[] subtitleStream;
    
    /**
     * Set by loadSubtitleMap to the ID of a subtitle button that no map row names; it stays null
     * if every button is mapped or the menus are not yet set.
     */
    private static String subtitlesOffID = null;		// ID of actual subtile off
    //----------------------------------------------------------------------------
    
    //----------------------------------------------------------------------------
    // 	is persistant ie only changes if new value set 
    //	basically what to send to the player when we change title or playitem
    private static String currentAudioSelectID = null;
    private static String currentAudioStreamID = null;
    /**
     * Player stream numbers start at 1; -1 means no mapping has run yet.
     */
    private static int currentAudioStreamIndex = -1;
    
    private static String currentSubtitleSelectID = null;	// This is the real value it might be off
    private static String currentSubtitleStreamID = null;
    private static int currentSubtitleStreamIndex = -1;
    /**
     * Decides whether the player is sent setSubtitles or setSubtitlesOff for the current subtitle
     * index.
     */
    private static boolean currentSubtitleStreamEnabled = false;
    
    //----------------------------------------------------------------------------
    public static MenuXlet menuXlet;
    public static void init(MenuXlet xlet)
    {
    	// setAudioAndSubtitleStreams gets the player from this xlet, so init must run before it.
    	menuXlet = xlet;
    }
    
    /**
     * Stores the audio and subtitle menu components.
     * @param aSelect
     * @param sSelect
     */
    public static void setAudioAndsubtitleComponents(ArrayList aSelect, ArrayList sSelect)
    {
    	// The lists are kept by reference. loadSubtitleMap reads the subtitle list to find the off
    	// button, so call this before processMaps.
    	audioSelectComponent = aSelect;
    	subtitleSelectComponent = sSelect;
    }
    
    // reads the language maps from the xml config
    public static void processMaps(XMLParser node) 
    {
    	// Children are handled in document order and matched case-insensitively; unknown tags are
    	// ignored, and a repeated tag replaces what the earlier one loaded. A languageDefaults
    	// element also resets the current select IDs when it is read.
    	for(int i = 0; i < node.size(); ++i )
		     { 
		         XMLParser subNode = node.getElement(i);
		         String t = subNode.getTag();
		         
		         if( t.equalsIgnoreCase("languageDefaults")) { loadLanguageDefaults(subNode); }
		         if( t.equalsIgnoreCase("audiomap")) { loadAudioMap(subNode); }
		         if( t.equalsIgnoreCase("subtitlemap")) { loadSubtitleMap(subNode); }
		         if( t.equalsIgnoreCase("streamconfig")) { loadStreamConfig(subNode); }
		     }
    }
    
    
    public static void setDefaultMapping()
    {
    	// Until both maps are loaded there is nothing to map, so the current state and the
    	// indicators are left as they are.
    	if((subtitleMap == null)|| audioMap == null)
		{
			return;
		}
		
		// On first run the stream IDs and indexes are derived from the current select IDs, which
		// come from the XML defaults, and then saved. Otherwise the saved values are restored, and
		// any exception while reading falls back to deriving them.
		if(PersistentSettings.isFirstRun())
		{
			updateStreamMapping();
		}
		else
		{
			try
			{
				readPersistentSettings();
			}
			catch(Exception e)
			{
				updateStreamMapping();
			}
		}
		// might have to start from scratch
		try
		{
			// Any exception while marking the buttons resets the select IDs to the loaded
			// defaults, remaps them and marks again. A second failure is not caught.
			InitialiseIndicators();
		}
		catch(Exception e)
		{
			// A null node keeps the defaults already loaded and only copies them into the current
			// select IDs.
			loadLanguageDefaults(null);
			updateStreamMapping();
			InitialiseIndicators();		
		}
    }
    
    /**
     * Sets the selected audio and updates the stream mapping.
     * @param audioSelect
     */
    public static void setAudioSelectID(String audioSelect)
    {
    	Debugging.dmsg("currentAudioSelectID " + currentAudioSelectID );
    	// Both streams are recomputed, not just audio, because subtitle rows are also keyed by the
    	// audio selection. updateStreamMapping also saves the result.
    	currentAudioSelectID = audioSelect;
    	Debugging.dmsg("currentAudioSelectID " + currentAudioSelectID );
    	updateStreamMapping();

    }
    
    /**
     * Sets the selected subtitle and updates the stream mapping.
     * @param subtitleSelect
     */
    public static void setSubtitleSelectID(String subtitleSelect)
    {
	    // Recomputes and saves both mappings from the new subtitle selection together with the
	    // stored audio selection.
	    currentSubtitleSelectID = subtitleSelect;
	    updateStreamMapping();
    }
    
    /**
     * Sets the player's audio and subtitle streams for the playlist.
     * @param playlist
     */
    public static void setAudioAndSubtitleStreams(Playlist playlist)
    {
    	// Three cases follow: language-managed playlists, playlists with advanced audio and
    	// subtitles, and all others, which take the playlist's own defaults. Only the first
    	// playitem's stream counts are consulted.
    	VideoPlayer player = menuXlet.getVideoPlayer();
        Playitem playitem = playlist.getPlayitem(0);
        // The commentary path runs only when the commentary flag is set and the playitem has at
        // least as many audio streams as the saved commentary stream number; for example,
        // commentary stream 5 needs five or more audio streams.
        if(playlist.isLanguageManaged())
        {
	        // Special case for commentary audio
	        if ((PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE))&&
	        		(playitem.getAudioStreams() >= PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM)))
	        {
	        	Debugging.dmsg("commentary active ");
	        	// We need a handle on our menu components
	        	Menu audiomenu = (Menu) audioSelectComponent.get(0);
	        	Menu submenu = (Menu) subtitleSelectComponent.get(0);

	        	 // The audio button count is the upper bound on indexes treated as production
	        	 // audio below; the subtitle count is only logged.
	        	 int audioBtns = audiomenu.getButtons().size(); 
	        	 int subBtns = submenu.getButtons().size(); 
	        	 Debugging.dmsg("audioBtns : "+audioBtns+" -- subBtns : "+subBtns);

	        	// Handle surf flag - This shows subtitle stream for
	        	// commentary audio being surfed.
	        	// Stays 1 when neither "Feature" nor "Episode1" can be read. When both exist,
	        	// "Episode1" is read second, so its count wins.
	        	int numberOfEnglishProductionStreams = 1; // This make sure it is not used if it is not set
	        	try {
	        		numberOfEnglishProductionStreams = player.getPlaylist("Feature").getNumberEngAudio();
	        	}
	        	catch (Exception e) {
	        		// getPlaylist failing for any reason is logged and the previous count is kept.
	        		Debugging.dmsg("No playlist with ID Feature Exists "+e);
	        	}
	        	try {
	        		numberOfEnglishProductionStreams = player.getPlaylist("Episode1").getNumberEngAudio();
	        	}
	        	catch (Exception e) {
	        		Debugging.dmsg("No playlist with ID Episode1 Exists "+e);
	        	}

	        	// When the user surfed the subtitle, it is applied unchanged with no offset
	        	// mapping. If that stream is unavailable, subtitles are turned off on stream 1.
	        	if (PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED))
	        	{
	        		Debugging.dmsg(" Surfed Don't set commentary");
	        		try 
	        		{
	        			if (currentSubtitleStreamEnabled) 
	        			{
	        				player.setSubtitles(currentSubtitleStreamIndex);
	        			} 
	        			else 
	        			{
	        				player.setSubtitlesOff(currentSubtitleStreamIndex);
	        			}
	        		}
	        		catch (StreamNotAvailableException e) 
	        		{
	        			try 
	        			{
	        				player.setSubtitlesOff(1);
	        			}
	        			catch (StreamNotAvailableException ex) 
	        			{
	        				Debugging.dmsg(ex.toString());
	        			}
	        		}
	        	}
	        	// No we need to find the matching subtitle stream for the commentary audio and set it
	        	// or if no audio or subtitle stream is surfed we need to handle those
	        	else 
	        	{
	        		
	        	// Production audio beyond the English ones picks its subtitle by audio index. For
	        	// example, with 2 English streams and 4 audio buttons, index 3 takes this branch,
	        	// while index 2 uses the subtitle-keyed path below.
	        	if((currentAudioStreamIndex > numberOfEnglishProductionStreams) && (currentAudioStreamIndex <= audioBtns))
	    		{
	        		// The commentary stream number selects which offset table the playlist
	        		// returns, and the current audio index is shifted through it.
	        		int offset = findOffsetsForAudioAndSubs(playlist.getCommentarySubtitleStreamOffsetForAudio(PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM)), currentAudioStreamIndex);
	        		// stream exists so set and if it fails make sure subtitles are off
	        		
	        		try {
        				Debugging.dmsg("1C setting  Comm subtitles on to match production AUDIO of feature offset = "+offset);
		        		// 666 is what findOffsetsForAudioAndSubs returns when no table row
		        		// applies; it is turned into "subtitles off on stream 1".
		        		switch(offset){
		        		  case 666:
		        			player.setSubtitlesOff(1);
			        		break;
		        		default:
		        			player.setSubtitles(offset);
			        		break;
		        		}
	        		}
	        		catch (StreamNotAvailableException e)
	        		{
	        			// The fallback turns off stream 1; if that also fails it is only logged,
	        			// and audio is still set afterwards.
	        			Debugging.dmsg("failed to set stream with audio offset on "+e);
	        			try
	        			{
	        				player.setSubtitlesOff(1);
	        			}
	        			catch (StreamNotAvailableException ex) 
	        			{
	        				Debugging.dmsg("failed to set 0 off "+ex);
	        			}
	        		}

	    		}
	        	else
	        	{
        		
	        		// Here the audio is not one of those production streams, so an enabled
	        		// subtitle is shifted through the commentary subtitle offset table instead.
	        		if (currentSubtitleStreamEnabled == true) 
	        		{
		        		int offset = findOffsetsForAudioAndSubs(playlist.getCommentarySubtitleStreamOffset(PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM)), currentSubtitleStreamIndex);
				    		try {
				    			Debugging.dmsg("1 setting subtitles on to match production subtitle of feature offset = "+offset);
				        		switch(offset){
				        		  case 666:
				        			player.setSubtitlesOff(1);
					        		break;
				        		default:
				        			player.setSubtitles(offset);
					        		break;
				        		}
				    		}
				    		catch (StreamNotAvailableException e) {
				    			Debugging.dmsg("failed to set stream with subtitle offset on "+e);
				    			try {
				    				player.setSubtitlesOff(1);
				    			}
				    			catch (StreamNotAvailableException ex) {
				    				Debugging.dmsg("failed to set 0 off "+ex);
				    			}
				    		}
	        		} 
	        		else 
	        		{
		        		try {
		        			// A disabled subtitle is turned off at its own index with no offset
		        			// applied.
		        			player.setSubtitlesOff(currentSubtitleStreamIndex);
		        		}
		        		catch (StreamNotAvailableException ex) {
		        			Debugging.dmsg("failed to set currSubtitleStreanIndex off "+ex);
		        		}
				    }
	        	}
	        	}
	        	// Audio is set only after the subtitle choice above, surfed or not. The subtitle
	        	// branches read currentAudioStreamIndex and the menu sizes, not the player's current
	        	// audio.
	        	player.setAudio(PersistentSettings.getInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM));  // Do this after setting the subtitles
	        }
	        else
	        {
	        	// Standard handling
	        	Debugging.dmsg("LM currentAudioStreamIndex : "+currentAudioStreamIndex);
	        	Debugging.dmsg("LM currentSubtitleStreamIndex : "+currentSubtitleStreamIndex);
	        	Debugging.dmsg("LM currentSubtitleStreamEnabled : "+currentSubtitleStreamEnabled);
	        	Debugging.dmsg("LM playitem.getAudioStreams() : "+playitem.getAudioStreams());
	        	// A playitem with a single audio stream always gets stream 1, whatever index is
	        	// stored; for example, a stored index of 3 becomes 1. Otherwise the stored index
	        	// is sent unchanged.
	        	if(playitem.getAudioStreams() == 1 && currentAudioStreamIndex != 1){
	        		player.setAudio(1);
	        		Debugging.dmsg("LM set audio 1");
	        	} else {
	        		player.setAudio(currentAudioStreamIndex);
	        		Debugging.dmsg("LM set audio currentAudioStreamIndex");
	        	}
	        	// The same holds for subtitles, which are forced off on stream 1.
	        	// StreamNotAvailableException is ignored here and in the branch below.
	        	if(playitem.getSubtitleStreams() == 1 && currentSubtitleStreamIndex != 1){
	        		try {
	            		player.setSubtitlesOff(1);
	            	} catch (StreamNotAvailableException e) {} 
	        	} else {
		        	try {
		        		if (currentSubtitleStreamEnabled) {
		        			player.setSubtitles(currentSubtitleStreamIndex);
		        		} else {
		        			// This recomputes the indexes from the select IDs and saves them, so
		        			// the index passed to setSubtitlesOff is the freshly mapped one.
		        			updateStreamMapping();
		        			player.setSubtitlesOff(currentSubtitleStreamIndex);
		        		}
		        	} catch (StreamNotAvailableException e) {} 
	        	}
	        	
	        }
        }
        else if (playlist.isAdvancedAudioAndSubs())
        {
        	Debugging.dmsg("currentAudioStreamIndex : "+currentAudioStreamIndex);
        	Debugging.dmsg("currentSubtitleStreamIndex : "+currentSubtitleStreamIndex);
        	Debugging.dmsg("currentSubtitleStreamEnabled : "+currentSubtitleStreamEnabled);
        	// special handling
        	// We need a handle on our menu components
        	Menu audiomenu = (Menu) audioSelectComponent.get(0);
        	Menu submenu = (Menu) subtitleSelectComponent.get(0);

        	int audioBtns = audiomenu.getButtons().size();
        	int subBtns = submenu.getButtons().size();

        	Debugging.dmsg("audioBtns : "+audioBtns+" -- subBtns : "+subBtns);

        	// handle substream first
        	// check if we have a subtitle stream and it is within our max button range		        	
        	if ((currentSubtitleStreamEnabled == true) && (currentSubtitleStreamIndex < subBtns) ) {

        		// An enabled subtitle whose index is strictly below the subtitle button count is
        		// shifted through the playlist's subtitle offsets. An index equal to the count
        		// falls to the audio-based choice below.
        		int offset = findOffsetsForAudioAndSubs(playlist.getSubtitleStreamOffset(), currentSubtitleStreamIndex);
	    		try {
	    			Debugging.dmsg("1 setting subtitles on to match production subtitle of feature offset = "+offset);
	        		switch(offset){
	        		  case 666:
	        			player.setSubtitlesOff(1);
		        		break;
	        		default:
	        			player.setSubtitles(offset);
		        		break;
	        		}
	    		}
	    		catch (StreamNotAvailableException e) {
	    			Debugging.dmsg("failed to set stream with subtitle offset on "+e);
	    			try {
	    				player.setSubtitlesOff(1);
	    			}
	    			catch (StreamNotAvailableException ex) {
	    				Debugging.dmsg("failed to set 0 off "+ex);
	    			}
	    		}

        	} else {

        		// Handle surf flag - This shows subtitle stream for
        		// commentary audio being surfed.
        		int numberOfEnglishProductionStreams = 1; // This make sure it is not used if it is not set
        		try {
        			numberOfEnglishProductionStreams = player.getPlaylist("Feature").getNumberEngAudio();
        		}
        		catch (Exception e) {
        			Debugging.dmsg("No playlist with ID Feature Exists "+e);
        		}
        		try {
        			numberOfEnglishProductionStreams = player.getPlaylist("Episode1").getNumberEngAudio();
        		}
        		catch (Exception e) {
        			Debugging.dmsg("No playlist with ID Episode1 Exists "+e);
        		}
        		
        		// Same test as the commentary path: audio above the English production count and
        		// within the audio buttons turns on the subtitle found through the audio-keyed
        		// offset table.
        		if((currentAudioStreamIndex > numberOfEnglishProductionStreams) && (currentAudioStreamIndex <= audioBtns))
        		{
        			int offset = findOffsetsForAudioAndSubs(playlist.getSubtitleStreamOffsetForAudio(), currentAudioStreamIndex);
            		// stream exists so set and if it fails make sure subtitles are off

            		try {
        				Debugging.dmsg("2 setting subtitles on to match production AUDIO of feature offset = "+offset);
		        		switch(offset){
		        		  case 666:
		        			player.setSubtitlesOff(1);
			        		break;
		        		default:
		        			player.setSubtitles(offset);
			        		break;
		        		}
	        		}
	        		catch (StreamNotAvailableException e)
	        		{
	        			Debugging.dmsg("failed to set stream with audio offset on "+e);
	        			try
	        			{
	        				player.setSubtitlesOff(1);
	        			}
	        			catch (StreamNotAvailableException ex) 
	        			{
	        				Debugging.dmsg("failed to set 0 off "+ex);
	        			}
	        		}

        		} else {
        			// Otherwise subtitles are turned off at the mapped index, with 666 replaced by
        			// stream 1.
        			int offset = findOffsetsForAudioAndSubs(playlist.getSubtitleStreamOffset(), currentSubtitleStreamIndex);
	    		try {
	    			Debugging.dmsg("3 setting subtitles off to match production subtitle of feature offset = "+offset);
	    			if (offset==666){
	    				offset = 1;
	        		}
	        		player.setSubtitlesOff(offset);
	    		}
	    		catch (StreamNotAvailableException e) {
	    			Debugging.dmsg("failed to set stream with sub offset off "+e);
	    			try {
	    				player.setSubtitlesOff(1);
	    			}
	    			catch (StreamNotAvailableException ex) {
	    				Debugging.dmsg("failed to set 0 off "+ex);
	    			}
	    		}
        		}

        	}

        	// Map the audio index through the playlist offsets,
        	// falling back to stream 1 if the playitem doesn't have it
        	int offset = findOffsetsForAudioAndSubs(playlist.getAudioStreamOffset(), currentAudioStreamIndex);
        	// An offset beyond the playitem's audio count, or a playitem with one stream, falls
        	// back to stream 1. For example, if the table maps index 3 to 5 but the playitem has 4
        	// streams, stream 1 is used.
        	if ((playitem.getAudioStreams() == 1) || (playitem.getAudioStreams() < offset)) 
        	{
        		offset = 1;
        	} 

        	// Finally set the audio
        	try {
        		Debugging.dmsg("4 setting audio to stream = "+offset);
        		switch(offset){
        		  case 666:
        			player.setAudio(1);
	        		break;
        		default:
        			player.setAudio(offset);
	        		break;
        		}	
        	}
        	catch (Exception e) {
        		// Any exception is caught and stream 1 is set instead; that second call is not
        		// itself guarded.
        		Debugging.dmsg("failed to set audio stream with audio offset on "+e);
        		player.setAudio(1);
        	}	
        }
        else
        {
    		// Set audio to (in order of preference)
    		// the final defult stream for the playlist
    		// the default stream for the playlist
    		// stream 1
    		// Set subtitles to (in order of preference)
    		// the default stream for the playlist
    		// off
    		try {
    			// With no audio streams, audio is left untouched. RNIBStreamID takes precedence
    			// whenever it is not -1 and is sent without a range check; otherwise the default
    			// is used if it lies in 1..count, and stream 1 if not.
    			if (playitem.getAudioStreams() != 0) {
					if(playlist.RNIBStreamID != -1){
						player.setAudio(playlist.RNIBStreamID);
					} else if ((playlist.getDefaultAudio()>= 1) && (playlist.getDefaultAudio() <= playitem.getAudioStreams())) {
    				player.setAudio(playlist.getDefaultAudio());
					} else {
        			player.setAudio(1);
					}
        		}
        		if (playitem.getSubtitleStreams() != 0) {

        			// A default subtitle in 1..count is turned on or off according to the
        			// playlist's enable flag; any other default turns subtitles off on stream 1. A
        			// StreamNotAvailableException ends the block silently.
        			if ((playlist.getDefaultSubtitle() >= 1) && (playlist.getDefaultSubtitle() <= playitem.getSubtitleStreams())) {
        				if (playlist.getDefaultSubtitleEnable()) {
        					player.setSubtitles(playlist.getDefaultSubtitle());
        				}
        				else {
        					player.setSubtitlesOff(playlist.getDefaultSubtitle());
        				}
        			}
        			else {		

        				player.setSubtitlesOff(1);

        			}
        		}	
        	} catch(StreamNotAvailableException e) {}
        }
    }
    
    //----------------------------------------------------------------------------
    // Accessors for data that is persistant or needed by app
    public static String getCurrentSubtitleSelectID()
	{
	    // Reports the select ID held in memory, which may name the off button.
	    return(currentSubtitleSelectID);
	}
    
    public static String getCurrentAudioSelectID()
	{
	    return(currentAudioSelectID);
	}
    
    public static ArrayList getAudioSelectComponent()
	{
	    // Returns the stored list itself, not a copy.
	    return(audioSelectComponent);
	}
    
    public static int getCurrentSubtitleStreamIdx()
    {
    	return currentSubtitleStreamIndex;
    }
    
    public static boolean getCurrentSubtitleStreamEnabled()
    {
    	return currentSubtitleStreamEnabled;
    }

    public static int getCurrentAudioStreamIdx()
    {
    	return currentAudioStreamIndex;
    }
    
    public static void setCurrentSubtitleStreamIdx(int Idx)
    {
    	// Changes only the in-memory index; the stream ID, the select ID and the saved settings
    	// stay as they were until the next save.
    	currentSubtitleStreamIndex = Idx;
    }
    
    public static void setCurrentSubtitleStreamEnabled(boolean Enabled)
    {
    	// In-memory only, as with the index setter.
    	currentSubtitleStreamEnabled = Enabled;
    }


    public static void setCurrentAudioStreamIdx(int Idx)
    {
    	// In-memory only; the next updateStreamMapping call overwrites it.
    	currentAudioStreamIndex = Idx;
    }
    
//  --------------------------------------------------------------------------------------
    //handle user key presses related to audio and subtitles
    /**
     * Picks up audio and subtitle streams changed by the user on the player.
     * @param playlist
     */
	public static void checkStreamSurfing(Playlist playlist)
	{    
	    //  protection against a missing playlist
	    if(playlist == null)
		{
		    // These early returns skip UpdateIndicators, so the menus are not refreshed.
		    return;
		}
	    
	    // only language managed playlists track surfing
	    if(!playlist.isLanguageManaged())
	    {
	    	return;
	    }
	    
	    // get cur playitem refer
	    Debugging.dmsg(" checkStreamSurfing - playlist = "+playlist.getID());
	    // Surfing is judged against the first playitem's stream counts.
	    Playitem playitem = playlist.getPlayitem(0);
	    if(playitem == null)
		{
	    	return;
		}
	    
	    //  --------------------------------------------------------------
	    //  Audio Stream
		
	    int audioStreamCount = playitem.getAudioStreams();
        boolean audioStreamSurfed = false;
        boolean subtitleStreamSurfed = false;

        // With one audio stream or fewer there is nothing to surf. BDProperties gives the player's
        // current 1-based audio stream, which is compared with the stored index.
        if (audioStreamCount > 1) {
			int aStream = BDProperties.getPrimaryAudioStream();

            //  look for surfing 
            
            if ( aStream >= 1  &&   (aStream != currentAudioStreamIndex) ) {
            	Debugging.dmsg("ESS - user audio stream surfed");
                //  store stream 
                if(audioStream != null && audioStream.length >= aStream ){
                	String id = audioStream[aStream-1];
                	if(id != null){
                		//  map stream select 
                		String lang = mapAudioStreamIDToAudioSelectID(id);
                		Debugging.dmsg("lang, id, aStream = "+lang+", "+id+", "+aStream);
                		if (lang != null) {
		                    currentAudioSelectID = lang;
		                    currentAudioStreamID = id;
		                    currentAudioStreamIndex = aStream;
		                    
		                    
		                    //  remeber stream values
		                    savePersistentSettings();
		
		                    // A stream found in the map is production audio, so commentary is
		                    // turned off after the new state is saved.
		                    PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, false);
		                    
		                    audioStreamSurfed = true;
                		}
                    }
                }
                
                if (!audioStreamSurfed) {

                	// Check if it was a surf to commentary stream
                	Menu audiomenu = (Menu) audioSelectComponent.get(0);
                	Debugging.dmsg("BDProperties.getPrimaryAudioStream() :"+BDProperties.getPrimaryAudioStream()+" audiomenu.getButtons().size() :"+audiomenu.getButtons().size()); 
                	// An unmapped stream numbered above the audio button count and below 32 is
                	// recorded as the commentary stream; for example, with 3 buttons, stream 5
                	// saves commentary stream 5. Unmapped streams of 32 or more leave both
                	// settings unchanged.
                	if(((BDProperties.getPrimaryAudioStream()) > (audiomenu.getButtons().size()))&&(BDProperties.getPrimaryAudioStream()<32)){  
                		// this is the special case for surfing to the commentary stream
                		PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, true);
                		PersistentSettings.setInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM, BDProperties.getPrimaryAudioStream());
                	} else if ((BDProperties.getPrimaryAudioStream())<32){
                		PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, false);
                	}
                	Debugging.dmsg("ESS - failed to create new audio stream map");
                }
	        }	
	    }
	    
	    //  --------------------------------------------------------------
	    //  Subtitle Stream
	    // count number of streams exist
	    int subtitleStreamCount = playitem.getSubtitleStreams();
	    // A change in either the subtitle index or its on/off state counts as a surf, provided
	    // there is more than one subtitle stream.
	    if (subtitleStreamCount > 1)
	    {

		    //  retrieve stream index of the current selection (in range 1 to nStreams )
		    int sStream = (BDProperties.getSubtitleStream());
		    boolean sStreamEnable = BDProperties.getSubtitleStreamEnabled();

	        //  look for surfing 
	        if ( (sStream >= 1) && ((sStream != currentSubtitleStreamIndex) || (sStreamEnable != currentSubtitleStreamEnabled)) )
	        {
	            Debugging.dmsg("ESS - user subtitle stream surfed");

	            //  store stream 
	            if(subtitleStream != null  && subtitleStream.length >= sStream )
	            {
                	String id = subtitleStream[sStream-1];
                	Debugging.dmsg("subtitleStream id "+id);
                	if(id != null)
                	{
	            		//  map stream select 
	                    String lang = mapSubtitleStreamIDToSubtitleSelectID(id, sStreamEnable);
	                    if(lang != null)
	                    {
		                    currentSubtitleSelectID = lang;
		                    currentSubtitleStreamID = id;
		                    currentSubtitleStreamIndex = sStream;
		                    currentSubtitleStreamEnabled = sStreamEnable;
		                    subtitleStreamSurfed = true;
		                    // Setting this flag makes the commentary path reapply this subtitle
		                    // instead of choosing one by offset.
		                    PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED, true);
		                    savePersistentSettings();
	                    }
                	}	            
	            }	
	            
	            if(!subtitleStreamSurfed)	            
	            {
	            	Debugging.dmsg("ESS - failed to create new subtitle stream map");
				    // An unmappable surf clears the flag, so the commentary path goes back to
				    // offset-based selection.
				    PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED, false);
	            }
	        }   
	        
	    }
	    // Runs after every check that got past the early returns, whether or not anything was
	    // surfed.
	    UpdateIndicators();	    
	}
    
    //--------------------------------------------------------------------------------------
    private static void DisplayMap() 
    {
		Debugging.dmsg("ESS - Audio:     SelectID: " + currentAudioSelectID + "   StreamID: " + currentAudioStreamID + "   StreamIndex: " + currentAudioStreamIndex);
		
		Debugging.dmsg("ESS - Subtitle:  SelectID: " + currentSubtitleSelectID + "   StreamID: " + currentSubtitleStreamID + "," + (currentSubtitleStreamEnabled? "on" : "off") + "   StreamIndex: " + currentSubtitleStreamIndex + "," + (currentSubtitleStreamEnabled ? "on" : "off"));	
    }
    
    /**
     * Expects exactly two children, "audio" and "subtitle", each holding "stream" elements whose
     * id attribute fills the table slot at the same position. Problems are only logged, and any
     * table already built is kept.
     */
    private static void loadStreamConfig(XMLParser node) 
    {
		boolean OK = true;
	
		// With any other child count neither table is replaced.
		if (node.size() == 2)
		{
			XMLParser subNode;
			subNode = node.findElement("audio");
			if (subNode != null)
			{
				int size = subNode.size();
				// The table is sized by the total child count, so a non-stream child leaves its
				// slot null and marks the config invalid.
				audioStream = new String[size];
				for (int i = 0; i < size; i++)
				{
					XMLParser element = subNode.getElement(i); 
					String name = element.getTag();
					if (name != null && name.equalsIgnoreCase("stream"))
					{
					    audioStream[i] = element.attributes.find("id");
					}
					else
					{
					    OK = false;
					}
				}
			}
			else
			{
				OK = false;
			}
	
			subNode = node.findElement("subtitle");
			if (subNode != null)
			{
				int size = subNode.size();
				subtitleStream = new String[size];
				for (int i = 0; i < size; i++)
				{
					XMLParser element = subNode.getElement(i); 
					String name = element.getTag();
					if (name != null && name.equalsIgnoreCase("stream"))
					{
					    subtitleStream[i] = element.attributes.find("id");
					}
					else
					{
					    OK = false;
					}
				}
			}
			else
			{
				OK = false;
			}
		}
		else
		{
		    OK = false;
		}
		
		if(!OK)
		{
			Debugging.dmsg("ESS - stream config map is invalid");
		}
    }
    
    /**
     * Each "map" child becomes one row holding its audiosel and audioout attributes. Reading stops
     * at the first child that is not a map, and the map is then logged as invalid.
     */
    private static void loadAudioMap(XMLParser node) 
    {
		boolean OK = true;
		
		// extract values from the audio map
		int size = node.size();
		audioMap = new AudioMapEntry[size];
		
		for (int i = 0; i < size; i++)
		{
			XMLParser element = node.getElement(i); 
			String name = element.getTag();
	
			if (name == null || name.equalsIgnoreCase("map") == false)
			{
			    OK = false;
			    break;
			}
	
		    String audioSel = element.attributes.find("audiosel");
		    String audioOut = element.attributes.find("audioout");
		    
		    audioMap[i] = new AudioMapEntry();
		    
		    audioMap[i].audioSelect = audioSel;  
		    audioMap[i].audioStream = audioOut;  
		}
		
		if(!OK)
		{
			Debugging.dmsg("ESS - audio map is invalid");
		}
    }

    /**
     * Rows keep their audiosel and subtitlesel attributes. subtitleout is split with
     * FileUtils.tokenizeString on the delimiters ", "; when exactly two tokens come back, the
     * first is the stream ID and the second turns the stream on if it equals "on", ignoring case.
     */
    private static void loadSubtitleMap(XMLParser node) 
    {
		boolean OK = true;
	
		// extract values from the subtitle map
		int size = node.size();
		subtitleMap = new SubtitleMapEntry[size];
		
		for (int i = 0; i < size; i++)
		{
			XMLParser element = node.getElement(i); 
			String name = element.getTag();
	
			if (name == null || name.equalsIgnoreCase("map") == false)
			{
			    OK = false;
			    break;
			}
	
			String audioSel = element.attributes.find("audiosel");
			String subtitleSel = element.attributes.find("subtitlesel");
			String subtitleOut = element.attributes.find("subtitleout");
			String[] subtitleOutTokens = null;
			if (subtitleOut != null)
			{
				subtitleOutTokens = FileUtils.tokenizeString(subtitleOut, ", ");
			}
			
			subtitleMap[i] = new SubtitleMapEntry();
		    subtitleMap[i].audioSelect = audioSel;  
		    subtitleMap[i].subtitleSelect = subtitleSel;  
			
			// For any other token count, the row keeps a null stream and enabled false.
			if (subtitleOutTokens != null && subtitleOutTokens.length == 2)
			{
			    subtitleMap[i].subtitleStream = subtitleOutTokens[0];  
			    subtitleMap[i].subtitleEnabled = subtitleOutTokens[1].equalsIgnoreCase("on");
			}
		}
		
		if(!OK)
		{
			Debugging.dmsg("ESS - subtitle map is invalid");
		}
		
		// the subtitle button that is not in the map is the subtitles off button
		subtitlesOffID = null;

	    // Scans only the first subtitle menu. Each button whose ID matches no row's subtitle
	    // select becomes the off ID, so the last such button wins; without the menus set, it stays
	    // null.
	    if (subtitleSelectComponent != null && subtitleSelectComponent.size() >= 1) {
	
	    	Menu subtitleComponent = (Menu)subtitleSelectComponent.get(0);
	
	    	ArrayList buttons = subtitleComponent.getButtons();
	    	
			for (int buttonID = 0; buttonID < buttons.size(); buttonID++) {
					
				Button button=(Button)buttons.get(buttonID);
				
				boolean found = false;
				
			    for (int i = 0; i < subtitleMap.length; i++)
				{
					// equalsIgnoreCase returns false for a null argument, so rows without a
					// subtitle select never match a button.
					if (button.getID().equalsIgnoreCase(subtitleMap[i].subtitleSelect))
					{
					    found = true;
					    break;
					}
				}
			    
			    if (found == false)
			    	subtitlesOffID = button.getID();
				
				   
			}
		}
    }
    
    /**
     * Rows are scanned in order, and the first one that has a null select or matches ignoring case
     * supplies the stream ID. A null language or no match yields entry 0's stream, and missing
     * maps yield null.
     */
    private static String mapAudioSelectIDToAudioStreamID(String audioLanguage)  
    {
    	Debugging.dmsg("audioLanguage = "+audioLanguage);
		if (audioMap != null && audioMap.length != 0)
		{
			
			if (audioLanguage == null)
			{
				Debugging.dmsg("audioLanguage = null set stream 0");
			    return audioMap[0].audioStream;
			}
			
			for (int i = 0; i < audioMap.length; i++)
			{
				if (audioMap[i].audioSelect == null)
				{
					Debugging.dmsg("audioMap audio select = null return "+i);
				    return audioMap[i].audioStream;
				}

				if (audioLanguage.equalsIgnoreCase(audioMap[i].audioSelect))
				{
					Debugging.dmsg("audioMap audio select = audioLanguage return "+i);
				    return audioMap[i].audioStream;
				}
			}
			Debugging.dmsg("no match return audioMap 0");
		    return audioMap[0].audioStream;
		}
	
		Debugging.dmsg("can't map return");
		return null;
    }
    
    	
    /**
     * A null audio or subtitle selection returns entry 0's stream, disabled. Otherwise the first
     * row that fits wins: null audio and null subtitle match anything, null audio matches on
     * subtitle alone, both keys must both match, and audio alone matches on audio. With no fit,
     * entry 0 is returned with its own flag, and missing maps give null.
     */
    private static SubtitleStreamInfo mapSubtitleSelectIDToSubtitleStreamID(String audioLanguage, String subtitleLanguage)
    {
		if (subtitleMap != null && subtitleMap.length != 0)
		{
			SubtitleStreamInfo result = new SubtitleStreamInfo();
			if (audioLanguage == null || subtitleLanguage == null)
			{
				result.streamID = subtitleMap[0].subtitleStream;
				result.enabled = false;
				return result;
			}
			
			for (int i = 0; i < subtitleMap.length; i++)
			{
				if (subtitleMap[i].audioSelect == null)
				{
					if (subtitleMap[i].subtitleSelect == null)
					{
						result.streamID = subtitleMap[i].subtitleStream;
						result.enabled = subtitleMap[i].subtitleEnabled;
				    return(result);
					}
					if (subtitleLanguage.equalsIgnoreCase(subtitleMap[i].subtitleSelect))
					{
					    result.streamID = subtitleMap[i].subtitleStream;
					    result.enabled = subtitleMap[i].subtitleEnabled;
					    return(result);
					}
				}
				else if (subtitleMap[i].subtitleSelect != null)
				{
					if (audioLanguage.equalsIgnoreCase(subtitleMap[i].audioSelect) && subtitleLanguage.equalsIgnoreCase(subtitleMap[i].subtitleSelect))
					{
					    result.streamID = subtitleMap[i].subtitleStream;
					    result.enabled = subtitleMap[i].subtitleEnabled;
					    return(result);
					}
				}
				else if (audioLanguage.equalsIgnoreCase(subtitleMap[i].audioSelect))
				{
					result.streamID = subtitleMap[i].subtitleStream;
					result.enabled = subtitleMap[i].subtitleEnabled;
					return(result);
				}
			}
		}
		else
		{
		    return(null);
		}
	
		//  return first stream on first map
		SubtitleStreamInfo result = new SubtitleStreamInfo();
		result.streamID = subtitleMap[0].subtitleStream;
		result.enabled = subtitleMap[0].subtitleEnabled;
		return(result);
    }
    
    /**
     * Reverse of the audio lookup: a null stream, or a stream ID that no row has, yields entry 0's
     * select ID, and missing maps give null.
     */
    private static String mapAudioStreamIDToAudioSelectID(String audioStream)
    {
		if (audioMap != null && audioMap.length != 0)
		{
			if (audioStream == null)
			{
			    return audioMap[0].audioSelect;
			}
			
			for(int i = 0; i < audioMap.length; i++)
			{
				if (audioMap[i].audioStream != null && audioMap[i].audioStream.equalsIgnoreCase(audioStream))
				    return audioMap[i].audioSelect;
			}
		    return audioMap[0].audioSelect;
		}
	
		return null;
    }

    /**
     * A disabled or null stream maps to the off button, or to entry 0's select if there is none.
     * Only enabled rows are matched; a match with a null select, or no match at all, gives
     * subtitlesOffID, which may itself be null and then counts as an unmapped surf.
     */
    private static String mapSubtitleStreamIDToSubtitleSelectID(String subtitleStream, boolean enabled)
    {
		if (subtitleMap != null && subtitleMap.length != 0)
		{
			if (enabled == false || subtitleStream == null)
			{
				if (subtitlesOffID != null)
				    return subtitlesOffID;
				else
					return subtitleMap[0].subtitleSelect;
			}
			
			for (int i = 0; i < subtitleMap.length; i++)
			{
				if (subtitleMap[i].subtitleStream != null
						&& subtitleMap[i].subtitleEnabled && subtitleMap[i].subtitleStream.equalsIgnoreCase(subtitleStream))
				{
					if (subtitleMap[i].subtitleSelect == null)
					    return subtitlesOffID;
					else
					    return subtitleMap[i].subtitleSelect;
				}
			}
			
		    return subtitlesOffID;
		}
		
		return null;
    }
   
    /**
     * Resets the current select IDs to the defaults whether or not new ones are read.
     */
    private static void loadLanguageDefaults(XMLParser node) 
    {

    	// with a null node the previously loaded defaults are reused
    	if(node != null)
		{
	    	defaultAudio = node.attributes.find("audio");
	    	defaultSubtitle = node.attributes.find("subtitle");
		}
    	
	// set user state from the defaults
	currentAudioSelectID = defaultAudio;
	currentSubtitleSelectID = defaultSubtitle;
    }
    

    
    private static void updateStreamMapping() 
    {
    	Debugging.dmsg("updateStreamMapping()");
		// Only the select IDs are inputs; the stream IDs, the enabled flag and both indexes are
		// all derived from them here.
		if(audioMap != null && subtitleMap != null )
		{
			currentAudioStreamID = mapAudioSelectIDToAudioStreamID(currentAudioSelectID);
			SubtitleStreamInfo res = mapSubtitleSelectIDToSubtitleStreamID(currentAudioSelectID, currentSubtitleSelectID);
		
			// The subtitle on/off state comes from the map row, so a row marked off overrides a
			// selected language.
			currentSubtitleStreamID = res.streamID; 
			currentSubtitleStreamEnabled = res.enabled;
			
			try
			{
				// Returns -1 when the ID is absent from the stream table, which falls back to stream
				// 1 as well. A null ID throws NullPointerException here, which is not caught, and so
				// does a missing stream table.
				currentAudioStreamIndex = convertAudioStreamIDtoAudioStreamIndex(currentAudioStreamID);
				if (currentAudioStreamIndex == -1)
				    currentAudioStreamIndex = 1;
			}
			catch(NumberFormatException e)
			{
				Debugging.dmsg("updateStreamMapping() Catch Audio stream index");
			    currentAudioStreamIndex = 1;  
			}
			
			try
			{
				currentSubtitleStreamIndex = convertSubtitleStreamIDtoSubtitleStreamIndex(currentSubtitleStreamID);
				if (currentSubtitleStreamIndex == -1)
				    currentSubtitleStreamIndex = 1;
			}
			catch(NumberFormatException e)
			{
				Debugging.dmsg("updateStreamMapping() Catch Sub stream index");
			    currentSubtitleStreamIndex = 1;  
			}
		}
		else
		{
			Debugging.dmsg("updateStreamMapping() Maps Do Not Exist");
			// Without maps, both indexes drop to 1 while the stream IDs and the enabled flag keep
			// their old values.
			currentAudioStreamIndex = 1;
		    currentSubtitleStreamIndex = 1;
		}
		
		// Saves on both paths, so the store always matches what was just computed.
		savePersistentSettings();
		
    }

    
    /**
     * Returns the 1-based position of the first ID equal ignoring case, or -1 if absent. For
     * example, with the table {"A","B"}, "b" gives 2.
     */
    private static int convertAudioStreamIDtoAudioStreamIndex(String id)
    {
		// match against table of available stream IDs as streams
		// are store in the player states
		for(int i = 0; i < audioStream.length; i++)
		{
		    if(id.equalsIgnoreCase(audioStream[i]))
		       return i+1;  
		}
	
		return(-1);	
    }
    
    private static int convertSubtitleStreamIDtoSubtitleStreamIndex(String id)
    {
		// match against table of available stream IDs as streams
		// are store in the player states
		for(int i = 0; i < subtitleStream.length; i++)
		{
		    if(id.equalsIgnoreCase(subtitleStream[i]))
		       return i+1;  
		}
	
		return(-1);	
    }

    /**
     * The table reads "threshold,delta;threshold,delta" and is scanned from the last entry back.
     * The first entry whose threshold is below currIndex applies: a delta of 666 returns 666, and
     * any other delta returns currIndex plus delta. With "0,0;3,2", index 4 gives 6 and index 2
     * gives 2. A null table returns the index unchanged.
     */
    private static int findOffsetsForAudioAndSubs(String playlistOffset, int currIndex) 
    {
    	if (playlistOffset == null) 
    	{
    		return currIndex;
    	}

    	String []offsets = FileUtils.tokenizeString(playlistOffset,";");
    	for (int i = offsets.length-1; i > -1; --i){ 
        	String []match = FileUtils.tokenizeString(offsets[i],",");
			// Entries that are not numbers throw NumberFormatException, which is not caught here.
			if (currIndex > (Integer.parseInt(match[0])))
			{
				if (Integer.parseInt(match[1]) == 666) {
					return Integer.parseInt(match[1]);
				} else {
					return currIndex+Integer.parseInt(match[1]);
				}
			} 
    	}
    	// When no entry's threshold is below the index, 666 is returned, which callers turn into
    	// stream 1 or subtitles off.
    	return 666;
    }

    //--------------------------------------------------------------------------------------
    // remember the current settings in the persistent store
    
    private static void savePersistentSettings() 
    {
	// Writes the same seven keys that readPersistentSettings reads back.
	PersistentSettings.setString(PersistentSettings.SETTING_AUDIOSELECTID,currentAudioSelectID);
	PersistentSettings.setString(PersistentSettings.SETTING_AUDIOSTREAMID,currentAudioStreamID);
	PersistentSettings.setInt(PersistentSettings.SETTING_AUDIOSTREAMINDEX,currentAudioStreamIndex);

	PersistentSettings.setString(PersistentSettings.SETTING_SUBTITLESELECTID,currentSubtitleSelectID);
	PersistentSettings.setString(PersistentSettings.SETTING_SUBTITLESTREAMID,currentSubtitleStreamID);
	PersistentSettings.setInt(PersistentSettings.SETTING_SUBTITLESTREAMINDEX,currentSubtitleStreamIndex);
	PersistentSettings.setBoolean(PersistentSettings.SETTING_SUBTITLESTREAMENABLED,currentSubtitleStreamEnabled);
    }
    
    private static void readPersistentSettings() 
    {
	// Restores every value without checking it against the loaded maps or stream tables.
	currentAudioSelectID = PersistentSettings.getString(PersistentSettings.SETTING_AUDIOSELECTID);
	currentAudioStreamID = PersistentSettings.getString(PersistentSettings.SETTING_AUDIOSTREAMID);
	currentAudioStreamIndex = PersistentSettings.getInt(PersistentSettings.SETTING_AUDIOSTREAMINDEX);

	currentSubtitleSelectID = PersistentSettings.getString(PersistentSettings.SETTING_SUBTITLESELECTID);
	currentSubtitleStreamID = PersistentSettings.getString(PersistentSettings.SETTING_SUBTITLESTREAMID);
	currentSubtitleStreamIndex = PersistentSettings.getInt(PersistentSettings.SETTING_SUBTITLESTREAMINDEX);
	currentSubtitleStreamEnabled = PersistentSettings.getBoolean(PersistentSettings.SETTING_SUBTITLESTREAMENABLED);
    }
    
    // menu auto selector
    
    public static void UpdateIndicatorsCommentaryStateChange() {
    	// Public entry point for refreshing the menu indicators after the commentary state
    	// changes.
    	LanguageManager.UpdateIndicators();
    }
    
    private static void UpdateIndicators(){
    	
	    // While commentary is on, every button in the first audio menu is cleared so that no
	    // language shows as selected, and other audio menus are left alone.
	    if (PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE)) {
	    	Debugging.dmsg("Commentary on");
	    	
        	Menu audioComponent = (Menu) audioSelectComponent.get(0);
            ArrayList buttons = audioComponent.getButtons();
            for (int i = 0; i < buttons.size(); i++) {
                    Button b = (Button) buttons.get(i);
                    b.setIndicated(false);
            }
    	
	    	// Clear and set
	    	if(PersistentSettings.getBoolean(PersistentSettings.SETTING_COMMENTARYSTATE_SUBSURFED)) {
 	
	           // turn off old one
	            if ((subtitleSelectComponent != null)&& 
	          		  (subtitleSelectComponent.size() >= 1)) {

	            	for (int compIdx = 0; compIdx < subtitleSelectComponent.size(); compIdx++) {

	                	Menu subtitleComponent = (Menu) subtitleSelectComponent.get(compIdx);
		            	//Set the new Indicator
		            	subtitleComponent.setIndicator(currentSubtitleSelectID);
	            	}
	            }
	    	}
	    	else {
	            // turn off old one
	            if ((subtitleSelectComponent != null)&& 
		          		  (subtitleSelectComponent.size() >= 1)) {

	            	for (int compIdx = 0; compIdx < subtitleSelectComponent.size(); compIdx++) {
		            	Menu subtitleComponent = (Menu) subtitleSelectComponent.get(compIdx);
		             	//Set the new Indicator
		            	subtitleComponent.setIndicator(subtitlesOffID);
	            	}
	            }
	    	}

		} else {
		    // turn off old one
		    if ((subtitleSelectComponent != null)&& 
		  		  (subtitleSelectComponent.size() >= 1)) {

		    	// With commentary off, every subtitle and audio menu is told to indicate the
		    	// current select IDs.
		    	for (int compIdx = 0; compIdx < subtitleSelectComponent.size(); compIdx++) {

		        	Menu subtitleComponent = (Menu) subtitleSelectComponent.get(compIdx);
		             	//Set the new Indicator
		        	subtitleComponent.setIndicator(currentSubtitleSelectID);
		    	}
		    }

		    // turn off old one
		    if ((audioSelectComponent != null)&& 
		  		  (audioSelectComponent.size() >= 1)) {

		    	for (int compIdx = 0; compIdx < audioSelectComponent.size(); compIdx++) {

		        	Menu audioComponent = (Menu) audioSelectComponent.get(compIdx);
		             	//Set the new Indicator
		        	audioComponent.setIndicator(currentAudioSelectID);
		    	}
		    }

		}
	    
    }
    
    /**
     * Clears every button in each menu, then marks the one whose ID matches the current selection.
     * Any exception thrown here is what setDefaultMapping catches in order to reset to the
     * defaults.
     */
    public static void InitialiseIndicators() {
    	
    	if ((subtitleSelectComponent != null)&& 
	  		  (subtitleSelectComponent.size() >= 1)) {

            	// turn off old one
    		for (int compIdx = 0; compIdx < subtitleSelectComponent.size(); compIdx++) {

            	Menu subtitleComponent = (Menu) subtitleSelectComponent.get(compIdx);
            	
	            ArrayList buttons = subtitleComponent.getButtons();
	            for (int i = 0; i < buttons.size(); i++) {
	                    Button b = (Button) buttons.get(i);
	                    b.setIndicated(false);
	            }
	            	
	            //Set the new Indicator
	            Button b = subtitleComponent.getButton(currentSubtitleSelectID);
            	b.setIndicated(true);
    		}
    	}
    	
    	if ((audioSelectComponent != null)&& 
	  		  (audioSelectComponent.size() >= 1)) {

            	// turn off old one
    		for (int compIdx = 0; compIdx < audioSelectComponent.size(); compIdx++) {

            	Menu audioComponent = (Menu) audioSelectComponent.get(compIdx);
            	
	            ArrayList buttons = audioComponent.getButtons();
	            for (int i = 0; i < buttons.size(); i++) {
	                    Button b = (Button) buttons.get(i);
	                    b.setIndicated(false);
	            }
	            	
	            //Set the new Indicator
	            Button b = audioComponent.getButton(currentAudioSelectID);
            	b.setIndicated(true);
    		}
    	}
    }

    
}
