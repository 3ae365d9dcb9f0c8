/*
 * Builds menus from the layout XML, keeps the menus on screen as a stack, and repaints them from
 * its own thread at about sixty frames a second. init must come first, because it stores the xlet
 * and starts the render loop; load then reads the layout and creates the menus while frames are
 * paused. Keys arrive as UserEvents, which are handled one at a time on worker threads, or as raw
 * codes, and reach the top menu after pop-up, timer and angle handling. keyPressMonitor serializes
 * frames, key handling, resetMenu and the hide timer, and the menus list has its own lock for
 * adding and painting.
 */
package com.fenbenia.ui;

import com.fenbenia.MenuXlet;
import com.fenbenia.event.TitleChangeManager;
import com.fenbenia.media.Playlist;
import com.fenbenia.ui.components.Menu;
import com.fenbenia.ui.components.Preloader;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.LanguageManager;
import com.fenbenia.util.PersistentSettings;
import com.fenbenia.util.ResourceManager;
import com.fenbenia.util.SoundManager;
import com.fenbenia.util.XMLParser;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.dvb.event.UserEvent;

public class LayoutManager implements Runnable
{

    /**
     * At most one hide timer is live, because setTimer cancels the old one before it creates a
     * replacement.
     */
    private Timer tvTimer = null;
    /**
     * Every menu created from the layout, in file order; each frame calls render on all of them.
     */
    private ArrayList menus = new ArrayList();
    /**
     * The menus currently shown, with the one that receives keys on top; an empty stack means no
     * menu is up.
     */
    private Stack menuStack = new Stack();
    private boolean isVisible = false;
    /**
     * True while the loop in run is alive; destroy waits for it to turn false.
     */
    private boolean isRunning = false;
    private boolean stopRendering = false;
    /**
     * Menus whose link property is audio or subtitle; both lists are handed to LanguageManager.
     */
    private ArrayList audioSelect = new ArrayList();
    private ArrayList subtitleSelect = new ArrayList();
    public MenuXlet menuXlet;
    /**
     * Loading code on other threads writes this and the render loop reads it, hence volatile.
     */
    private volatile boolean renderingPaused = false;
    /**
     * Integer division gives 16 ms, a little above sixty frames a second.
     */
    private static final long minimumFrameDuration = 1000 / 60;
    /**
     * The hide timer task takes this same lock, so it never runs during a frame or key handling.
     */
    public final Object keyPressMonitor = new Object();
    /**
     * Set by blackoutScreen and consumed by the next paintScreen.
     */
    private boolean blackedOut = false;

    /**
     * Non-null while a UserEvent is being handled; guarded by userEventLock.
     */
    private UserEvent currentUserEvent = null;
    private final Object userEventLock = new Object();


    public Menu getCurrentMenu()
    {
        if (menuStack.isEmpty())
        {
            return null;
        }
        else
        {
            return (Menu) menuStack.peek();
        }
    }

    public void pushNewMenu(String id)
    {
        // An id that matches no menu pushes null.
        menuStack.push(getMenu(id));
    }

    public void popCurrentMenu()
    {
        // Popping an empty stack throws java.util.EmptyStackException.
        menuStack.pop();
    }

    public Menu getMenu(String id)
    {
        // Linear, case-insensitive search; with duplicate ids the first menu in layout order wins,
        // and a null id throws.
        for (int i = 0; i < menus.size(); i++)
        {
            if (id.equalsIgnoreCase(((Menu) menus.get(i)).getID()))
            {
                return (Menu) menus.get(i);
            }
        }
        return null;
    }

