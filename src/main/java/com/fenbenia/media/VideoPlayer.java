/*
 * Drives Blu-ray video playback for a menu xlet. init reads a disc XML descriptor into Playlist
 * objects, restores play-once and disc-tracker state from persistent settings, and starts a timer
 * that samples media time every 400 ms. The start methods hand a playlist to startPlaylist, which
 * builds a JMF Player for a BDLocator, waits for prefetch, seeks, and starts it once the old
 * player is torn down. controllerUpdate reacts to the player's events, and the start handling runs
 * only after both a StartEvent and a MediaPresentedEvent arrive, or after a 5 s fallback. Timer
 * threads, listener threads and callers all share the static player and the lockout and timeline
 * flags.
 */
package com.fenbenia.media;

import com.fenbenia.MenuXlet;
import com.fenbenia.util.AWTVideoSizeUtility;
import com.fenbenia.util.AngleChangeUtility;
import com.fenbenia.util.BDProperties;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.DiscTrackerManager;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.LanguageManager;
import com.fenbenia.util.PersistentSettings;
import com.fenbenia.util.PlaylistUtility;
import com.fenbenia.util.PrimaryAudioUtility;
import com.fenbenia.util.ResourceManager;
import com.fenbenia.util.SubtitleUtility;
import com.fenbenia.util.XMLParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.tv.service.SIManager;
import javax.tv.service.selection.ServiceContextException;

import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.davic.media.MediaLocator;
import org.davic.media.MediaPresentedEvent;

/**
 * Receives JMF controller events through controllerUpdate and Blu-ray mark and play-item
 * callbacks. Its run method starts whatever playlist the startPL_* fields describe.
 */
public class VideoPlayer implements ControllerListener, PlaybackListener, Runnable
{

    public static final String DEFAULT_DISC_CONFIG = "disc";
	/**
	 * The element that init looks up in the parsed descriptor. Each child of that element becomes
	 * one Playlist, in document order.
	 */
	public static final String ROOT_TAG="disc";
	/**
	 * Static, so every instance and every thread shares one player. Each start path closes or
	 * stops the previous player before replacing this reference.
	 */
	static Player player = null;
	MenuXlet menuXlet;
	/**
	 * The playlist now playing. startPlaylist and skipPlayOnceVideos assign it, and the event
	 * handlers, timer tasks and timeline methods read it.
	 */
	Playlist currPlaylist;
	/**
	 * -1 means no chapter mark was requested. startPlaylist forces it to -1 whenever a play item
	 * is given, so the BDLocator carries only one of the two.
	 */
	private int currPlayMark = -1;
	private int currPlayItem = -1;	
	/**
	 * Set by skipPlayOnceVideos on entering a play-once block that has not yet played. At end of
	 * media of a PlayOnceEnd playlist it is marked played and cleared.
	 */
	private Playlist playOnceBlockStart = null;	
	private int currentTitle = -1;
	/**
	 * Playlists in descriptor order. The position of a playlist in this list is what the persisted
	 * play-once status stores, so the order must stay stable between sessions.
	 */
	private ArrayList playlists = new ArrayList();
	/**
	 * IDs of resumable disc-tracker playlists that have not yet reached end of media. When the
	 * last one is removed, the tracker state becomes "off".
	 */
	private ArrayList disctracker_playlists = new ArrayList(); 
	private int currState = 0;
	
	/**
	 * resumeValid, resumePlaylist, resumePlayMark and resumeTime are refreshed by the
	 * media-position timer while a resumable playlist plays. They are also loaded by
	 * readResumeInfo.
	 */
	boolean resumeValid = false;
	Playlist resumePlaylist = null;
	int resumePlayMark = -1;
	long resumeTime = 0;
	private int resumePlayMark_backup = -1;
	private long resumeTime_backup = 0;
	/**
	 * Set true by stop() and cleared again at the next handled start event.
	 */
	private boolean blockResumeBackup = false;
	
	private static final String TRUE = "true";	
	private static final String FALSE = "false";
	private static PlayList[] BDplayLists = null;

    /**
     * startPL_* hold the arguments for run(). Only startPlaylistAtMarkSynchronized fills them,
     * just before calling run on its own thread.
     */
    private String startPL_playList;
    private int startPL_playMark;
    private int startPL_playItem;
    private boolean startPL_tryResume;
    private boolean startPL_hideMenu; 
    private long startPL_TC;
	/**
	 * True while a looping playlist restarts from time 0. The StartEvent that follows then only
	 * clears this flag and does not run start handling again.
	 */
	public boolean looping = false;
	/**
	 * startEventOccurred and mediaPresentedEventOccurred record which of the two start-related
	 * events arrived first. handleStartEvent runs when the second one arrives.
	 */
	private boolean startEventOccurred = false;
	private boolean mediaPresentedEventOccurred = false;
	/**
	 * SD flag of the previous playlist. When the new playlist's flag differs, the onStart actions
	 * are delayed by 1000 ms.
	 */
	private boolean isSD = false;
	/**
	 * While true, the media-position timer does not pop up the timeline. It is set when a start
	 * hides the menu and cleared by the onStart or unlock timers, or when a start fails.
	 */
	boolean lockoutPopup = false;
	private boolean videoScaled = false;
	private boolean timelineShowing = false;	
	/**
	 * Blocks the automatic timeline and enableTimeline. It is set at start, end of media and when
	 * resources are unavailable, and cleared 2 s after a resumable playlist starts.
	 */
	boolean lockoutTimeline = false;
	private boolean timelineEnabled = true;
	/**
	 * A non-null value means a hide is pending. hideTimeline and toggleTimeline schedule a new
	 * hide only while this is null.
	 */
	private Timer timelineTimer = null;
	private Timer unlocktimelineTimer = null;
	private Timer startEventTimer = null;
	Timer mediaPositionTimer = null;
	/**
	 * The media time in nanoseconds from the previous 400 ms tick. It is compared with the current
	 * time to detect jumps.
	 */
	long lastMediaNanos = 0;
	/**
	 * -1 means no override. Otherwise getTimelineData reports this time and
	 * timelineOverrideChapter instead of the live values when paused or with no timeline.
	 */
	private long timelineOverrideTime = -1;
	private int timelineOverrideChapter = 0;
	public final Object mediaMonitor = new Object();
	/**
	 * True after resizeVideo was called with anything but the 0,0,1920,1080 full frame.
	 * startPlaylist restores full frame for the new playlist.
	 */
	private boolean resized = false;
	/**
	 * True from the start of a startPlaylist call until its new player has been prefetched and
	 * positioned. While it is true, handleStartEvent returns without doing anything.
	 */
	private boolean startingNewPlaylist = false;
	Timer unblockTimer = null;
	/**
	 * Lets UnblockTask skip its unblock when a StopEvent or explicit unblock already released the
	 * waiter.
	 */
	boolean alreadyUnblocked = false;
	/**
	 * Set by unblock and consumed by block. An unblock that arrives before block is called is
	 * therefore not lost.
	 */
	private volatile boolean ready = false;
	public int episodeNumber = -1;	
	/**
	 * Set by controllerUpdate on PrefetchCompleteEvent and polled by waitForPrefetch.
	 * prefetchMonitor is the object they signal on.
	 */
	boolean prefetchComplete = false;
	private final Object prefetchMonitor = new Object();
	/**
	 * Cached PlaybackControl of the current player. skipToMark clears it after each use, so a
	 * replaced player is queried afresh.
	 */
	private PlaybackControl playbackControl = null;
	
	/**
	 * Static and shared by all instances, so a listener added through any instance receives events
	 * from every instance.
	 */
	protected static ArrayList listeners =
		new ArrayList();
	
	private PlayListChangeControl plcontrol = null;

	
	public void addPlayerListener(PlayerListener listener)
	{
		listeners.add(listener);
	}
	
	public void removePlayerListener(PlayerListener listener)
	{
	    listeners.remove(listener);		
	}
	
	// Notifies each registered listener on its own thread
	void firePlayerEvent(PlayerEvent evt)
	{
        for(int i = 0; i < listeners.size(); i++)
	    {
	      // Each listener gets its own new thread. Delivery order across listeners is therefore
	      // not fixed, and a slow listener cannot hold up controllerUpdate.
	      Thread thread = new Thread(new EventRunnable(evt, (PlayerListener) listeners.get(i)));
	      thread.start();
	    }		
	}
	
