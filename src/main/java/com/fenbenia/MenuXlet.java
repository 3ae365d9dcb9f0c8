package com.fenbenia;

import com.fenbenia.animation.AnimationManager;
import com.fenbenia.animation.DrawingEngine;
import com.fenbenia.event.TitleChangeEvent;
import com.fenbenia.event.TitleChangeListener;
import com.fenbenia.event.TitleChangeManager;
import com.fenbenia.event.TitleStartedEvent;
import com.fenbenia.event.TitleStoppedEvent;
import com.fenbenia.media.Playlist;
import com.fenbenia.media.VideoPlayer;
import com.fenbenia.ui.ActionManager;
import com.fenbenia.ui.LayoutManager;
import com.fenbenia.ui.components.Preloader;
import com.fenbenia.util.BDProperties;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.DiscTrackerManager;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.LanguageManager;
import com.fenbenia.util.PersistentSettings;
import com.fenbenia.util.ResourceManager;
import com.fenbenia.util.SoundManager;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextException;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import org.bluray.ti.DiscEjectedEvent;
import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;
import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

/**
 * Main menu xlet. Reads the disc config file and hands startup over to a {@link StartupLogic}.
 */
public class MenuXlet extends Component implements Xlet, Runnable, ServiceContextListener, UserEventListener, DiscStatusListener, TitleChangeListener
{
	// Used for startup process
    private static final int STARTUP_LOGIC_TYPE = StartupLogicFactory.DISNEY_FML;

    

    /**
     * The XletContext handed down to us from the Monitor Application.
     */
    protected XletContext context;

	
    
    /**
     * The UserEventRepository which we register user events (remote) to.
     */
    protected UserEventRepository fUserRepos;

    
    /**
     * A reference to the {@link com.fenbenia.ui.ActionManager}, which is responsible for handling incoming User Events. 
     */
    protected ActionManager actionManager;
    
    /**
     * A reference to the {@link com.fenbenia.ui.LayoutManager}, which is responsible for loading, rendering and 
     * interpreting XML layouts. 
     */
    protected LayoutManager layoutManager;
    
    /**
     * A reference to the {@link com.fenbenia.media.VideoPlayer}, which manages media playback. 
     */
    protected VideoPlayer videoPlayer;
    
    /**
     * A reference to the {@link com.fenbenia.util.ResourceManager}, which manages resource loading & access. 
     */
    protected ResourceManager resourceManager;
    
    /**
     * A reference to the {@link com.fenbenia.animation.DrawingEngine}, which is responsible for all
     * drawing operations and programmatic animations.
     */
    protected DrawingEngine drawingEngine;
    
    /**
     * A reference to the {@link com.fenbenia.ui.components.Preloader}, which is responsible for all of the loading progress bar animation.
     */
    protected Preloader preloader;

    /**
     * A reference to the {@link com.fenbenia.animation.AnimationManager}, which is responsible for all animation operations. 
     */
    protected AnimationManager animationManager;
    
    public boolean frameworkInitialized = false;
    
    private boolean started = false;
    
    public boolean initializing = false;
    
    public boolean waitingForVideoPlayback = false;
    
    public boolean onStartEventOccurred = false;
    
    private boolean expectingTitleJump = false;
    
    public boolean skipTrailer = false;

   
    /**
     * Flag used by the startup logic to mark the initial top menu entry.
     */
    public boolean initialTopMenuEntry = true;
    
    /**
     * Contains the current title
     */
    public int curTitle = 0xffff;
    
    /**
     * Set to true if a top level splash tbx is currently active in another service context
     */
    public boolean tbxActive = false;
    
    /**
     * Flag containing customizable meaning when loading takes a long time.
     */
    public boolean stillLoading = false;
        
    /**
     * Suspends the default onMenu handling when title 0 starts
     */
    public boolean suspendDefaultTitleBehavior = false;
    
    /**
     * flag indicating if disc has trailers
     */
    public boolean hasTrailers = true;
    