    public void reflectAllMenus()
    {
        for (Iterator it = menus.iterator(); it.hasNext();)
        {
            Menu m = (Menu) it.next();
            menuXlet.getActionManager().reflectMenu(m);
            
            // Unselected menus linked to scenes or commentary are put back on their default
            // selection, set to none and hidden.
            if (m.getLinkProperty().equalsIgnoreCase("scenes") && !m.isSelected())
            {
            	m.updateSelect(m.getDefaultSelect(), true);
                m.becomeNone();
                m.hide();
            }
            if (m.getLinkProperty().equalsIgnoreCase("commentary") && !m.isSelected())
            {
            	m.updateSelect(m.getDefaultSelect(), true);
                m.becomeNone();
                m.hide();
            }
        }
    }

    public void init(MenuXlet xlet)
    {
        menuXlet = xlet;
        // The loop starts before any menu exists, so early frames clear and paint an empty buffer.
        new Thread(this).start();
    }
    
    /**
     * Reads the layout for a language only to rebuild the audio and subtitle lists and the
     * language maps. It creates no menus and looks up existing ones by id, so load must have run
     * first.
     */
    public void loadLanguageLogic(String langCode)
    {
    	try
        {
          Debugging.dmsg("Entering loadLanguageLogic");
          
          // check for file existence and select correct language-specific layout
          pauseRendering();
          
          // default layout file
          String layoutFile = "layout.xml";
          
          // load Language-specific layout if it exists
          if (!langCode.equals(""))
          {
              // create layout filename
              layoutFile = "layout_"+langCode+".xml";
          }
              
          // For langCode fr the name is layout_fr.xml; an empty code, or a file that does not
          // exist, falls back to layout.xml.
          Debugging.dmsg("layoutFile : "+layoutFile);
          // check if file exists, if not revert to default
          if (!FileUtils.fileExists(ResourceManager.getFileRoot() + layoutFile))
          {
              layoutFile = "layout.xml";
          }
          
          Debugging.dmsg("ESS - Loading layout: " + layoutFile);
          BufferedReader in = new BufferedReader(new FileReader(ResourceManager.getFileRoot() + layoutFile));
          XMLParser xmlroot = new XMLParser(in);
          in.close();

          XMLParser rootNode = xmlroot.findElement("layout");

          XMLParser languageMapperNode = null;
          // collect the audio and subtitle menus into the arrays used for updating menus on language change
          audioSelect.clear();
          subtitleSelect.clear();
          // The lists were emptied above, so a repeated language change replaces the entries
          // instead of appending; a menu id with no loaded Menu adds null.
          for (int i = 0; i < rootNode.size(); i++)
    {
    	XMLParser subNode = rootNode.getElement(i);
    	
        String t = subNode.getTag();
            if (t.equalsIgnoreCase("languagemap"))
            {
                languageMapperNode = subNode;
            }
            else if (t.equalsIgnoreCase("menu"))
            {
            	
            	// find menus with link "audio" or "subtitle"
            	String link = subNode.attributes.find("link");
            	if(link != null)
            	{
             	if(link.equalsIgnoreCase("audio")) 
              	{
              	  	audioSelect.add(getMenu(subNode.attributes.find("id")));
              	  	
              	  } else if(link.equalsIgnoreCase("subtitle"))
              	  {
              		  subtitleSelect.add(getMenu(subNode.attributes.find("id")));
              	  }
            	  }
            		
                
            }
    }
    // set the audio and subtitle components for the LanguageManager, then do language mapping
    LanguageManager.setAudioAndsubtitleComponents(audioSelect,subtitleSelect);
	if (languageMapperNode != null)
    {
	LanguageManager.processMaps(languageMapperNode);
    }
	// The first-run flag is true only while setDefaultMapping runs.
	PersistentSettings.setFirstRun(true);
    LanguageManager.setDefaultMapping();
    PersistentSettings.setFirstRun(false);
    
       resumeRendering();
        }
        catch (Throwable e)
        {
            Debugging.dmsg("MenuFramework.start(): " + e);
        }
    }