	public void init(MenuXlet xlet)
	{
		menuXlet = xlet;
		
		// load playlists from xml file
		try
		{
		    String discConfig = "disc.xml"; // default disc
    		
		    // see if there is saved valued
		    String language = PersistentSettings.getString(PersistentSettings.SETTING_LANGUAGE);
		    // A saved language picks a per-language descriptor. For example, the value "en"
		    // selects disc_en.xml under the resource root.
		    if (!language.equals(""))
		    {
		        // ok, we have something save, so open that disk descriptor
		        discConfig = "disc_" + language + ".xml";
		    }
		    
		    // A missing per-language descriptor falls back to disc.xml, so a stale language
		    // setting still loads a disc.
		    if (!FileUtils.fileExists(ResourceManager.getFileRoot() + discConfig)) 
		    {
                // the corresponding disc_xx.xml is missing, fall back to the default
                discConfig = "disc.xml"; // default disc
                
            }
		        
		    Debugging.dmsg("ESS - Loading discconfig: "+discConfig);
		    
    		String filename = ResourceManager.getFileRoot() + discConfig;
    		
    		BufferedReader in=new BufferedReader(new FileReader(filename));		
    		XMLParser xmlroot=new XMLParser(in);
    		// The reader is closed before the tree is walked. Everything after this works only on
    		// the XMLParser nodes.
    		in.close();
    		XMLParser rootNode=xmlroot.findElement(ROOT_TAG);
    		
    		// Each child element becomes a Playlist appended to playlists. Its position here is
    		// the index the play-once status refers to.
    		for(int i=0;i<rootNode.size();i++){
    			XMLParser n=rootNode.getElement(i);
				
    			addPlaylist(n);
    		}//end for
    		
    		//get play once blocks status
    		String playlistStatus = PersistentSettings.getString(PersistentSettings.SETTING_PLAYONCESTATUS);
    		// The status is a comma-separated list of playlist indexes written by
    		// updatePersistentSettingsPlayOnceStatus. For example, "0,3" marks playlists 0 and 3
    		// as played.
    		String[] tokens = FileUtils.tokenizeString(playlistStatus, ",");     		    	
            if(tokens != null)
            {
    	        for(int i=0; i<tokens.length; i++)
    	        {
    	            // A token that is not a number is skipped, so the rest of init, including the
    	            // media position timer, still runs.
    	            int playlistIdx;
    	            try
    	            {
    	                playlistIdx = Integer.parseInt(tokens[i]);
    	            }
    	            catch (NumberFormatException e)
    	            {
    	                Debugging.dmsg("VideoPlayer.init(): play-once status " + e);
    	                continue;
    	            }
    	            // An index not below the playlist count is ignored. For example, 7 is dropped
    	            // when the descriptor yields 5 playlists.
    	            if(playlistIdx < playlists.size())
    	            {
    	                Playlist p = (Playlist)playlists.get(Integer.parseInt(tokens[i]));
    	                p.setPlayOnceBlockPlayed(true);
    	            }
    	        }
            }    		

            // check for disctracker
    		for (int i=0; i<playlists.size(); i++) 
			{
				Playlist p = (Playlist) playlists.get(i);

				
    			// Every resumable disc-tracker playlist is collected. Once at least one is found,
    			// the tracker's time and play mark are copied into the resume settings on each
    			// remaining iteration.
    			if (p.isResumableDiscTracker())
    			{
    				disctracker_playlists.add(p.getID());				
    			}
				
    			if(!disctracker_playlists.isEmpty()){
					Debugging.dmsg("                         Setting Disc Tracker in INITIALIZE VIDEO PLAYER");
    				PersistentSettings.setLong(PersistentSettings.SETTING_RESUMETIME, DiscTrackerManager.getTrackerTime() );
            		PersistentSettings.setInt(PersistentSettings.SETTING_RESUMEPLAYMARK, DiscTrackerManager.getTrackerPlayMark());
				}    							
			}
    		
    		// add play items to each playlist
			addPlayitems();
    
			// Monitor media position using sync block and timer; the timer of an earlier init is
			// replaced, not left running beside the new one
            if (mediaPositionTimer != null)
                mediaPositionTimer.cancel();
            // The first tick comes 1000 ms after init and then one every 400 ms. Each tick holds
            // mediaMonitor.
            mediaPositionTimer = new Timer();
            mediaPositionTimer.schedule(new TimerTask()
            {
                public void run()
                {
                    synchronized (mediaMonitor)
                    {
                        // Any exception in a tick is caught and dropped, so the Timer thread
                        // survives and sampling continues. This includes a null player before the
                        // first start.
                        try
                        {
                            long currentMediaNanos = player.getMediaNanoseconds();                            
                            if(currPlaylist!=null && currPlaylist.isResumable())
                            {
                                resumeTime = player.getMediaNanoseconds();
                                resumePlaylist = currPlaylist;
                                // The BD chapter number is 1-based and the play mark 0-based.
                                // Chapter 3 is stored as mark 2, and getTimelineData adds the 1
                                // back.
                                resumePlayMark = BDProperties.getChapterNumber()-1;
                                DiscTrackerManager.setTrackerTime(resumeTime);        				
                                DiscTrackerManager.setTrackerPlayMark(resumePlayMark);
                                // The resume playlist ID is persisted only while resumeValid is
                                // set. resumeValid is set only after a resumable playlist started
                                // successfully.
                                if (resumePlaylist != null && currPlaylist!=null && resumeValid)
                                {
                                    PersistentSettings.setString(PersistentSettings.SETTING_RESUMEPLAYLIST, resumePlaylist.getID());
                                }
                                
                            }
                            // A jump of more than 2,000,000,000 ns (2 s) between two 400 ms
                            // samples, or a backwards move, means a seek or chapter skip. For
                            // example, 10 s then 40 s shows the timeline, but only at rate 1.0
                            // with both lockouts off on a resumable playlist.
                            if ( (((currentMediaNanos - lastMediaNanos) > 2000000000) 
                                    || ((currentMediaNanos - lastMediaNanos) < 0)) 
                                    && player.getRate() == 1.0f && !lockoutPopup 
                                    && !lockoutTimeline 
                                    && currPlaylist.isResumable()
                                    )
                            {
                                // The chapter must fall within the button count of the timeline's
                                // "_SS" menu. With 12 buttons, chapters 1 to 12 show the timeline
                                // and chapter 0 or 13 does not.
                                if (BDProperties.getChapterNumber() > 0 &&
                                        BDProperties.getChapterNumber() <= menuXlet.getLayoutManager().getMenu(
                                        currPlaylist.getTimeline()+"_SS").getButtons().size())
                                {
                                    Debugging.dmsg("+++++mediaMonitor : showTimeline()");
                                    try {
                                        Thread.sleep(200);
                                    } catch(InterruptedException e) {
                                    }
                                    showTimeline();
                                }
                                // Called even after showTimeline. showTimeline leaves
                                // timelineTimer null, so this schedules the 5 s hide of the
                                // overlay just shown.
                                hideTimeline();
                                
                            }
                            lastMediaNanos = currentMediaNanos;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }, 
            
            1000,
            400
			);    	
		} catch (Exception e) {
		    // Any failure while loading stops init at that point. Playlists already added stay,
		    // and later steps such as the timer may not have run.
		    Debugging.dmsg("VideoPlayer.init(): " + e);
		}//end catch
	}
	
	private void addPlaylist(XMLParser n)
	{
		playlists.add(new Playlist(n));
	}

	// Play the menu opener initially
	public void start()
	{
		// Plays the trailer playlist as the first thing shown.
		Playlist startPlaylist = Playlist.getTrailerPlaylist();
		try
		{
            BDLocator locator = new BDLocator(startPlaylist.getLocator());
            MediaLocator ml = new MediaLocator(locator);
            // A player that already exists is let go before it is replaced.
            if (player != null)
            {
                player.removeControllerListener(this);
                player.close();
            }
            // This player is created only for the trailer locator. startPlaylist then takes it as
            // the old player and stops, closes and deallocates it after its own player is
            // prefetched.
            player = Manager.createPlayer(ml);
            // Wait for pl to be loaded into startPlayer
            try {
                Thread.sleep(200);
            } catch(InterruptedException e) {
            }
			
			if (startPlaylist != null)
			{
				// Runs on a new thread at mark 0, without resume, with the menu hidden.
				startPlaylistAtMark(startPlaylist.getID(), 0, false); 
			}
		}
		catch(Exception e)
		{
		    Debugging.dmsg("VideoPlayer.start(): " + e);
		}
	}

	// when Dynamic Video Menu opens create the player
	public void initializePlayer()
	{
		try
		{
            // Access the DVM playlist
            Playlist playlist = Playlist.getDVMPlaylist();
            // With no DVM playlist the existing player is left as is.
            if (playlist == null )
            	return;
				
            BDLocator locator = new BDLocator(playlist.getLocator());
            MediaLocator ml = new MediaLocator(locator);
            if (player != null)
            {
                player.removeControllerListener(this);
                player.close();
            }
            // The player is only created, not prefetched, started or given this listener.
            // startPlaylist later replaces it as the old player.
            player = Manager.createPlayer(ml);
	
			Thread.sleep(200);						

		} catch(Exception e) {
		    Debugging.dmsg("VideoPlayer.initializePlayer(): " + e);
		}			
		
	}



	
	public void start_firstPlay()
	{
		Playlist startPlaylist = Playlist.getDVMPlaylist();
		try
		{
            // Wait for pl to be loaded into startPlayer
            try {
                Thread.sleep(200);
            } catch(InterruptedException e) {
            }
			
			// With a player region equal to regionCode and a parental setting below parentalLevel,
			// the ParentalWarning playlist plays first. Every other case goes straight to the DVM
			// playlist at play item 99.
			int parentalLevel = 1;
			int regionCode = 1;
			
			if (BDProperties.getPlayerRegion()==regionCode)	
			{
				if (BDProperties.getPlayerParentalSetting()<parentalLevel)
					startPlaylistAtMark("ParentalWarning", 0, false);
				else
				{
					if (startPlaylist != null)
					{
						startPlaylistAtItem(startPlaylist.getID(),99, false); 
					}												
				}			
			}
			else
			{
				if (startPlaylist != null)
				{
					startPlaylistAtItem(startPlaylist.getID(),99, false); 
				}									
			}			


			
						
		}
		catch(Exception e)
		{
            Debugging.dmsg("VideoPlayer.start(): " + e);
		}
	}
	
	
	/**
	 * The start methods that start a thread hand it their own arguments, so that two calls close
	 * together cannot overwrite each other's arguments before the thread reads them.
	 * startPlaylistAtMarkSynchronized stores its arguments in the startPL_* fields that run() reads.
	 */
	public synchronized void startPlaylistAtMark(String p, int m, boolean tryResume)
	{
		// The three-argument form always hides the menu.
		startPlaylistAtMark(p, m, tryResume, true);
	}
	
	public synchronized void startPlaylistAtMark(final String p, final int m, final boolean tryResume, final boolean hideMenu)
	{
        // start playlist in new thread
		{
			// Only thread creation runs under this method's lock. The new thread then waits for
			// the monitor of the synchronized startPlaylist, so starts requested close together
			// run one after another.
			Thread t = new Thread(new Runnable() { public void run() { startPlaylist(p, -1, m, -1, tryResume, hideMenu); } });
			t.setName("playlistStartUpMark");
			t.start();
		}
			
	}	
	
	public synchronized void startPlaylistAtMarkSynchronized(String p, int m, boolean tryResume)
	{
		// Starts the playlist on the calling thread
        startPL_playList = p;
        startPL_playMark = m;
        // -1 for the play item and the time code means neither is used.
        startPL_playItem = -1;
        startPL_TC = -1;
        startPL_tryResume = tryResume;
        startPL_hideMenu = true;
        // run() calls the synchronized startPlaylist on this same thread while it already holds
        // the monitor. Java monitors are reentrant, so it proceeds at once.
        run();

	}
	
	public synchronized void startPlaylistAtItem(final String p, final int i, final boolean tryResume)
	{
		// The mark argument 0 has no effect here, because a given play item makes startPlaylist
		// set the mark to -1.
		Thread t = new Thread(new Runnable() { public void run() { startPlaylist(p, i, 0, -1, tryResume, true); } });
		t.setName("playlistStartUpItem");
		t.start();
		
	}	
	
	/**
	 * reqTC becomes a JMF Time, whose long constructor takes nanoseconds. For example, 5 s is
	 * 5,000,000,000.
	 */
	public synchronized void startPlaylistAtTC(final String p, final long reqTC, final boolean tryResume)
	{
        // start playlist in new thread
		Thread t = new Thread(new Runnable() { public void run() { startPlaylist(p, -1, 0, reqTC, tryResume, true); } });
		t.setName("playlistStartUpTC");
		t.start();
	}		
	
	
	public void run()
	{
	   Debugging.dmsg(startPL_playList + " " + startPL_playItem + " " + startPL_playMark + " " + startPL_TC + " " + startPL_tryResume + " " + startPL_hideMenu );
	    
	   // Uses whatever the startPL_* fields hold at the moment of the call.
	   startPlaylist(startPL_playList, startPL_playItem, startPL_playMark, startPL_TC, startPL_tryResume, startPL_hideMenu);	    
	   
	}	
	

	public synchronized void startPlaylist(String p, int i, int m, long reqTC, boolean tryResume, boolean hideMenu)
	{
        // 0 means no seek. A resume time or time code of exactly 0 therefore also starts from the
        // beginning.
        long startPlayTime = 0;        
		// Reject additional controller requests
		DiscTrackerManager.rejectFurtherInput = true;
		// The popup stays locked until the onStart task, the unlock timer, or the failure path
		// below releases it.
		if (hideMenu)
            lockoutPopup = true;
		
		// Clears the frozen timeline position, so getTimelineData reports live values for the new
		// playlist.
		timelineOverrideTime = -1;
		timelineOverrideChapter = 0;
		try
		{
			mediaPositionTimer.wait();
		} catch (Exception e) {}
		
		// The timeline menu name comes from the playlist being replaced. That is why this hide
		// runs before currPlaylist is reassigned below.
		if (timelineShowing)
		{
			if (timelineTimer!=null)
			{
				try {
					timelineTimer.cancel();
					timelineTimer = null;
				} catch (Exception e) {}        							
			}
			timelineShowing = false;
			synchronized (menuXlet.getLayoutManager().keyPressMonitor)
			{ 
				menuXlet.getLayoutManager().getMenu(
					    currPlaylist.getTimeline()   ).hide();					
			}        					
		}
		
		
		
		//Language Stuff
		LanguageManager.checkStreamSurfing(currPlaylist);
        
		
		try
		{
			Debugging.dmsg("start new playlist");

            // From here until the new player is positioned, StartEvent handling for the old or new
            // player is suppressed.
            startingNewPlaylist = true; 

		    // Resume applies only when it was requested, resume state is valid, and the requested
		    // ID equals the resume playlist's ID, ignoring case. The start time then comes from
		    // the disc tracker.
		    if (tryResume && resumeValid && getPlaylist(p).getID().equalsIgnoreCase(resumePlaylist.getID()))
		    {
		    	Debugging.dmsg("Trying Resume: "+getPlaylist(p).getID());
		        currPlaylist = resumePlaylist;
		        resumeTime = DiscTrackerManager.getTrackerTime();
		        startPlayTime = resumeTime;
		        
		    }
		    else if(tryResume && resumeValid && episodeNumber>0 && getPlaylist(p).getEpisodeNumber()>0 && resumePlaylist.getID().endsWith("PA"))
		    {
		    	// Episodic resume plays the saved resume playlist rather than the one requested.
		    	// This needs a positive episodeNumber, a requested playlist with an episode
		    	// number, and a resume playlist ID ending in "PA".
		    	Debugging.dmsg("Trying Resume for Episodic: "+getCurrentPlaylist().getID());
		    	currPlaylist = resumePlaylist;
		    	resumeTime = DiscTrackerManager.getTrackerTime(); 
		    	startPlayTime = resumeTime;
		    }
		    else
		    {
		    	// Without resume the requested playlist plays. A time code other than -1 becomes
		    	// the start position.
		    	Debugging.dmsg("NO Resume: "+getPlaylist(p).getID());
        		updateResumeInfo();
		        currPlaylist = getPlaylist(p);
		        if (reqTC != -1)
		            startPlayTime = reqTC;
		    }
		    
            if(currPlaylist.getTimeline() == null || currPlaylist.getTimeline().equals(""))
                disableTimeline();

            if(hideMenu)
                menuXlet.getLayoutManager().hideMenu();
            
            this.currPlayMark = m;
            this.currPlayItem = i;    
            
            // A play item wins over a mark. For example, item 99 with mark 0 yields mark -1.
            if(currPlayItem != -1)
                currPlayMark = -1; 
            
            //check for playonce blocks
            skipPlayOnceVideos();

   		    startEventOccurred = false;
   		    mediaPresentedEventOccurred = false;

            // Detaching first keeps the old player's stop and close events, such as a StopEvent
            // that would call unblock, from reaching controllerUpdate.
            if(player != null)
                player.removeControllerListener(this);

            // The old player keeps running while the new one is created and prefetched. It is
            // stopped, closed and deallocated only just before the new one starts.
            Player stopPlayer = player;
    	    // The locator is built from the numeric playlist ID plus either the play item or the
    	    // mark, with -1 for the unused one.
    	    BDLocator locator = new BDLocator(null, -1, currPlaylist.getPlaylistID(), currPlayItem, currPlayMark, null);
   			MediaLocator ml = new MediaLocator(locator);   			
            player = Manager.createPlayer(ml);
   			
   		    if(currPlayMark != -1)
   		        PlaylistUtility.setPlaylist(locator, player);
    		
            // The listener is added before prefetch, so the PrefetchCompleteEvent reaches
            // controllerUpdate and wakes waitForPrefetch.
            player.addControllerListener(this);
            		
   			player.prefetch();
   			// Returns after prefetch completes or after about 10 s. Playback goes on in either
   			// case.
   			waitForPrefetch();   				
   					
   			// The seek happens only after prefetch, with startPlayTime in nanoseconds.
   			if(startPlayTime!=0)
   				player.setMediaTime(new Time(startPlayTime));   			
   		    
   		    // Undoes any earlier shrink, so each new playlist starts full frame.
   		    if(resized)
   		        resizeVideo(0,0,1920,1080);

   		    LanguageManager.setAudioAndSubtitleStreams(currPlaylist);
   		    
   		    // Start handling is allowed again only now. The StartEvent from player.start below is
   		    // therefore handled.
   		    startingNewPlaylist = false;
		    
            if(stopPlayer != null)
            {
                stopPlayer.stop();
                stopPlayer.close();
                stopPlayer.deallocate();
            }


   			// The new player starts only after the old one has been released.
   			player.start();            
			
            
		    // update state
			if(currPlaylist.isResumable())
	        {
	            // A resumable playlist marks resume state valid and records its ID with the disc
	            // tracker. The media-position timer then keeps the position up to date.
	            resumeValid = true;
	            DiscTrackerManager.setTrackerPlaylistID(currPlaylist.getID());
	            PersistentSettings.setBoolean(PersistentSettings.SETTING_RESUMEVALID, true);
	            
            }
			
			if(currPlaylist.getEpisodeNumber() > 0)
	        {
	            episodeNumber = currPlaylist.getEpisodeNumber();
	        }
			
	        // An episode that is not resumable invalidates resume, so the resume branches above
	        // are skipped next time.
	        if(currPlaylist.getEpisodeNumber() > 0 && !currPlaylist.isResumable())
	        {
	            resumeValid = false;
	        }
	        
			// Input is accepted again only when the whole start succeeded.
			DiscTrackerManager.rejectFurtherInput = false;
		} catch (Exception e) {
		    Debugging.dmsg("VideoPlayer.startPlaylistAt(): " + e);
		    // No start handling follows a failed start, so what this call locked is unlocked here.
		    DiscTrackerManager.rejectFurtherInput = false;
		    if (hideMenu)
		        lockoutPopup = false;
		}
	}		
	
    public void skipToMark(int mark)
    {
        
        getPlaybackControl().skipToMark(mark);
        // The cached control is dropped after use. The next skip then fetches the control from
        // whichever player is current.
        playbackControl = null;
    }
    
    /**
     * The PlaybackControl class is resolved once into a static field, and the player control is
     * looked up by that class's name.
     */
    private PlaybackControl getPlaybackControl() {
        if(null == playbackControl) {
            playbackControl = (PlaybackControl)
            player.getControl(
                    (playbackControlClass == null
                     ? (playbackControlClass = classForName("org.bluray.media.PlaybackControl"))
                            : playbackControlClass).getName()
            ); 
            
        }
        return playbackControl;
    }    
    
    private PlayListChangeControl getPlayListControl() throws NoPlayerException, SecurityException, IOException, ServiceContextException 
    {
        // Cached for the lifetime of this object and looked up from getPlayer() on first use.
        if (plcontrol == null) 
        {
            String name = (playListChangeControlClass == null? (playListChangeControlClass = classForName("org.bluray.media.PlayListChangeControl")): playListChangeControlClass).getName();
            plcontrol = (PlayListChangeControl) getPlayer().getControl(name);
        }
        return plcontrol;
    }
      
    /**
     * Waits at most 10 rounds of up to 1 s each. It stops early when a PrefetchCompleteEvent sets
     * the flag and notifies, or when the player reports the Prefetched state.
     */
    public void waitForPrefetch()
    {
        // Reset before waiting, so this call waits for a new completion.
        prefetchComplete = false;        
        
        int remainingRetries = 10;
        
        while(!prefetchComplete && remainingRetries > 0)
        {
            Debugging.dmsg("waiting for prefetch");
            synchronized(prefetchMonitor)
            {
                try{
                    prefetchMonitor.wait(1000);
                }catch(InterruptedException e){}
                remainingRetries--;
            }
            // A null player still uses up a retry, so the loop ends after 10 rounds at most.
            if(player == null) continue;
            if(player.getState() == Player.Prefetched) break;
        }
    }
    



    /**
     * The outer loop repeats while any skip happened. A played block that leads straight into
     * another played block is therefore also passed over.
     */
    public void skipPlayOnceVideos()
    {
        boolean processedSkip = false;
        do
        {
            processedSkip = false;
            // An unplayed block start that is not on-entry is remembered in playOnceBlockStart.
            // End of media of the block's end playlist then marks it played.
            if((getCurrentPlaylist().getPlayOnceStart() || getCurrentPlaylist().getPlayOnceOnEntry()))
            {
                if(getCurrentPlaylist().getPlayOnceBlockPlayed())
                {
                    boolean skipped = false;
                    // The walk follows next links until a PlayOnceEnd or on-entry playlist has
                    // been left. For example, A(start, played) to B to C(end) to D stops at D,
                    // with the mark taken from D's next-mark value.
                    do
                    {
                        if(getCurrentPlaylist().getPlayOnceEnd() || getCurrentPlaylist().getPlayOnceOnEntry())
                            skipped = true;
                            
                        String nextList = getCurrentPlaylist().getNextPlaylist();
                        // With no next playlist there is nothing to skip to, so the playlist
                        // reached so far stays current and plays.
                        if(nextList == null)
                        {
                            skipped = true;
                            break;
                        }

                        currPlaylist = getPlaylist(nextList);
                        currPlayMark = getCurrentPlaylist().getNextPlayMark();
                        
                        processedSkip = true;
                    }while(!skipped);
                    
                    // A next ID with no matching playlist leaves currPlaylist null, and the walk
                    // stops here.
                    if(getCurrentPlaylist() == null) break;
                }
                else if(!getCurrentPlaylist().getPlayOnceOnEntry())
                    playOnceBlockStart = getCurrentPlaylist();
            }
        }while(processedSkip);
    }
	
	/**
	 * Returns the static player shared by all instances, which may be null before a start or after
	 * destroy.
	 */
	public Player getPlayer()
	{
		return player;
	}

	/**
	 * Linear search that ignores case. The first match wins, and null is returned when no playlist
	 * has that ID.
	 */
	public Playlist getPlaylist(String id)
	{
		for(int i=0;i<playlists.size();i++)
			if(id.equalsIgnoreCase(((Playlist)playlists.get(i)).getID()))
				return (Playlist)playlists.get(i);
		
		return null;
	}
    public int getPlaylistCount() { return playlists.size(); }
    /**
     * The live list is returned. Reordering it would change the indexes stored in the play-once
     * status.
     */
    public ArrayList getPlaylists(){ return playlists; }
    public Playlist getPlaylist(int idx){ return (Playlist)playlists.get(idx); }
    public Playlist getCurrentPlaylist(){ return currPlaylist; }
	/**
	 * Failures are logged and not rethrown, so callers cannot tell whether the angle changed.
	 */
	public synchronized void setAngle(int angle_id)
	{	
		try {
			AngleChangeUtility.setAngle(angle_id, player);
		} catch(Exception e) {  
		    Debugging.dmsg("could not set Angle!::: "+e);
		}	
		        
	}
	public synchronized void setDefaultAngle()
	{	
		try
		{
			AngleChangeUtility.setDefaultAngle(player);
		} catch(Exception e) {
		    Debugging.dmsg("could not set default Angle!::: "+e);
		}	
		        
	}	

	public synchronized int getCurrentAngle() 
	{ 
		return AngleChangeUtility.getCurrentAngle(player);
	}
	public synchronized int getAvailableAngles() 
	{ 
		return AngleChangeUtility.getAvailableAngles(player);
	}	public int getPlayback() { return currState; }
						
	public synchronized void setAudio(int stream_id)
	{
		try {
			PrimaryAudioUtility.setStream(stream_id, player);
		} catch(Exception e) {  
		    Debugging.dmsg("could not set Audio!::: "+e);
		}	
	
		        
	}
	public synchronized int getCurrentAudio() 
	{ 
		return PrimaryAudioUtility.getCurrentStream(player);
	}
	
	/**
	 * Unlike setAudio, a missing subtitle stream is passed to the caller as
	 * StreamNotAvailableException.
	 */
	public synchronized void setSubtitles(int subtitle_stream_id)
	   throws StreamNotAvailableException
	{
		SubtitleUtility.enable(subtitle_stream_id, player);	        
	}
	
	public synchronized void setSubtitlesOff(int subtitle_stream_id)
			   throws StreamNotAvailableException
	{
		SubtitleUtility.disable(subtitle_stream_id, player);	        
	}
	
	
	public Time getCurrentTime() { return player.getMediaTime(); }
	public float getCurrentRate() { return player.getRate(); }
	
	
	/**
	 * The player is stopped but not closed. The timeline is disabled first, and the next handled
	 * start clears blockResumeBackup again.
	 */
	public void stop()
	{
		try
		{
            if(player != null)
            {
        		disableTimeline();
        		updateResumeInfo();
        		blockResumeBackup = true;
            	player.stop();
            }
        }
		catch(Exception e)
		{
		   Debugging.dmsg("VideoPlayer.stop(): " + e);
		}
	}
	
	/**
	 * The position timer is cancelled before the player is closed. The shared static player is
	 * then set to null, which affects every instance.
	 */
	public void destroy()
	{
	    Debugging.dmsg("videoPlayer.destroy()");
		try
		{
		    LanguageManager.checkStreamSurfing(currPlaylist);
			updateResumeInfo();

			if (mediaPositionTimer != null)
				mediaPositionTimer.cancel();
			stop();
			player.close();
			player = null;
		}
		catch (Exception e)
		{
		   Debugging.dmsg("VideoPlayer.destroy(): " + e);
		}
	}
	
	/**
	 * Records the title and plays the trailer playlist.
	 */
	public void handleTitleStart(int title_id)
	{
	    currentTitle=title_id;
		start();
	}
	
	/**
	 * Resume info is updated only for title 1, and the player is stopped for every title.
	 */
	public void handleTitleStop(int title_id)
	{
	    if(title_id==1){
		    try
			{
				updateResumeInfo();
	        }
			catch (Exception e)
			{
			    Debugging.dmsg("Could not update resume info : "+e);
	        }
	    }
	    
		stop();
	}


	/**
	 * Failures are logged only.
	 */
	private void addPlayerListeners(Player player)
	{
		try
		{
	        if(player != null)
	        {
	            player.addControllerListener(this);
	            Debugging.dmsg("ControllerListener added to Player");
	        }
			
		}
		catch (Exception e)
		{
		   Debugging.dmsg("VideoPlayer.addPlayerListeners: " + e);
		}
	}
	
	/**
	 * Failures are logged only.
	 */
	private void removePlayerListeners(Player player, Playlist playlist)
	{
        try
		{
        	player.removeControllerListener(this);
            Debugging.dmsg("ControllerListener removed from Player");
			
		}
		catch (Exception e)
		{
		   Debugging.dmsg("VideoPlayer.removePlayerListeners: " + e);
		}
	}		
	

	/**
	 * Runs once per playlist start, when the second of StartEvent and MediaPresentedEvent arrives
	 * or when the 5 s fallback fires. While startPlaylist is still setting up, it returns at once.
	 */
	private void handleStartEvent()
	{
	    Debugging.dmsg("******ENTERING HANDLE START EVENT from******"+currPlaylist.getID());

	    
	    if(startingNewPlaylist)
	        return;
	    
	    blockResumeBackup = false;

	     
		// Reset inactivity timer 
		menuXlet.getLayoutManager().resetTimer();

		// Check for playonce 
		if (currPlaylist.getPlayOnceOnEntry())
		{
		    // An on-entry block counts as played as soon as it starts, and the whole persisted
		    // status string is rewritten.
		    currPlaylist.setPlayOnceBlockPlayed(true);
		    updatePersistentSettingsPlayOnceStatus();	  
		}
		


    	//enable disk tracker features when playlist starts
		if (currPlaylist.isResumableDiscTracker())
		{
			DiscTrackerManager.setFeatureAccesedOnce(true);
		}            			
		
        // Tracker state becomes "playback" unless it was already "off".
        if (currPlaylist.isResumableDiscTracker() && !(DiscTrackerManager.getTrackerState().equals("off") ) )		
		{                 			
			DiscTrackerManager.setTrackerState("playback");
		}
		
		// lockout timeline until onStart actions are completed
   		lockoutTimeline = true;
		Debugging.dmsg("                lockoutTimeline = true");


				
		// Perform playlist_onStart actions if any
		final String actions = currPlaylist.getOnStart();
        
		// The onStart actions were read above, before this override is applied. The override
		// therefore affects a later playlist's onStart, not this one.
		if(currPlaylist.getOnStartOverrideNextOnStart() != null)
		    Playlist.overrideOnStart(currPlaylist.getOnStartOverrideNextOnStart()); 

		// check for angles
		if (currPlaylist.isMultiAngle())
		{
	        setDefaultAngle();
		}
		
		// Both DubCards and Warnings playlists reset the tracker mark to 0 without validation.
		if (currPlaylist.getID().startsWith("DubCards"))
	    {
	    	DiscTrackerManager.setTrackerPlayMarkWithoutVailidation(0);
	    }
		if (currPlaylist.getID().startsWith("Warnings"))
	    {
	    	DiscTrackerManager.setTrackerPlayMarkWithoutVailidation(0);
	    }
	    
	    
   		// A previous onStart task that has not run yet is cancelled, so its actions do not run for
   		// the new playlist.
   		if(startEventTimer != null)
   		    startEventTimer.cancel();
   		    
   	    startEventTimer = new Timer();
   	    // Runs the onStart actions while holding keyPressMonitor, waits 500 ms, and disables the
   	    // timeline. It then frees the popup, except for disc-tracker playlists, whose popup waits
   	    // for the unlock timer.
   	    startEventTimer.schedule(new TimerTask(){
		public void run(){

	   		synchronized (menuXlet.getLayoutManager().keyPressMonitor) {	   		    
				Debugging.dmsg("*******************************onStart actions: "+actions);
				// Perform playlist_onStart actions if any
				
				if (actions!=null)
				{
					menuXlet.getActionManager().handleActions( actions );
				
				}
				try {
					Thread.sleep (500);
				} catch(InterruptedException e) {
				}
				// disable top banner after script has been run
				Debugging.dmsg("                 enable 1");
				disableTimeline();
				

				if(!currPlaylist.isResumableDiscTracker())
				    lockoutPopup = false;
				
			}
			synchronized (mediaMonitor)
			{
				try
				{
					mediaPositionTimer.notify();
				} catch (Exception e) {}
			}
		}
	   	        },isSD != currPlaylist.getIsSD() ? 1000 : 0 );  
				isSD = currPlaylist.getIsSD();
      	
        // Resumable playlists re-enable the timeline and the popup 2 s after start, once the
        // onStart actions have had time to run.
        if(currPlaylist.isResumable())
        {
            try
            {
    	       if(unlocktimelineTimer != null)
    	           unlocktimelineTimer.cancel();
    	           
    	       unlocktimelineTimer = new Timer();
    	       unlocktimelineTimer.schedule(new TimerTask(){
    	           public void run(){
    		   		lockoutTimeline = false;
    		   		enableTimeline();
    		   		lockoutPopup = false;
    				Debugging.dmsg("           Unlock == lockoutTimeline = false");
    	           }
    	       }, 2000);
    	   }
    	   catch(Exception e)
    	   {
    	      Debugging.dmsg("  could not sceduale timer");
	           }
        }
        
	}
	
	public void controllerUpdate(ControllerEvent event)
	{
        if(event instanceof PrefetchCompleteEvent)
        {
    	    Debugging.dmsg("VideoPlayer.controllerUpdate - PrefetchCompleteEvent :" + currPlaylist.getID());
     	    // The flag is set before notifyAll, so a waiter that wakes by timeout also sees it.
     	    prefetchComplete = true;
           
            synchronized(prefetchMonitor)
            {
                prefetchMonitor.notifyAll();
            }		
        }
	
		else if(event instanceof StartEvent)
		{
		    // Listeners are told of the start before start handling runs, each on its own thread.
		    PlaylistStartedEvent evt = new PlaylistStartedEvent(this);
		    evt.setPlaylist(currPlaylist);
		    
		    firePlayerEvent(evt);
			
			menuXlet.startTime = System.currentTimeMillis();
			
		    Debugging.dmsg("VideoPlayer.controllerUpdate - StartEvent: " + currPlaylist.getID() );
		    Debugging.dmsg("currPlaylist.getEpisodeNumber(): " + currPlaylist.getEpisodeNumber());
		    Debugging.dmsg("currPlaylist.hasCommentary(): " + currPlaylist.hasCommentary());
		    
		    
		    // An episode without commentary turns commentary off in persistent settings and stores
		    // a fixed audio stream number.
		    if(currPlaylist.getEpisodeNumber() > 0 && !currPlaylist.hasCommentary())
	        {
		    	Debugging.dmsg("Controller update, start event, turn commentary off");
	            PersistentSettings.setBoolean(PersistentSettings.SETTING_COMMENTARYSTATE, false);
	            PersistentSettings.setInt(PersistentSettings.SETTING_COMMENTARYAUDIOSTREAM, 33);
	            
	        }
			
		    menuXlet.onStartEventOccurred = true;
		    
		    LanguageManager.setAudioAndSubtitleStreams(currPlaylist);   

		    
			// If MediaPresentedEvent already came, start handling runs now. Otherwise the
			// StartEvent is remembered and a task is armed that runs start handling after 5 s if
			// no MediaPresentedEvent follows.
			if (!looping)
			{				
				if( mediaPresentedEventOccurred )
				{
					mediaPresentedEventOccurred = false;
					handleStartEvent();					
				}
				else
				{
					startEventOccurred = true;
					
	    			  if(mediaPresentedEventTimer != null)
	    				  mediaPresentedEventTimer.cancel();
						
	    			  mediaPresentedEventTimer = new Timer();
	    			  mediaPresentedEventTimer.schedule(
	    				  new GenerateMediaPresentedEventTask(this), 
	    				  5000);
				}
				 
			}
			else
			{
				looping = false;				
			}		
			
		} 
		else if(event instanceof MediaPresentedEvent)
		{ 
		    // When StartEvent came first, start handling runs here. The fallback task still fires
		    // later, but startEventOccurred is now false, so it does nothing.
		    if(startEventOccurred)
		    {
		        startEventOccurred = false;
				 handleStartEvent();		    	
		    }
		    else
		    {
				// Cancel event generation - just need to ignore it
				if( mediaPresentedEventTimer != null )
				{
					// Before any StartEvent, the event is only remembered, and the StartEvent
					// handler then runs start handling.
					mediaPresentedEventTimer.cancel();
					mediaPresentedEventTimer = null;
				}

			  
			  mediaPresentedEventOccurred = true;
			  
		   }
		}
		else if(event instanceof EndOfMediaEvent)
		{
		    Debugging.dmsg("VideoPlayer.controllerUpdate - EndOfMediaEvent: " + currPlaylist.getID());
		    // The timeline stays locked until the next resumable start unlocks it.
		    lockoutTimeline = true;

		    PlaylistEndedEvent evt = new PlaylistEndedEvent(this);
            evt.setPlaylist(currPlaylist);		    
            firePlayerEvent(evt);
            
		    
			menuXlet.waitingForVideoPlayback = false;
						
			Debugging.dmsg("currPlaylist = "+getCurrentPlaylist().getID());			
			Debugging.dmsg("currPlaylist resumeable ? = "+getCurrentPlaylist().isResumable());
			
			// End of a resumable playlist clears resume state and resets the tracker to "initial".
			// For example, with two tracker playlists, the first end leaves the state at "initial"
			// and the second turns it "off".
			if(getCurrentPlaylist().isResumable())
			{
				PersistentSettings.setBoolean(PersistentSettings.SETTING_RESUMEVALID, false);
				PersistentSettings.setInt(PersistentSettings.SETTING_RESUMEPLAYMARK, 0);
				resumeValid = false;
				DiscTrackerManager.setTrackerTime(0);
				DiscTrackerManager.setTrackerPlayMarkWithoutVailidation(0);						
				DiscTrackerManager.setTrackerState("initial");
				updateResumeInfo();
				
				// handle disctracker
	            if(currPlaylist.isResumableDiscTracker())
	            {
	            	Debugging.dmsg("currPlaylist.isResumableDiscTracker()");
	    			if ( disctracker_playlists.contains( currPlaylist.getID() ) )
	    			{  
	    				Debugging.dmsg("disctracker_playlists.remove(currPlaylist.getID()) "+currPlaylist.getID());
	    				disctracker_playlists.remove( currPlaylist.getID() );            				
	    			}
	    			
	    			if ( disctracker_playlists.isEmpty() )
	    			{
	    				Debugging.dmsg("disctracker_playlists.isEmpty())");
	    				DiscTrackerManager.setTrackerState("off");
	    			}                				
	            }
			}
			            		
			//Play once start
			if(getCurrentPlaylist().getPlayOnceEnd() && playOnceBlockStart != null)
			{
				
			    
			    // Finishing a block's end playlist marks the remembered block start as played and
			    // persists the status.
			    playOnceBlockStart.setPlayOnceBlockPlayed(true);
			    playOnceBlockStart = null;
			    updatePersistentSettingsPlayOnceStatus();
			}
			
		    // A looping playlist seeks to 0 and restarts, with looping set so the resulting
		    // StartEvent is not treated as a new start. The onEnd actions and override run only
		    // for playlists that do not loop.
		    if(currPlaylist.doesLoop())
			{
				looping = true;
				player.setMediaTime(new Time(0));
				player.start();
			}
			else
			{
			    // set next start action here
				if(currPlaylist.getOnEndOverrideNextOnStart() != null)
				    Playlist.overrideOnStart(currPlaylist.getOnEndOverrideNextOnStart());
				
				String actions = currPlaylist.getOnEnd( );
				if (actions!=null)
				{					
					menuXlet.getActionManager().handleActions( actions );
				}												
			}//end else
			
			if(currPlaylist.isLastEpisode())
			{
			    // Resetting to 0 makes the episodic resume branch in startPlaylist, which needs a
			    // positive value, no longer apply.
			    episodeNumber = 0;
			}			
			
		}
		else if(event instanceof RateChangeEvent)
		{
		    Debugging.dmsg("VideoPlayer.controllerUpdate - RateChangeEvent");
		    if(player != null)
		    {
		    	if(currPlaylist.getTimeline() != null)
		    	{
		    		// Any rate other than 1.0, such as pause or trick play, shows the timeline. A
		    		// return to 1.0 schedules its hide.
		    		if(player.getRate() != 1.0f) 
		    		{
		    	        Debugging.dmsg("showtimeline() - RateChangeEvent");
		    			showTimeline();
		    		}
		    		else
		    			hideTimeline();
		    	}
		    }			
		}
		else if(event instanceof StopAtTimeEvent)
		{
		    if(player != null)
		    {
		    }
			
		}
		else if(event instanceof ResourceUnavailableEvent)
		{
			lockoutTimeline = true;
		}
		else if(event instanceof StopEvent)
		{
		    // A stop cancels any pending auto-unblock and releases a thread waiting in block().
		    if(unblockTimer != null)
		    {
		        unblockTimer.cancel();
		        unblockTimer = null;
		    }
		    
			unblock();
		}

	}
	
	
	public void toggleTimeline(String state)
	{
		// "on", ignoring case, shows the timeline at once. Any other value schedules a 100 ms
		// hide, but only when no hide is pending.
		if(state.equalsIgnoreCase("on"))
			showTimeline();
		else
		{
			if(timelineTimer == null)
			{
    			try
    			{
    			    if(timelineTimer != null)  
                        timelineTimer.cancel();
                  
                    timelineTimer = new Timer();
        			timelineTimer.schedule(new HideTimelineTask(this), 100);   			      				
    			}
    			catch(Exception e) {}
			}
		}
	}
	
	final void showTimeline()
	{
		try {
			// Cancels a pending hide. When no timer exists, the exception is caught and ignored.
			timelineTimer.cancel();
			timelineTimer = null;
		} catch (Exception e) {}		
		
		if(timelineEnabled)
	    {
	    	synchronized (menuXlet.getLayoutManager().keyPressMonitor)
	    	{ 
			    if(currPlaylist.getTimeline() != null &&
			       !currPlaylist.getTimeline().equals(""))		    			    	
			    {
			        // When paused, the chapter and time are frozen into the override and the "_SS"
			        // menu for this timeline is shown. For example, timeline "TL1" uses menu
			        // "TL1_SS".
			        if(player.getRate() == 0f)
			        {
			            timelineOverrideChapter = BDProperties.getChapterNumber();
			            timelineOverrideTime = getPlayer().getMediaNanoseconds();			            
			            menuXlet.getActionManager().handleActions("showMenu,"+currPlaylist.getTimeline() + "_SS"); 
			        }
			        else
			        {
			            menuXlet.getActionManager().handleActions("hideMenu" + ";overrideTimeline");
			        }			        
			        menuXlet.getLayoutManager().getMenu(
				    	   currPlaylist.getTimeline()).show();					
              timelineShowing = true;	        
	        	}
	        }
			
		}
	}
	
	final void hideTimeline()
	{
		// Acts only when no hide is pending. Menus are hidden now if the timeline is showing, and
		// HideTimelineTask then finishes the hide after 5000 ms.
		if(timelineTimer == null)
		{
		    if(timelineShowing && menuXlet.getLayoutManager().isShowingMenus())
		    {
	            menuXlet.getActionManager().handleActions("hideMenu" + ";overrideTimeline");
		    }
			try {
				if(timelineTimer != null)  
				   timelineTimer.cancel();
						
				timelineTimer = new Timer();
				timelineTimer.schedule(new HideTimelineTask(this), 5000);   
			}
			catch(Exception e) {}			
				
		}
		
	}
	/**
	 * Guards enableTimeline and disableTimeline against each other. It is not held by showTimeline
	 * or hideTimeline.
	 */
	private final Object timelineLock = new Object();

	public void enableTimeline()
	{
	    synchronized (timelineLock)
	    {
		Debugging.dmsg("         enableTimeline()");
	    	// Returns when there is no timeline, the timeline is already enabled, or
	    	// lockoutTimeline is set.
	    	if(currPlaylist.getTimeline() == null ||
		    	currPlaylist.getTimeline().equals("") || timelineEnabled || lockoutTimeline)
		        return;					
					
	    	timelineEnabled = true;
			if(timelineTimer != null) 
			{
	            try
	            {
				   timelineTimer.cancel();
				   timelineTimer = null;
				} catch (Exception e) {}
		        timelineShowing = false;            
			}
	       
			// A pending hide cancelled above also clears timelineShowing. So the timeline is
			// reshown only if it was showing with no hide pending, or if the player is paused.
			if(timelineShowing || player.getRate() == 0f)
			{
				synchronized (menuXlet.getLayoutManager().keyPressMonitor)
				{
					 if(player.getRate() == 0f)
					{
					    timelineOverrideChapter = BDProperties.getChapterNumber();
			            timelineOverrideTime = getPlayer().getMediaNanoseconds();					    
						menuXlet.getActionManager().handleActions("showMenu,"+ currPlaylist.getTimeline() + "_SS" );
	                }
	                 
					menuXlet.getLayoutManager().getMenu(
						currPlaylist.getTimeline()).show();	
					timelineShowing = true;
				}
			}
	    }
	    
	}
	
	public void disableTimeline()
	{
	    synchronized (timelineLock)
	    {
			Debugging.dmsg("           disableTimeline()");
	    	// Returns when there is no timeline or it is already disabled. Otherwise it hides the
	    	// timeline menu, and other menus too if any are showing.
	    	if(currPlaylist.getTimeline() == null ||
		       currPlaylist.getTimeline().equals(""))
		           return;
		           
		    if(!timelineEnabled)
		        return;
		        
	        timelineEnabled = false;
			if(timelineShowing)
	        {
		        if(timelineTimer != null) 
		        {
		            try
		            {
					   timelineTimer.cancel();
					   timelineTimer = null;
					} catch (Exception e) {}
			        timelineShowing = false;            
		        }
	            
	            synchronized (menuXlet.getLayoutManager().keyPressMonitor)
	            {
					menuXlet.getLayoutManager().getMenu(
						currPlaylist.getTimeline()).hide();
	                if(menuXlet.getLayoutManager().isShowingMenus())
	                	menuXlet.getActionManager().handleActions("hideMenu;overrideTimeline");
					timelineShowing = false;
	            }			
			
	        }
	    }
	}
	
	public boolean getTimelineShowing(){ return timelineShowing; }
	
		
	public void markReached(PlaybackMarkEvent event)
	{
	    Debugging.dmsg("markReached(PlaybackMarkEvent event): " + event.getMark());
	    Debugging.dmsg("markReached(currPlaylist): " + currPlaylist.getID());
	    
	}

	public void playItemReached(PlaybackPlayItemEvent event)
	{
	    Debugging.dmsg("VideoPlayer.playItemReached(): " + event.getPlayItem());
	}
	
	/**
	 * Waits on this object until unblock sets ready. With autoCancel, UnblockTask releases the
	 * wait after 1 s unless a stop already did.
	 */
	public void block(boolean autoCancel)
	{
	    Debugging.dmsg("           block(): " + autoCancel);
	    if(unblockTimer != null)
	    {
            unblockTimer.cancel();
            unblockTimer = null;
	    }
	    
	    if(autoCancel)
	    {
	        try{
	            alreadyUnblocked = false;
		        unblockTimer = new Timer();
		        unblockTimer.schedule(new UnblockTask(this), 1000);
	        }catch(Exception e){Debugging.dmsg("could not schedule Timer: " + e);}
	    }
		// wait() releases this monitor, so synchronized methods such as startPlaylist and unblock
		// can run while a caller is blocked.
		synchronized (this)
		{			
			if (!ready)
			{										
				//block until player reaches a stopping point
				try {
					this.wait();
				} catch(Exception e) {}				
			}										
		}
		// Consumes the signal. An unblock that arrived before this call makes block return at
		// once, and the next block waits again.
		ready = false;

	}		
	
	public void block()
	{
	    Debugging.dmsg("              block()");
	    block(false);
	}
	
	public synchronized void unblock()
	{	
	    Debugging.dmsg("              unblock()");
		alreadyUnblocked = true;
		ready = true;
		// notifyAll wakes every thread waiting in block().
		this.notifyAll();	
	}
	
	public void readResumeInfo()
	{
		resumeValid = PersistentSettings.getBoolean(PersistentSettings.SETTING_RESUMEVALID);
		// A saved ID with no matching playlist leaves resumePlaylist null.
		resumePlaylist = getPlaylist(PersistentSettings.getString(PersistentSettings.SETTING_RESUMEPLAYLIST)); 
		resumePlayMark	= PersistentSettings.getInt(PersistentSettings.SETTING_RESUMEPLAYMARK);
		resumeTime		= PersistentSettings.getLong(PersistentSettings.SETTING_RESUMETIME);
	}
	
	public void updateResumeInfo()
	{
		// Has no effect beyond a debug message, so the calls to it elsewhere change no resume
		// state.
		Debugging.dmsg("Update Resume RETURN This is not used anymore");
	}
	
	private PlayList GetBDPlayListFromZMFPlaylist(Playlist pl) 
	{
		int idx;

		// The PlayList array of the current title is read once into a static cache. A missing
		// title or any failure caches an empty array, and every lookup then returns null.
		if (BDplayLists==null)
		{
			try
			{
				int titleIdx = BDProperties.getTitleNumber();
		        SIManager manager = SIManager.createInstance();
				BDLocator loc = new BDLocator(null, titleIdx, -1);
				Title title = (Title) manager.getService(loc);
			    
				if (title != null) {
					BDplayLists = title.getPlayLists();
				}
				else {
					BDplayLists = new PlayList[0];
				}	
			}
			catch(Throwable e)
			{
				Debugging.dmsg("ESS - Failed to locate title information");
				BDplayLists = new PlayList[0];
			}
		}
	    
		// Find the PlayList object that matches the ZOO playlist data field 
		for (idx=0; idx<BDplayLists.length; idx++)
		{
			// Matches on the numeric playlist ID.
			if (pl.getPlaylistID() == BDplayLists[idx].getId())
			{
				return BDplayLists[idx];
            }
        }
		return null;
	}		
	
	/**
	 * Add play items (chapter marks) to the playlist 
	 */
	private void addPlayitems() {
		
		for (int playlistIdx=0; playlistIdx<playlists.size(); playlistIdx++) {

			Playlist playlist = (Playlist)playlists.get(playlistIdx);
            // Each playlist is given null as its argument.
            if(playlist != null) playlist.addPlayitems(null);  		    			
			
		}
	}
	

	

	private void updatePersistentSettingsPlayOnceStatus()
	{
	    String playedPlaylists = "";
	    boolean first = true;
	    // Builds the string init parses. For example, played playlists 0 and 3 give "0,3", and
	    // none played gives an empty string.
	    for(int i=0; i<playlists.size(); i++)
	    {
	        if(((Playlist)playlists.get(i)).getPlayOnceBlockPlayed())
	        {
	            if(!first)
	                playedPlaylists += ",";
	                
	            playedPlaylists += "" + i;
	            
	            first = false;
	        }
	    }
	    
	    PersistentSettings.setString(PersistentSettings.SETTING_PLAYONCESTATUS, playedPlaylists);
	}

	/*
     * Methods for dvm
     */
    public boolean getLockoutPopup()
    {
        return lockoutPopup;
    }

    public boolean getLockoutTimeline()
    {
        return lockoutTimeline;
    }

    public void setLockoutPopup(boolean flag)
    {
        lockoutPopup = flag;
    }
    

    public void setLockoutTimeline(boolean flag) 
    {
        lockoutTimeline = flag;
    }

    
    public void resizeVideo(int x, int y, int w, int h)
    {
        // A full-frame request (0,0,1920,1080) is applied only when the video is currently
        // resized. Any other rectangle is always applied and marks the video resized, and each
        // applied change waits 250 ms.
        if(x == 0 && y == 0 && w == 1920 && h == 1080)
        {
            if(resized)
            {
            	resized = false;
            	AWTVideoSizeUtility.setVideoDimension( player, x, y, w, h );
                try {
                    Thread.sleep(250);
                } catch(Exception e) {
                }                        
            }        
        }else
        {
        	resized = true;
        	AWTVideoSizeUtility.setVideoDimension( player, x, y, w, h );
            try {
                Thread.sleep(250);
            } catch(Exception e) {
            }        	
        }
    }

    public long[] getTimelineData()
    {
        // The result is {media time in ns, chapter number, mode}. Mode is 0 for paused, 1 for
        // rates from above 0 up to 1, 2 for fast forward, 3 for reverse, and -1 when nothing can
        // be shown.
        long[] rval = {0,0,0};
        if(currPlaylist.getTimeline() != null)
        {
            rval[0] = getPlayer().getMediaNanoseconds();
            rval[1] = BDProperties.getChapterNumber();
            float rate = getPlayer().getRate();
            
            if(rate == 0)
            {
                // When paused, a frozen override from showTimeline or enableTimeline replaces the
                // live time and chapter.
                if(timelineOverrideTime >= 0)
                {
                    rval[0] = timelineOverrideTime;
                    rval[1] = timelineOverrideChapter;
                }
                rval[2] = 0;
            }
            else if(rate > 1)
                rval[2] = 2;
            else if(rate < 0)
                rval[2] = 3;
            else
                rval[2] = 1;
        
        }
        else
        {
        	// Without a timeline, the position comes from the override or the disc tracker,
        	// depending on the tracker state.
        	String state = DiscTrackerManager.getTrackerState();
        	
            if(timelineOverrideTime >= 0)
            {
                rval[0] = timelineOverrideTime;
                rval[1] = timelineOverrideChapter;
                rval[2] = 0;
            }
            else if(state.equals("playback") || state.equals("resumeable"))
            {
                rval[0] = DiscTrackerManager.getTrackerTime();
                // The tracker stores a 0-based mark, so mark 2 is reported as chapter 3.
                rval[1] = DiscTrackerManager.getTrackerPlayMark()+1;
                rval[2] = 0;
            }
            else if(state.equals("initial") && disctracker_playlists.isEmpty() )  
            {
				Debugging.dmsg("This is a Simplified Disc and will always show the resume thumbnail in the scene select.");				                
                rval[0] = DiscTrackerManager.getTrackerTime();
                rval[1] = DiscTrackerManager.getTrackerPlayMark()+1;
                rval[2] = 0;            	
            }
			else
			{
				rval[2] = -1;
			}
        }
        
        return rval;
    }
    
    public void overrideTimelineData(long time, int chapter)
    {
        timelineOverrideTime = time;
        timelineOverrideChapter = chapter;        
    }
    
    public boolean timelineTimerActive(){ return timelineTimer != null; }
    
    static class UnblockTask extends TimerTask
    {
        private final VideoPlayer videoPlayer;
        
        UnblockTask(VideoPlayer player)
        {
            videoPlayer = player;
        }
        
        public void run()
        {
            // Skips the unblock when a StopEvent or an explicit unblock already released the
            // waiter.
            if(!videoPlayer.alreadyUnblocked)
                videoPlayer.unblock();
        }
    }
    
    static class HideTimelineTask extends TimerTask
    {
        private final VideoPlayer videoPlayer;
        
        HideTimelineTask(VideoPlayer player)
        {
            videoPlayer = player;
        }
        
        public void run() 
        {
            // timelineTimer is not cleared here. A later hideTimeline or toggle-off then schedules
            // nothing until showTimeline, enableTimeline or disableTimeline resets it.
            videoPlayer.timelineShowing = false;
            // The menu is hidden only while the timeline is enabled. disableTimeline performs its
            // own hide.
            if(videoPlayer.timelineEnabled)
        	{
    			synchronized (videoPlayer.menuXlet.getLayoutManager().keyPressMonitor)
    			{ 
    				if(videoPlayer.currPlaylist.getTimeline() != null &&
    					 !videoPlayer.currPlaylist.getTimeline().equals(""))
    					videoPlayer.menuXlet.getLayoutManager().getMenu(
    						     videoPlayer.currPlaylist.getTimeline()).hide();
    			}            	        	    
        	}
        }
    }
    
  	
    class EventRunnable implements Runnable
    {
        PlayerEvent evt;
        PlayerListener listener;
        
        EventRunnable(PlayerEvent evt, PlayerListener listener)
        {
            this.evt = evt;
            this.listener = listener;
            
        }
        public void run()
        {
            // Runs on the thread started by firePlayerEvent, so a listener that throws does not
            // affect other listeners.
            listener.playerEventReceived(evt);
        }
    }
    
    static class GenerateMediaPresentedEventTask extends TimerTask
    {
        private final VideoPlayer videoPlayer;
        
        GenerateMediaPresentedEventTask(VideoPlayer player)
        {
            videoPlayer = player;
        }
        
        public void run() 
        {
            // Fires only when a StartEvent is still waiting for its MediaPresentedEvent. It then
            // runs start handling as if that event had come.
            if( videoPlayer.startEventOccurred )
            {
                videoPlayer.startEventOccurred = false;
                videoPlayer.mediaPresentedEventOccurred = false;
                videoPlayer.handleStartEvent();    
            }
        }
    }	
    
	/** Used to lazy load Class objects.   Executes Class.forName(className). */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception is turned into an Error, so the control getters need not
			// declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}		

	/**
	 * The pending 5 s fallback for a missing MediaPresentedEvent. It is replaced on each
	 * StartEvent.
	 */
	Timer mediaPresentedEventTimer = null;
	/**
	 * Lazily filled by classForName on first use and shared by all instances.
	 */
	static Class playbackControlClass;
	static Class playListChangeControlClass;	    
    
    /**
     * Unlike destroy, this keeps the media-position timer running and leaves the closed player in
     * the static field.
     */
    public void destroyPlayer()
    {
    	if (player != null) {
    		stop();
    	    player.close();
    	    player.deallocate();
    	}
    }	
}