    /**
     * Flag indicating if disc has a RNIB elements menu
     */
    public boolean hasRNIB = false;
    
    /**
     * Flag indicating if region checking is on
     */
    public boolean REGION_CHECK = false;

    /**
     * Flags indicating disc region
     */
    public int REGION_MASK = -1;
    
    /**
     * Flag indicating if we are a US hybrid SKU
     */
    public boolean US_SKU = false;
    
    /**
     * Flag indicating if we are a Australia hybrid SKU
     */
    public boolean AUS_HYBRID_SKU = false;
    
    /**
     * Flag indicating if we are a Russian hybrid SKU
     */
    public boolean RUS_HYBRID_SKU = false;
    
    /**
     * Flag indicating if we are a DVM hybrid SKU
     */
    public boolean DVM_HYBRID_SKU = false;
        
    /**
     * Parental Control Level
     */
    public int PARENTAL_LEVEL = -1;
    
	public static final int DVM = 0;
	public static final int LOGO = 1;
	public static final int LOAD = 2;
	public static final int INITIAL = 3;
	public static final int PLAYBACK = 4;
	
	/**
	 * Expected to hold one of the constants DVM to PLAYBACK, but setState does not check the
	 * value.
	 */
	private int state = 0;

    
    /** 
     * Load files and start user inputs only after initial loading has complete.
     */
    public boolean moveOnAfterLoading = false;
    
    
    public long startTime;
    
    
   

    // Startup logic object
    protected StartupLogic startuplogic;
    
    
    /**
     * This method is required by the <code>Xlet</code> interface.
     * 
     * @param unconditional Whether to release resources unconditionally.
     * 
     * @throws XletStateChangeException Thrown if the Xlet wishes to continue to run
     * or if another exception occurs.
     */    
    public void destroyXlet(boolean unconditional) throws XletStateChangeException
    {
    	// The startup logic is torn down first and in isolation, so a null or failing logic cannot
    	// stop the rest of the cleanup.
    	try
    	{
    		startuplogic.destroy();
    	}catch(Exception e){}
    	
        try
        {
        	Debugging.dmsg("ESS - MenuXlet: destroyXlet() start");
        	
        	if(videoPlayer != null)
        	{
	    		// Resume info is updated and input is blocked before the layout and player are
	    		// destroyed, so that no user event reaches components that are mid-teardown.
	    		videoPlayer.updateResumeInfo();
	    		// reject any further input from any service context
	        	DiscTrackerManager.rejectFurtherInput = true;        		
        	}
    		
        	if(layoutManager != null)
    		{
    			layoutManager.hideMenu();
            	layoutManager.destroy();
    		}
        	
        	if(videoPlayer != null)
        	{
        		// The disc tracker file is saved before the player is destroyed, and only when a
        		// player exists.
        		DiscTrackerManager.saveDiscTrackerFile();
	        	videoPlayer.destroy();
        	}
        	
        	if(actionManager != null)
        	{
            	actionManager.destroy();
        	}
        	
        	// remove userRepo
        	EventManager.getInstance().removeUserEventListener(this);

        	// remove the title listener that relinquishControl added
        	TitleChangeManager.getInstance().removeTitleChangeListener(this);

        	// remove DiscStatusListener
        	DiscManager.getDiscManager().removeDiscStatusEventListener(this);
    
        	
        	Debugging.dmsg("ESS - MenuXlet:destroyXlet() complete");
        	
        } catch (Exception x) { }
        
        
        // Always reached, because every exception above is swallowed. The monitor is always told
        // that the xlet is gone.
        context.notifyDestroyed();
    }

    
    /**
     * This method is required by the <code>Xlet</code> interface.
     * 
     * @see Xlet
     * 
     * @param xletContext An XletContext that allows for inter-xlet communication.
     * 
     * @throws XletStateChangeException If an exception occurs while attempting to
     * initialize the Xlet.
     * 
     */
    public void initXlet(XletContext xletContext) throws XletStateChangeException
    {
    	Debugging.dmsg("ESS - MenuXlet: initXlet() start");
        context = xletContext;
        
        // set the title to the invalid title #
        curTitle = 0xffff;
       
        Debugging.dmsg("ESS - MenuXlet: initXlet() end");
    }