    public void load()
    {
        try
        {
            // Frames are skipped while the layout is read and the menus are built; the language
            // comes from persistent settings, with the same file fallback as loadLanguageLogic.
            pauseRendering();
            
            // default layout file
            String layoutFile = "layout.xml";

            // retrieve user's Language selection from Persistent Settings
            String language = PersistentSettings.getString(PersistentSettings.SETTING_LANGUAGE);

            // load Language-specific layout if available
            if (!language.equals(""))
            {
                // create layout filename
                layoutFile = "layout_"+language+".xml";
            }

            // check if file exists, if not revert to default
            if (!FileUtils.fileExists(ResourceManager.getFileRoot() + layoutFile))
            {
                layoutFile = "layout.xml";
            }
            
            Debugging.dmsg("ESS - Loading layout: " + layoutFile);

            BufferedReader in = new BufferedReader(new FileReader(ResourceManager.getFileRoot() + layoutFile));
            XMLParser xmlroot = new XMLParser(in);
            in.close();

            XMLParser rootNode = xmlroot.findElement("layout");

            String[] img_src;
            String[] img_txt;

            // The im and ic attributes are comma-separated lists, split and passed together to the
            // resource manager before any menu is created.
            img_src = FileUtils.tokenizeString(rootNode.attributes.find("im"), ",");
            img_txt = FileUtils.tokenizeString(rootNode.attributes.find("ic"), ",");

            Debugging.dmsg("attempting to load resources");

            menuXlet.getResourceManager().loadImageResources(img_src, img_txt);
            addRootItems(rootNode);

            resumeRendering();
        }
        catch (Throwable e)
        {
            Debugging.dmsg("MenuFramework.start(): " + e);
        }
    }

    public void addRootItems(XMLParser node)
    {
        Debugging.dmsg("# of items to add: " + node.size());

        //used for creating the language map if any
        XMLParser languageMapperNode = null;

        // Only languagemap and menu children are used and other tags are ignored; if there are
        // several languagemap nodes, the last one is kept.
        for (int i = 0; i < node.size(); i++)
    {
            XMLParser subNode = node.getElement(i);
            String t = subNode.getTag();
            if (t.equalsIgnoreCase("languagemap"))
            {
                languageMapperNode = subNode;
            }
            else if (t.equalsIgnoreCase("menu"))
    {
                // A menu whose link property is audio or subtitle also joins the matching list.
                Menu m = Menu.createInstance(subNode, menuXlet);
                if(m.getLinkProperty().equalsIgnoreCase("audio")) audioSelect.add(m);
                if(m.getLinkProperty().equalsIgnoreCase("subtitle")) subtitleSelect.add(m);
                // Added under the list's lock, which a frame holds while it goes through the menus.
                synchronized (menus)
                {
                    menus.add(m);
                }
            }
        }
        
        // set the audio and subtitle components for the LanguageManager, then do language mapping
        LanguageManager.setAudioAndsubtitleComponents(audioSelect,subtitleSelect);
	    // Unlike loadLanguageLogic, this applies no default mapping.
	    if (languageMapperNode != null)
        {
		    LanguageManager.processMaps(languageMapperNode);
        }
	    
    }

    public void pauseRendering()
    {
        // While paused, the render loop keeps sleeping and looping but draws nothing.
        renderingPaused = true;
    }

    public void resumeRendering()
    {
        renderingPaused = false;
    }

    public void run()
    {
        isRunning = true;

        long startTime;

        while (!stopRendering)
        {
            startTime = System.currentTimeMillis();

            // The frame holds keyPressMonitor, so it never interleaves with key handling,
            // resetMenu or the hide timer; it is also skipped while Preloader.visible is set.
            synchronized (keyPressMonitor)
            {
                if (!renderingPaused && !Preloader.visible)
                {
                    // The xlet may assign its animation manager only after this thread has
                    // started.
                    if (menuXlet.getAnimationManager() != null)
                    {
                        menuXlet.getAnimationManager().nextFrame();
                    }
                    
                    paintScreen();
                }
            }

            // The remainder keeps the sleep between 1 and 16 ms: a 5 ms frame sleeps 11 ms, a 37
            // ms frame gives 37 % 16 = 5 and also sleeps 11 ms, and a 16 ms frame sleeps the full
            // 16 ms.
            long frameDuration = (System.currentTimeMillis() - startTime) % minimumFrameDuration;
            
            try
            {
                Thread.sleep(minimumFrameDuration - frameDuration);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only logged, and the loop goes on until stopRendering is set.
                Debugging.dmsg("LayoutManager.run(): " + e);
            }
        }

        // Lets the wait loop in destroy finish.
        isRunning = false;
    }