    /**
     * This method is required by the <code>Xlet</code> interface.
     * 
     * @see Xlet
     */
    public void pauseXlet() 
    {
    		Debugging.dmsg("MenuXlet.pauseXlet()");
    }

    /**
     * This method is required by the <code>Xlet</code> interface.
     *
     * @throws XletStateChangeException If an exception occurs while attempting to
     * start the Xlet.
     */
    public void startXlet() throws XletStateChangeException
    {
    	Debugging.dmsg("ESS - MenuXlet: startXlet() start");
        // The monitor calls this again to resume the xlet after pauseXlet, which only logs; the
        // startup runs only on the first call.
        if (started)
        {
            return;
        }
        started = true;
        // The startup work runs on its own thread, so startXlet returns to the monitor without
        // blocking.
        Thread thread = new Thread(this);
        thread.setName("mainAppXlet");
        thread.start();
        Debugging.dmsg("ESS - MeuXlet: startXlet() end");
    }


    /**
     * This method will get the service context this xlet was launched from.
     * The default service context is also returned if this xlet was not launched from
     * an app.
     * 
     * @return ServiceContext The service context this xlet was started from.
     * 
     * @throws SecurityException If the caller does not have TitlePermission for the
     * Title.
     * @throws ServiceContextException If trying to ServiceContextFactory.getServiceContext.
     */
    public ServiceContext getServiceContext() throws SecurityException, ServiceContextException
    {
        // obtain this xlet's default service context
        ServiceContextFactory scf = ServiceContextFactory.getInstance();
        return scf.getServiceContext(context);
    }
    /**
     * Once an app starts, this will notify us via an event, once the disc has been selected.  We can
     * then start to play the disc.
     * 
     * @param e The event that is received.
     * 
     */
    public void receiveServiceContextEvent(ServiceContextEvent e)
    {
    	
    	if(e instanceof NormalContentEvent)
        {
    		// Wakes any thread that waits on this xlet's monitor for normal content to start.
    		synchronized(this)
    		{
        		this.notifyAll();
    		}
        }
    }
    
    
    public void run()
    {
    	// Light loading of config file if there is one
    	try
    	{
    		// load config file
    		String configText = FileUtils.readFromFile(BDProperties.getVFSRoot() + "/BDMV/JAR/22222/config");
    		// The config is a single line of "key,value" entries separated by ";", e.g.
    		// "us_sku,true;region,A,C". Any parse failure stops the loop, so flags already set
    		// stay set and all later entries are skipped.
    		String[] conf = FileUtils.tokenizeString(configText, ";");
    		// parse each config setting
    		for(int i = 0; i < conf.length; i++)
    		{ 
    			String[] ent = FileUtils.tokenizeString(conf[i], ",");
    			// Keys are matched case-insensitively. Unknown keys are ignored, and an entry with
    			// no value throws and ends parsing.
    			if(ent[0].equalsIgnoreCase("us_sku"))
    			{
    				if(ent[1].equalsIgnoreCase("true"))
    				{
    					US_SKU = true;
    				}
    			}
    			else if(ent[0].equalsIgnoreCase("aus_hybrid_sku"))
    			{
    				if(ent[1].equalsIgnoreCase("true"))
    				{
    					AUS_HYBRID_SKU = true;
    				}
    			}
    			else if(ent[0].equalsIgnoreCase("rus_hybrid_sku"))
    			{
    				if(ent[1].equalsIgnoreCase("true"))
    				{
    					RUS_HYBRID_SKU = true;
    				}
    			}
    			else if(ent[0].equalsIgnoreCase("dvm_hybrid_sku"))
    			{
    				if(ent[1].equalsIgnoreCase("true"))
    				{
    					DVM_HYBRID_SKU = true;
    				}
    			}
    			else if(ent[0].equalsIgnoreCase("region_check"))
    			{
    				if(ent[1].equalsIgnoreCase("true"))
    				{
    					REGION_CHECK = true;
    				}
    			}		
    			else if(ent[0].equalsIgnoreCase("trailers"))
    			{
    				// Trailers default to on, so only an explicit "false" turns them off. The
    				// other flags default to off and need an explicit "true".
    				if(ent[1].equalsIgnoreCase("false"))
    				{
    					hasTrailers = false;
    				}
    			}
    			else if(ent[0].equalsIgnoreCase("rnib"))
    			{
    				if(ent[1].equalsIgnoreCase("true"))
    				{
    					hasRNIB = true;
    				}
    			}
    			else if(ent[0].equalsIgnoreCase("parental_level"))
    			{
    				// A non-numeric value throws NumberFormatException, which ends parsing of the
    				// remaining entries.
    				PARENTAL_LEVEL = Integer.parseInt(ent[1]);
    			}
    			else if(ent[0].equalsIgnoreCase("region"))
    			{
    				// Builds a bit mask with A=1, B=2 and C=4, e.g. "region,A,C" gives 5. Letters
    				// may repeat, and a repeat is added twice, so "A,A" gives 2.
    				int region = 0; 
    				for(int j = 1; j < ent.length; j++)
    				{
    					if(ent[j].equalsIgnoreCase("A"))
    					{
    						region++;
    					}
    					else if(ent[j].equalsIgnoreCase("B"))
    					{
    						region += 2;
    					}
    					else if(ent[j].equalsIgnoreCase("C"))
    					{
    						region += 4;
    					}
    				}
    				
    				// If no recognised letter is given, REGION_MASK keeps its default of -1.
    				if(region > 0)
    					REGION_MASK = region;
    			}
    			
    		}
    	}
    	catch(Exception E){Debugging.dmsg("No Config File");}
    	
    	
    	// get startup logic
    	startuplogic = StartupLogicFactory.getInstance(STARTUP_LOGIC_TYPE, this);
    	// register title listener for startup logic
    	TitleChangeManager.getInstance().addTitleChangeListener(startuplogic);
    	// start runnable
    	Thread thread = new Thread(startuplogic);
        // The startup logic runs on its own thread, so run() returns at once after starting it.
        thread.start();
    }
    
    /**
     * Your Xlet can do whatever it wants to do in this method.  It is especially 
     * useful if you need to relinquish control before the end of initialization.
     */
    public void doPreliminaryStartupLogic() 
    {	
    	
    	// determine the application and disc ids
		String org_id = (String) context.getXletProperty("dvb.org.id");
		String app_id = (String) context.getXletProperty("dvb.app.id");
		String disc_id = DiscManager.getDiscManager().getCurrentDisc().getId();
    	
		// Initialise the persistent data
		PersistentSettings.Initialise(org_id, app_id);
    	
		// initialise the disc tracker
    	DiscTrackerManager.init(org_id, app_id, disc_id, this);

    	
    	
    // The repository must be filled with keys before it is registered below, because it defines
    // which events this listener receives.
    fUserRepos = new UserEventRepository("rc_events");
        
    // add control of the arrow, colour and numeric keys
    // plus the enter key and two further remote keys
    fUserRepos.addAllArrowKeys();
    fUserRepos.addAllColourKeys();
    fUserRepos.addAllNumericKeys();
    // Single keys are registered by their key code alongside the arrow, colour and numeric key
    // groups.
    fUserRepos.addKey(KeyEvent.VK_ENTER);
    fUserRepos.addKey(461);
    fUserRepos.addKey(442);

        
        EventManager em = EventManager.getInstance();
        em.addUserEventListener(this, fUserRepos);
    	
        DiscManager.getDiscManager().addDiscStatusEventListener(this);
    	
    	
        // Construction order matters: the managers read one another through this xlet's getters,
        // so each must exist before a later init call uses it.
        drawingEngine = new DrawingEngine();
        resourceManager = new ResourceManager();
        
        layoutManager = new LayoutManager();
        layoutManager.init(this);      
        
        animationManager = new AnimationManager(this);
        
        actionManager = new ActionManager();
        actionManager.init(this);
        
        LanguageManager.init(this);
        
        videoPlayer = new VideoPlayer();
        // init is called again in loadAssets, so the player must tolerate being initialised twice.
        videoPlayer.init(this);

        SoundManager.initSounds();

        // Uses the startup logic created in run(), so this method must be called after run() has
        // built it.
        videoPlayer.addPlayerListener(startuplogic);
    	
    }