    public boolean isShowingMenus()
    {
        return !menuStack.empty();
    }

    public void hideMenu()
    {
        boolean disableTimeline = false;


        // The timeline stays off when the top menu's id is the timeline name plus _SS: with
        // timeline T1 and top menu T1_SS, disableTimeline is true.
        if (!menuStack.empty() && menuXlet.getVideoPlayer().getCurrentPlaylist().getTimeline() != null)
        {
            disableTimeline = ((Menu) menuStack.peek()).getID().equals(menuXlet.getVideoPlayer().getCurrentPlaylist().getTimeline() + "_SS");
        }

        // The video goes back to the full 1920 by 1080 area, then every shown menu is popped and
        // hidden.
        menuXlet.getVideoPlayer().resizeVideo(0, 0, 1920, 1080);

        while (!menuStack.empty())
        {
            Menu m = (Menu) menuStack.pop();
            m.hide();
        }

        if (!disableTimeline )
        {
            menuXlet.getVideoPlayer().enableTimeline();      
        }
    }

    public void resetMenu()
    {
        // Unlike hideMenu, this takes keyPressMonitor, hides every menu rather than only the shown
        // ones, leaves the timeline alone and paints once at once, so the screen updates even
        // while frames are paused.
        synchronized (keyPressMonitor)
        {
            menuXlet.getVideoPlayer().resizeVideo(0, 0, 1920, 1080);

            while (!menuStack.empty())
            {
                menuStack.pop();
            }

            for (int i = 0; i < menus.size(); i++)
            {
                ((Menu) menus.get(i)).hide();
            }

            paintScreen();
        }
    }

    public void userEventReceived(UserEvent e)
    {
        // Only key presses are handled. While one event is being handled, further events are
        // dropped rather than queued. The marker is set here, under the same lock as the check, so
        // that a second key cannot pass before the handler thread has started.
        if(e.getType() != KeyEvent.KEY_PRESSED)
            return;
        synchronized(userEventLock)
        {
            if(currentUserEvent != null)
                return;
            currentUserEvent = e;
        }

        // Each accepted event gets its own thread, so the caller returns at once.
        new Thread()
        {
            public void run()
            {
                handleUserEvent(e);
            }
        }.start();
    }


    final void handleUserEvent(UserEvent e)
    {
        // currentUserEvent was set to e by userEventReceived, before this thread started.
        Debugging.dmsg("userEventReceived(UserEvent e)");

        // The marker is cleared in the finally, so a key whose handling throws does not keep
        // every later key out.
        try
        {
            // A null current playlist throws here, and the finally still clears the marker.
            String currentPlaylistId = menuXlet.getVideoPlayer().getCurrentPlaylist().getID();

            // during trailers with no menu shown, any key acts as the pop-up key
            if (currentPlaylistId.startsWith("Trailer_") && menuStack.empty())
            {
                // Calls the int overload with the pop-up code instead of the event's own code.
                userEventReceived(461);
                Debugging.dmsg("return 1");
            }
            // Launch feature presentation from Branching Menu
            else if (currentPlaylistId.startsWith("OptBackground") && e.getCode() == KeyEvent.VK_5 && menuXlet.getVideoPlayer().getPlaylist("RNIB_Feature") != null)
            {
                SoundManager.playChime();
                hideMenu();
                TitleChangeManager.changeTitle(menuXlet.getContext(),1);
                menuXlet.getVideoPlayer().startPlaylistAtMark("RNIB_Feature", 0, false);
                Debugging.dmsg("return 2");
            }
            else
            {
                // Every other key goes to the int overload unchanged.
                userEventReceived(e.getCode());
            }
        }
        finally
        {
            synchronized(userEventLock)
            {
                currentUserEvent = null;
            }
        }
    }

    /**
     * All handling runs under keyPressMonitor. The pop-up branch does not return, so after its
     * actions run the pop-up code also reaches whatever menu is then on top of the stack.
     */
    public void userEventReceived(int key)
    {
        Debugging.dmsg("userEventReceived(int key)");

        synchronized (keyPressMonitor)
        {
            // Any key while a playlist is current and its timeline is hidden restarts the hide
            // timer, using the playlist's timeout when non-zero and otherwise 30000 ms.
            if (menuXlet.getVideoPlayer().getCurrentPlaylist() != null && !menuXlet.getVideoPlayer().getTimelineShowing())
            {
                if (menuXlet.getVideoPlayer().getCurrentPlaylist().getTimeOutDuration() != 0)
                {
                    setTimer(menuXlet.getVideoPlayer().getCurrentPlaylist().getTimeOutDuration());
                }
                else
                {
                    setTimer();
                }
            }
            
            // pop-up
            if (key == 461)
            {
                // A locked-out pop-up returns at once, so no menu receives the key.
                if (menuXlet.getVideoPlayer().getLockoutPopup())
                {
                    return;
                }
                
                // If a menu is shown that is not the _SS menu of the timeline, the key runs the
                // pop-up-off actions and re-enables the timeline. If no menu is shown, or the _SS
                // menu is on top, it restarts the timer, disables the timeline and runs the
                // pop-up-on actions.
                if (!menuStack.empty() && (menuXlet.getVideoPlayer().getCurrentPlaylist().getTimeline() == null || 
                        (!((Menu) menuStack.peek()).getID().equals(menuXlet.getVideoPlayer().getCurrentPlaylist().getTimeline() + "_SS"))))
                {
                    String actions = menuXlet.getVideoPlayer().getCurrentPlaylist().getOnPopUpOff();
                    if (actions !=  null)
                    {
                        menuXlet.getActionManager().handleActions(actions);  
                    }
                      
                    menuXlet.getVideoPlayer().enableTimeline();  
                }
                else
                {
                    
                    if (menuXlet.getVideoPlayer().getCurrentPlaylist().getTimeOutDuration() != 0)
                    {
                        setTimer(menuXlet.getVideoPlayer().getCurrentPlaylist().getTimeOutDuration());
                    }
                    else
                    {
                        setTimer();
                    }
                    
                    menuXlet.getVideoPlayer().disableTimeline();
                    
                    String actions = menuXlet.getVideoPlayer().getCurrentPlaylist().getOnPopUpOn();
                    if (actions != null)
                    {
                         menuXlet.getActionManager().handleActions(actions);   
                    }
                }   
            }

            // Enter on a multi-angle playlist with no menu shown steps the angle: with 3 angles
            // available, 3 becomes 4, which wraps to 1.
            if (key == KeyEvent.VK_ENTER && menuXlet.getVideoPlayer().getCurrentPlaylist() != null && menuXlet.getVideoPlayer().getCurrentPlaylist().isMultiAngle() && menuStack.empty()) 
            {
                int currAngle = menuXlet.getVideoPlayer().getCurrentAngle();
                currAngle++;
                Debugging.dmsg("currAngle :"+currAngle);
                
                if (currAngle > menuXlet.getVideoPlayer().getAvailableAngles() )
                {
                    // Wrap back to first angle
                    currAngle = 1;
                }
                
                Debugging.dmsg("currAngle :"+currAngle);
                menuXlet.getVideoPlayer().setAngle(currAngle);
            }
            else
            {
                if (menuStack.empty())
                {
                    // Don't send user event to menu if empty
                }
                else
                {
                    ((Menu) menuStack.peek()).userEventReceived(key);
                }
            }
        }
    }