    /**
     * The xlet's own title listener is added only here, so title start and stop events reach it
     * only after the startup logic hands over control.
     */
    public void relinquishControl() 
    {
            	
    	// register title listener 
    	TitleChangeManager.getInstance().addTitleChangeListener(this);

    }

     
    


    /**
     * Passes the menu language on to the startup logic, if there is one.
     */
    public void setMenuLanguage(String lang, int id)
    {
    	if(startuplogic != null)
    		startuplogic.setMenuLanguage(lang, id);
    }
    
    /**
     * Returns a reference to the XLet's context.
     * 
     * @return The XLet's XletContext.
     */
	public XletContext getContext()
	{
		return context;
	}
	
	/**
	 * Returns a reference to the ActionManager
	 * 
	 * @return The XLet's ActionManager.
	 */
	public ActionManager getActionManager()
	{
		return actionManager;
	}
	
	/**
	 * Returns a reference to the layout-manager.
	 * 
	 * @return The XLet's LayoutManager.
	 */
	public LayoutManager getLayoutManager()
	{
		return layoutManager;
	}
	
	/**
	 * Returns a reference to the videoPlayer.
	 * 
	 * @return The XLet's VideoPlayer.
	 */
	public VideoPlayer getVideoPlayer()
	{
		return videoPlayer;
	}
	

	/**
	 * Returns a reference to the resourceManager
	 * 
	 * @return The XLet's ResourceManager
	 */
	public ResourceManager getResourceManager()
	{
		return resourceManager;
	}
	
	/**
	 * Returns a reference to the drawing engine
	 * 
	 * @return The XLet's DrawingEngine.
	 */
	public DrawingEngine getDrawingEngine()
	{
		return drawingEngine;
	}
	
	/**
	 * Returns a reference to the animationManager
	 * 
	 * @return The XLet's AnimationManager.
	 */
	public AnimationManager getAnimationManager()
	{
		return animationManager;
	}
	
	/**
     * 
     * This is called to notify the listener that an event relating to status of a disc in a disc drive
     * has occurred. 
     * 
     * @param evt An object representing the event
     */
    public void receiveDiscStatusEvent(DiscStatusEvent evt)
    {
    	  	
    	if (evt instanceof DiscEjectedEvent)
    	{ 
    		
    		DiscTrackerManager.saveDiscTrackerFile();
   			
    		Debugging.dmsg("DiscEjectedEvent");
    		
    	}
    }



	public void notifyTitleStopped(int title_id) 
	{
	}
    
    

	public void loadAssets() 
	{
		// Sets the file root for all resources that are loaded afterwards, so it must come before
		// layoutManager.load().
		ResourceManager.setFileRoot(BDProperties.getVFSRoot() + "/BDMV/JAR/00000/");
		
		layoutManager.load();
		videoPlayer.init(this);
		videoPlayer.readResumeInfo();
		LanguageManager.setDefaultMapping();
	}
	