    public void paintScreen()
    {
        Graphics2D bg = (Graphics2D) menuXlet.getDrawingEngine().getBuffer().getGraphics();

        menuXlet.getDrawingEngine().clearBuffer();

        // After a blackout, the full 1920 by 1080 rectangle is added to the draw area once and the
        // flag is cleared; otherwise the saved rectangle is cleared.
        if (!blackedOut)
        {

            menuXlet.getDrawingEngine().clearSavedRect();
        }
        else
        {
            menuXlet.getDrawingEngine().addToDrawRect(new Rectangle(0, 0, 1920, 1080));
            blackedOut = false;
        }

        synchronized (menus)
        {
            for (Iterator it = menus.iterator(); it.hasNext();)
            {
                ((Menu) it.next()).render();
            }
        }

        menuXlet.getDrawingEngine().paintScreen();

    }

    public void blackoutScreen()
    {

        menuXlet.getDrawingEngine().blackoutBuffer();
        menuXlet.getDrawingEngine().paintFullScreen();

        blackedOut = true;
    }

    public void destroy()
    {
        // Stops the loop, cancels the hide timer and polls every 20 ms until run has exited, so
        // the final paint cannot overlap a frame; if the loop never started, isRunning is already
        // false.
        stopRendering = true;
        resetTimer(tvTimer);
        while (isRunning)
        {
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException ex)
            {
            }
        }
        paintScreen();
        System.gc();
    }

    public void resetTimer(Timer timer)
    {
        try
        {
            // A null timer is skipped; a cancelled java.util.Timer cannot accept new tasks, which
            // is why setTimer always creates a new one.
            if (timer != null)
            {
                timer.cancel();
            }
        }
        catch (Exception e)
        {
            Debugging.dmsg("could not schedule Timer: " + e);
        }
    }

    public void resetTimer()
    {
        resetTimer(tvTimer);
    }

    public void setTimer()
    {
        // Default delay of 30000 ms, used when a playlist has no timeout of its own.
        setTimer(30000);
    }

    public void setTimer(long delay)
    {
        resetTimer(tvTimer);
        try
        {
            tvTimer = new Timer();
            // A negative delay makes schedule throw IllegalArgumentException, which is logged, and
            // no task is scheduled.
            tvTimer.schedule(new HideMenuTask(this), delay);
        }
        catch (Exception e)
        {
            Debugging.dmsg("could not schedule Timer: " + e);
        }
    }

    /**
     * Timer callback to turn off menu
     */
    static class HideMenuTask extends TimerTask
    {
        /**
         * The class is static, so it holds its manager in this field.
         */
        private final LayoutManager manager;

        HideMenuTask(LayoutManager manager)
        {
            this.manager = manager;
        }


        public void run()
        {
            Debugging.dmsg("***pre timerWentOff***");
            // Takes the same lock as frames and key handling. It acts only while a playlist is
            // current and a menu is shown, and runs the pop-up-off actions without re-enabling the
            // timeline, as the pop-up key would.
            synchronized (manager.keyPressMonitor)
            {
                Debugging.dmsg("***timerWentOff***");
                Playlist pl = manager.menuXlet.getVideoPlayer().getCurrentPlaylist();
                if (pl != null && !manager.menuStack.empty())
                {
                    Debugging.dmsg("***timerWentOff***");
                    String actions = manager.menuXlet.getVideoPlayer().getCurrentPlaylist().getOnPopUpOff();
                    if (actions != null)
                    {
                        manager.menuXlet.getActionManager().handleActions(actions);
                    }
                }
            }
        }
    }
}