	public final Object titleStartedLock = new Object();
	/**
	 * Resumes rendering and, for title 0, runs the current playlist's onMenu actions.
	 */
	public void notifyTitleStarted(int title_id) 
	{
		// Undoes the pauseRendering done when the previous title stopped.
		layoutManager.resumeRendering();
														
		// Do onMenu
		if (title_id == 0) 
		{

			// onMenu runs only for a non-empty value, and only when the startup logic has not
			// suspended the default behaviour.
			if ((getVideoPlayer().getCurrentPlaylist().getOnMenu() != null) && (!getVideoPlayer().getCurrentPlaylist().getOnMenu().equals("")) && !suspendDefaultTitleBehavior) 
			{
				// clear any onStart override
					Playlist.overrideOnStart(null);
				
				// execute the onMenu
				getActionManager().handleActions(getVideoPlayer().getCurrentPlaylist().getOnMenu());					
			}
		}
		// Other title
		else
		{
			// remove any remote inhibits
			DiscTrackerManager.rejectFurtherInput = false;						
		}
	}
	
	
	/**
	 * 
	 * Frees all of the current assets.  Should only be called once
	 * right before exiting
	 */
	public void releaseAssets()
	{
		
		// Each release is guarded on its own, so one failure, or a null field, does not stop the
		// others.
		try{layoutManager.destroy();}catch(Exception E){Debugging.dmsg("failed to relaseAssets() - layoutManager: " + E);}
		try{actionManager.destroy();}catch(Exception E){Debugging.dmsg("failed to relaseAssets() - actionManager:" + E);}
		try{videoPlayer.destroy();}catch(Exception E){Debugging.dmsg("failed to relaseAssets() - videoPlayer: " + E);}
		try{SoundManager.destroySounds();}catch(Exception E){Debugging.dmsg("failed to destroySounds() - SoundManager: " + E);}	
		
	}
	
	
	
    
    /**
     * Hands the event to the startup logic on its own thread, then to the layout manager.
     */
	public void userEventReceived(UserEvent evt) 
	{	
		
		if(startuplogic != null)
		{
			// The startup logic handles the event on a new thread, so a slow handler cannot hold
			// up event delivery. Ordering against the layout manager's handling below is therefore
			// not guaranteed.
			class EventRunnable implements Runnable
			{
				UserEvent evt;
				UserEventListener listener;
				EventRunnable(UserEvent evt, UserEventListener listener) 
				{
					this.evt = evt; this.listener = listener;	
				}
				
				public void run() 
				{
					listener.userEventReceived(evt);
				}
			}
			Thread thread = new Thread(new EventRunnable(evt, startuplogic));
			thread.start();
			Debugging.dmsg("start up logic != null");
		}
		// Logged on every event, including when the startup logic is present.
		Debugging.dmsg("start up logic == null");
		
		// Always called, so layoutManager must already exist when the first key event arrives.
		layoutManager.userEventReceived(evt);
	}



	
	/**
	 * This method is the equivalent of receiving a "titleChanged" event for the
	 * root title.
	 * 
	 * @param evt
	 */
	public void titleChangeEventReceived(TitleChangeEvent evt)
	{
		
		
			Debugging.dmsg("titleChangeEventReceived = " + evt.toString());
			
			if (evt instanceof TitleStoppedEvent) 
			{
				
				Debugging.dmsg("evt instanceof TitleStoppedEvent");
					
					if (videoPlayer != null)
	            	{   
						// lock out input
	            		videoPlayer.setLockoutTimeline(true); 
	            		// Input is locked out and rendering paused before the player is stopped,
	            		// so no action runs against a stopping title.
	            		DiscTrackerManager.rejectFurtherInput = true;
						if(layoutManager != null)
						{
							layoutManager.pauseRendering();
							layoutManager.resetMenu();
						}
	            		videoPlayer.getPlayer().stop();
					Debugging.dmsg("                 lockoutTimeline = true");
	            	}
					
        	}
			else if (evt instanceof TitleStartedEvent) 
        	{
				notifyTitleStarted(evt.getTitle());
				
			}
		
		
	}
	
	
	
	/**
	 * Sets the state.
	 * 
	 * @param state
	 *            The state to set.
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Returns the state.
	 * 
	 * @return The state.
	 */
	public int getState()
	{
		return state;
	}
	
	
}
