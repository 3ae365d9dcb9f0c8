package com.fenbenia.startuplogic;

import com.disney.bdlive.g2b.G2B;
import com.disney.bdlive.g2b.G2BStatusEvent;
import com.disney.bdlive.g2b.G2BStatusListener;
import com.fenbenia.MenuXlet;
import com.fenbenia.StartupLogic;
import com.fenbenia.event.TitleChangeEvent;
import com.fenbenia.event.TitleChangeManager;
import com.fenbenia.event.TitleStartedEvent;
import com.fenbenia.event.TitleStoppedEvent;
import com.fenbenia.media.PlayerEvent;
import com.fenbenia.media.PlaylistEndedEvent;
import com.fenbenia.ui.components.Preloader;
import com.fenbenia.util.BDProperties;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.PersistentSettings;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

import org.bluray.system.RegisterAccess;
import org.bluray.vfs.VFSManager;
import org.dvb.event.UserEvent;

/**
 * The StartupLogic for the FML sandbox disc.
 */
public class DisneyBootloaderFML implements StartupLogic, G2BStatusListener
{
    // These are boolean variables that can greatly affect a given build.
    static protected final boolean REGION_CHECK            = false;
    static protected final int     REGION_MASK             = Integer.parseInt("001", 2);
    static protected final boolean US_SKU                  = false;
    static protected boolean SKIP_DVM                      = false;
    
    static protected final int     PARENTAL_LEVEL          = 0;
    
    // Playlist name prefixes; the language suffix is appended at runtime.
    static protected final String  DVM_PLAYLIST            = "OptBackground";
    static protected final String  REGION_CARD_PLAYLIST    = "RegionCard";
    static protected final String  PARENTAL_CARD_PLAYLIST  = "ParentalWarning";
    static protected final String  MAGIC_VIDEO_PLAYLIST    = "Logo";
    static protected final String  PLAYLIST_FML_CARDS      = "FMLCards";
    static protected final String  PLAYLIST_TRAILERS       = "Trailer";
    static protected final String  PLAYLIST_TOP_MENU       = "TopMenuIntro";
    static protected final String  PLAYLIST_G2B_CARDS      = "G2BCards";
    
    static protected final boolean USE_LOCAL_TEST_PACKAGE  = false;
    
    static protected final boolean DISPLAY_G2B_DEBUG_MESSAGES = false;
    
    // Key codes of the four colored keys, in order.
    static protected final int[] secretCombination = new int[]{ 403,
                                                                404,
                                                                405,
                                                                406};
    
    static protected final int GPR_TITLE_RELOADING         = 2000;
    static protected final int GPR_TOP_MENU_PRESSED        = 2001;
    static protected final int GPR_8SEC_EXPIRED            = 2002;
    static protected final int GPR_MAGIC_VIDEO_ENDED       = 2003;
    static protected final int GPR_START_LOADING_ASSETS    = 2004;
    static protected final int GPR_ASSETS_LOADED           = 2005;
    
    protected MenuXlet menuXlet;
    
    // There is only 1 G2B instance per disc so this is accessible by all title instances.
    protected static final G2B g2B = G2B.getInstance();
    
    protected boolean isProfile2Supported = false;
    protected boolean ltdcBegun = false;
    protected boolean ltdcMinimumDurationPassed = false;
    protected boolean ltdcMaximumDurationPassed = false;

    protected String languageSuffix = "";

    // Used to synchronize the menu language selection with the
    // G2B status callbacks.
    protected static final Object g2BMonitor = new Object();
    
    // Used to synchronize the Content Update Result Processing Thread
    // with the UI Loading Thread.
    protected static final Object ltdcMonitor = new Object();
    
    // Used to synchronize the Media Event Callback Thread with the
    // waiting startup methods.
    protected static final Object videoPlayerMonitor = new Object();
    
    protected int currentComboState = 0;
    protected boolean relinquishedControl = false;
    protected Preloader preloader;
    
    /**
     * public constructor
     */
    public DisneyBootloaderFML()
    {
    }
    
    /**
     * Passes an instance of the root xlet to this object.
     * 
     * @param menuXlet The MenuXlet root xlet of this bluray disc program.
     */
    public void setMenuXlet(MenuXlet menuXlet)
    {
        this.menuXlet = menuXlet;
    }
    
    public void applyUpdate()
    {
        String bindingUnitRoot = new StringBuffer().
        append(BDProperties.getBindingUnitRoot()).
        append("/7fff0c8e/").
        append(BDProperties.getDiscID()).
        append("/").toString();
        
        String updateRootOnBUDA = new StringBuffer().
        append(BDProperties.getBindingUnitRoot()).
        append("/7fff0c8e/").
        append(BDProperties.getDiscID()).
        append("/updates/g2b/v1/").toString();

        try
        {   
            VFSManager.getInstance().requestUpdating(new StringBuffer().append(updateRootOnBUDA).append("update.bmf").toString(),
                    new StringBuffer().append(updateRootOnBUDA).append("update.bsf").toString(), false);
        }
        catch (Exception e)
        {
            Debugging.dmsg(new StringBuffer().append("applyUpdate(): ").append(e).toString());
        }
    }
    
    public void setMenuLanguage(String newLanguage, int newNational)
    {
        PersistentSettings.setString(PersistentSettings.SETTING_LANGUAGE, newLanguage);
        /* store 3-byte language code in register 3003 */
        RegisterAccess.getInstance().setGPR(3003, ((newLanguage.charAt(0) << 16) | (newLanguage.charAt(1) << 8) | (newLanguage.charAt(2))));
        /* store national indication in register 3004 */
        RegisterAccess.getInstance().setGPR(3004, newNational);
        // Every localized playlist name is a prefix plus this suffix, for example "Logo" + "_eng"
        // = "Logo_eng". Until a language is set, the suffix is empty.
        languageSuffix = new StringBuffer().append("_").append(newLanguage).toString();
        // The title change happens before the wait and before the playlist starts, so title 1 is
        // current when runTitle1Start plays the logo.
        TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
        // Waits only while the G2B search is still running. statusChanged wakes this wait on any
        // status other than 102 or 103, and the 3000 ms timeout caps the wait if that status never
        // comes.
        if(g2B != null && (g2B.isUpdateDetermining() || g2B.isUpdateDownloading()))
            synchronized(g2BMonitor)
            {
                try
                {
                    // wait for up to 3 seconds
                    g2BMonitor.wait(3000);
                }
                catch(InterruptedException ie){}
            }
        runTitle1Start();
    }
    
    
    public void getMenuLanguage()
    {
        // Reverses the packing done in setMenuLanguage. Only the low 24 bits are read, and the top
        // byte becomes the first character.
        final int language = RegisterAccess.getInstance().getGPR(3003);
        char a3 = (char)(language & 0xff);
        char a2 = (char)((language >> 8) & 0xff);
        char a1 = (char)((language >> 16) & 0xff);
        // If register 3003 was never written, this string is three NUL characters. The playlist
        // suffix is then built from them as they are.
        final String realLang = String.valueOf(a1) + String.valueOf(a2) + String.valueOf(a3);
        Debugging.dmsg(realLang);
        languageSuffix = new StringBuffer().append("_").append(realLang).toString();
        Debugging.dmsg(new StringBuffer().append("getMenuLanguage: ").append(realLang).toString());
        PersistentSettings.setString(PersistentSettings.SETTING_LANGUAGE, realLang);
    }
    /**
     * Runs the startup sequence.
     */
    public void run()
    {
        runStartupSequence();
    }
    
    /**
     * Attempts to replace the existing assets in the update root directory with the "new assets" in the BDMV directory.
     */
    public void replaceTestUpdate()
    {
        Debugging.dmsg("replacing assets with test assets");
        Debugging.dmsg(BDProperties.getBindingUnitRoot());
        final String updateRootOnDisc = new StringBuffer().append(BDProperties.getVFSRoot()).append("/BDMV/JAR/UPDATE/").toString();
        
        final String updateRootOnBUDA = new StringBuffer().
                                            append(BDProperties.getBindingUnitRoot()).
                                            append("/7fff0c8e/").
                                            append(BDProperties.getDiscID()).
                                            append("/updates/g2b/v1/").toString();
        
        // Replace the .bmf/.bsf files.
        fileCopy(new StringBuffer().append(updateRootOnDisc).append("bumf.bmf").toString(), new StringBuffer().append(updateRootOnBUDA).append("update.bmf").toString());
        fileCopy(new StringBuffer().append(updateRootOnDisc).append("bumf.bsf").toString(), new StringBuffer().append(updateRootOnBUDA).append("update.bsf").toString());
        
        // Replace the .jar/.bdj files.
        fileCopy(new StringBuffer().append(updateRootOnDisc).append("12345.bdj").toString(), new StringBuffer().append(updateRootOnBUDA).append("12345.bdj").toString());
        fileCopy(new StringBuffer().append(updateRootOnDisc).append("06996.jar").toString(), new StringBuffer().append(updateRootOnBUDA).append("06996.jar").toString());
    }
    
    protected void displayG2BState()
    {
        if(g2B == null)
            return;

        Debugging.dmsg(new StringBuffer().
                append("G2B State: ").
                append(g2B.isUpdateAvailable()).
                append(" ").
                append(g2B.isUpdateApplied()).
                append(" ").
                append(g2B.isUpdateComplete()).
                append(" ").
                append(g2B.isUpdateDetermining()).
                append(" ").
                append(g2B.isUpdateDownloading()).
                append(" ").
                append(g2B.isUpdateError()).
                append(" ").
                append(g2B.isUpdateInactive()).
                toString());
                if(g2B.isUpdateError())
                    Debugging.dmsg(new StringBuffer().append("G2B Error Code: ").append(g2B.getUpdateErrorCode()).toString());
    }
    
    protected static class G2BCheckerTask extends TimerTask
    {
        private final DisneyBootloaderFML bootloader;

        protected G2BCheckerTask(DisneyBootloaderFML bootloader)
        {
            this.bootloader = bootloader;
        }

        public void run()
        {
            bootloader.displayG2BState();
        }
    }

    protected void fileCopy(String source,String dest) 
    {
        // The 2 classes that do the work.
        FileInputStream fis = null;
        FileOutputStream fos = null;

        // Instantiate the File objects for source and destination
        File sourceFile = new File(source);
        File destinationFile = new File(dest);

        try 
        {
            // Instantiate the file handles
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destinationFile);
            // 4K buffer is a good round number
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Read until EOF
            while ((bytesRead = fis.read(buffer)) != -1)
            {
                // Start writing at offset 0 and write number of bytes read
                fos.write(buffer, 0, bytesRead);
            }
        } 
        catch (FileNotFoundException fnfe) 
        {
            Debugging.dmsg(new StringBuffer().append("File not found: ").append(fnfe).toString());
        } 
        catch (IOException ioe) 
        {
            Debugging.dmsg(new StringBuffer().append("IO Exception: ").append(ioe).toString());
        } 
        finally
        {
            if (fis != null) 
            {
                try 
                {
                    fis.close();
                } 
                catch (IOException ioe)
                {
                }
            }
            if (fos != null) 
            {
                try 
                {
                    fos.close();
                } 
                catch (IOException ioe)
                {
                }
            }
        }
    }    
        
    /**
     * Startup dispatcher that gets all the information necessary to place the
     * MenuXlet into the proper state.
     * Last step is to call one of the run*() methods to kick off the
     * playlists.
     */
    protected void runStartupSequence()
    {
        Debugging.dmsg("DisneyBootloaderFML.runStartupSequence()");

        try
        {
            // Any failure reading the property, such as a null value, counts as no profile 2
            // support, and then G2B is never opened.
            isProfile2Supported = BDProperties.isProfile2Supported().equalsIgnoreCase("YES");
        }
        catch(Exception e)
        {
            isProfile2Supported = false;
        }

        Debugging.dmsg(new StringBuffer().append("isTitleReloading: ").append(isTitleReloading()).toString());
        // A reload skips G2B setup and the language menu. It resumes from the registers that were
        // kept across the reload.
        if(isTitleReloading())
        {
            // we're coming from a title reload
            menuXlet.doPreliminaryStartupLogic();
            getMenuLanguage();
            if(getTopMenuPressed())
            {
                TitleChangeManager.changeTitle(menuXlet.getContext(), 0);
                runTopMenuTitle2to3MinutesCard();
            }
            else
            {
                TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
                
                if(get8SecExpired())
                    runTitle12to3MinutesCard();
                else 
                    runTitle1StayTunedCard();
            }
        }
        else
        {
            if(isProfile2Supported)
            {
                g2B.addStatusListener(this);
                g2B.open(menuXlet.getContext());
                g2B.connect();
            }            
            menuXlet.doPreliminaryStartupLogic();

            // if we have to skip the DVM, set it to US English
            if(SKIP_DVM && BDProperties.getMenuLanguage() == 6647399)
                setMenuLanguage("eng", 1);
            else
            {
                //begin loading the ui
                menuXlet.getLayoutManager().load();
                menuXlet.getVideoPlayer().startPlaylistAtItem(DVM_PLAYLIST,99,false);  
            }
        }
    }

    protected void runTitle1Start()
    {
        Debugging.dmsg("DisneyBootloaderFML.runTitle1Start()");
        menuXlet.getVideoPlayer().startPlaylistAtMark(new StringBuffer().append(MAGIC_VIDEO_PLAYLIST).append(languageSuffix).toString(), 0, false);
        Debugging.dmsg("told the videoPlayer to do it;");
        // The loop exits only when playerEventReceived has set the magic video ended register or
        // top menu has been pressed. Each wait is woken by any player event or times out after 10
        // s, so the registers are checked again at least that often.
        while(!getMagicVideoEnded())
        {
            synchronized(videoPlayerMonitor)
            {
                try
                {
                    videoPlayerMonitor.wait(10000);
                }
                catch(InterruptedException ie){}
            }
            if(getTopMenuPressed())
                break;
        }
        Debugging.dmsg("magic ");
        
        // Once top menu has been pressed, the top menu path owns the flow, so this thread stops
        // here.
        if(getTopMenuPressed())
            return;
        // processStatusApply does not return when the update is applied, because it blocks this
        // thread after requesting title 48. The error check and the trailer logic below run only
        // when the apply fails or there is no completed update.
        if(isProfile2Supported && g2B != null && g2B.isUpdateComplete())
        {
            processStatusApply();
        }
        if(isProfile2Supported && g2B != null && g2B.isUpdateError())
            processStatusError();
            
        if(menuXlet.hasTrailers)
            runTitle1StayTunedCard();
        else
        {
            TitleChangeManager.changeTitleAsynchronous(menuXlet.getContext(), 0);
        }
    }
    
    /**
     * Plays the first item of the FML card playlist, starts loading the assets and,
     * after eight seconds, moves on to the trailers or to the 2-3 minutes card.
     */
    protected void runTitle1StayTunedCard()
    {
        Debugging.dmsg("DisneyBootloaderFML.runTitle1StayTunedCard()");
        menuXlet.getVideoPlayer().startPlaylistAtItem(new StringBuffer().append(PLAYLIST_FML_CARDS).append(languageSuffix).toString(), 0, false);
        synchronized(videoPlayerMonitor)
        {
            try
            {
                // Gives the card playlist up to 3 s to raise a player event before asset loading
                // starts. A timeout simply continues.
                videoPlayerMonitor.wait(3000);
            }
            catch(InterruptedException ie){}
        }
        
        processLoadingAssets();
    
        //danger danger, wait eight seconds
        try
        {
            Thread.sleep(8000);
        }
        catch(InterruptedException ie){}

        if(getTopMenuPressed())
            return;

        // From here on, assetsLoadedEvent and statusChanged treat the flow as past the stay tuned
        // card. Before this is set, they return without acting unless top menu was pressed.
        set8SecExpired(true);
        //check to see if assets are loaded, if not give it 2 seconds

        if(!getAssetsLoaded())
        {
            try
            {
                Thread.sleep(2000);
            }
            catch(InterruptedException ie){}
            if(getTopMenuPressed())
                return;
            // Total grace for loading is 8 s + 2 s = 10 s. After that the 2-3 minutes card takes
            // over, and assetsLoadedEvent continues the flow once loading finishes.
            if(!getAssetsLoaded())
            {
                runTitle12to3MinutesCard();
                return;
            }
        }
        if(getTopMenuPressed())
            return;

        // No need to wait until the search completes.
        if(isProfile2Supported && g2B != null && g2B.isUpdateDetermining())
        {
            g2B.close();
        }
        else
        {
            processStatusUpdate();
            processStatusError();
        }

        if(getTopMenuPressed())
            return;

        runTrailersStart();
    }

    /**
     * Shows the preloader and the 2-3 minutes card, makes sure the assets are
     * loading and signals when the minimum (5 s) and maximum (20 s) card
     * durations have passed.
     */
    protected void run2to3MinutesCard(boolean topMenuTitle)
    {
        // Put up the preloader graphics.
        startPreloader();
        // we start a two to three minutes card playlist
        menuXlet.getVideoPlayer().startPlaylistAtMark(new StringBuffer().append(PLAYLIST_FML_CARDS).append(languageSuffix).toString(), 1, false);
        synchronized(videoPlayerMonitor)
        {
            try
            {
                videoPlayerMonitor.wait(3000);
            }
            catch(InterruptedException ie){}
        }
        // Marks the card as started so that processStatusUpdate waits on these duration flags
        // instead of playing the card a second time.
        ltdcBegun = true;

        // Don't check on popup menu state if this is already
        // the result of a user request for top menu.
        if(!topMenuTitle && getTopMenuPressed()) return;

        // Loading is started only once. The register survives title changes and is cleared only by
        // processStatusApply, destroy and the secret combination.
        if(!getStartLoadingAssets())
            processLoadingAssets();

        //danger danger, wait five seconds
        try
        {
            Thread.sleep(5000);
        }
        catch(InterruptedException ie){}
        // The minimum 5 s duration releases assetsLoadedEvent, which waits on ltdcMonitor until
        // this flag is set.
        ltdcMinimumDurationPassed = true;
        
        synchronized(ltdcMonitor)
        {
            ltdcMonitor.notifyAll();
        }

        //wait 15 more seconds...wha? yep, pretty  much trying to get 20 seconds total
        try
        {
            Thread.sleep(15000);
        }
        catch(InterruptedException ie){}

        // 5 s + 15 s = 20 s after the card starts, this releases processStatusUpdate, which waits
        // for the maximum duration while an update is still in progress.
        ltdcMaximumDurationPassed = true;
        synchronized(ltdcMonitor)
        {
            ltdcMonitor.notifyAll();
        }
    }

    protected void runTopMenuTitle2to3MinutesCard()
    {
        Debugging.dmsg("DisneyBootloaderFML.runTopMenuTitle2to3MinutesCard()");
        run2to3MinutesCard(true);
    }

    protected void runTitle12to3MinutesCard()
    {
        Debugging.dmsg("DisneyBootloaderFML.runTitle12to3MinutesCard()");
        run2to3MinutesCard(false);
    }

    protected void runTrailersStart()
    {
        // Hide the preloader graphics so that the trailers can be seen.
        stopPreloader();

        Debugging.dmsg("DisneyBootloaderFML.runTrailersStart()");
        // A loader thread waiting in assetsLoadedEvent is woken.
        synchronized(ltdcMonitor)
        {
            relinquishedControl = true;
            ltdcMonitor.notifyAll();
        }
        menuXlet.relinquishControl();

        menuXlet.getVideoPlayer().startPlaylistAtMark(new StringBuffer().append(PLAYLIST_TRAILERS).append(languageSuffix).toString(), 0, false);
    }

    protected void runTopMenuTitleTopMenu()
    {
        // Hide the preloader graphics so that the top menu can be seen.
        stopPreloader();

        Debugging.dmsg("DisneyBootloaderFML.runTopMenuTitleTopMenu()");
        // A loader thread waiting in assetsLoadedEvent is woken.
        synchronized(ltdcMonitor)
        {
            relinquishedControl = true;
            ltdcMonitor.notifyAll();
        }
        menuXlet.relinquishControl();

        // Default to English if no menu language has been set yet.
        if(languageSuffix.equals(""))
        {
            final String language = "eng";
            final int national = 1;

            PersistentSettings.setString(PersistentSettings.SETTING_LANGUAGE, language);
            // store 3-byte language code in register 3003
            RegisterAccess.getInstance().setGPR(3003, ((language.charAt(0) << 16) | (language.charAt(1) << 8) | (language.charAt(2))));
            // store national indication in register 3004
            RegisterAccess.getInstance().setGPR(3004, national);
            languageSuffix = new StringBuffer().append("_").append(language).toString();
        }

        
        menuXlet.getVideoPlayer().startPlaylistAtMark(
                new StringBuffer().append(PLAYLIST_TOP_MENU).append(languageSuffix).toString(), 0, false);
    }

    /**
     * Applies the downloaded update and, once it is applied, reloads the
     * title and blocks this thread.
     */
    protected void processStatusApply()
    {
        Debugging.dmsg("DisneyBootloaderFML.processStatusApply()");
        if(isProfile2Supported && g2B != null)
        {
            Debugging.dmsg("g2B.apply()");
            g2B.apply();
            
            // Polls up to 15 times at 500 ms intervals, so the apply is given about 7.5 s to take
            // effect.
            int numRetries = 15;
            while(!g2B.isUpdateApplied() && numRetries > 0)
            {
              try
              {
                  Thread.sleep(500);
              }
              catch(InterruptedException ie){}
              numRetries--;
            }
            if(g2B.isUpdateApplied())
            {
                relinquishedControl = true;
                // The asset registers are cleared and the reload flag is set before the title
                // change, so that runStartupSequence in the reloaded title takes the reload
                // branch.
                setAssetsLoaded(false);
                setStartLoadingAssets(false);
                setIsTitleReloading();
                TitleChangeManager.changeTitleAsynchronous(menuXlet.getContext(), 48);
                // Once title 48 has been requested asynchronously, this thread is kept here
                // indefinitely so that none of its callers continue the startup flow.
                while(true)
                {
                  try
                  {
                      Thread.sleep(5000);
                  }
                  catch(InterruptedException ie){}
                }
            }
            return;
        }
    }

    /**
     * Looks at the G2B state to determine what to do next: while an update is
     * being determined or downloaded the 2-3 minutes card is shown until its
     * maximum duration, then the update search is abandoned; a completed
     * update is applied.
     */
    protected void processStatusUpdate()
    {
        Debugging.dmsg("DisneyBootloaderFML.processStatusUpdate()");
        if(isProfile2Supported && g2B != null)
        {
            if(g2B.isUpdateDetermining() || g2B.isUpdateDownloading())
            {
                if(ltdcBegun)
                {
                    // The flag is checked under the monitor, so the notify cannot be lost between
                    // the check and the wait, and in a loop because notifyAll is also sent when
                    // the minimum duration passes, and because the wait can end early.
                    synchronized(ltdcMonitor)
                    {
                        while(!ltdcMaximumDurationPassed)
                        {
                            try
                            {
                                ltdcMonitor.wait();
                            }
                            catch(InterruptedException ie){}
                        }
                    }
                }
                else
                {
                    // This branch plays the same 20 s card timing as run2to3MinutesCard when that
                    // card has not been shown yet, and then it times the update out.
                    menuXlet.getVideoPlayer().startPlaylistAtMark(new StringBuffer().append(PLAYLIST_FML_CARDS).append(languageSuffix).toString(),1,false);  
                    synchronized(videoPlayerMonitor)
                    {
                        try
                        {
                            videoPlayerMonitor.wait(3000);
                        }
                        catch(InterruptedException ie){}
                    }
                    //danger danger, wait five seconds
                    try
                    {
                        Thread.sleep(5000);
                    }
                    catch(InterruptedException ie){}
                    ltdcMinimumDurationPassed = true;
                    synchronized(ltdcMonitor)
                    {
                        ltdcMonitor.notifyAll();
                    }

                    //wait 15 more seconds...wha? yep, pretty  much trying to get 20 seconds total
                    try
                    {
                        Thread.sleep(15000);
                    }
                    catch(InterruptedException ie){}
                    ltdcMaximumDurationPassed = true;
                    synchronized(ltdcMonitor)
                    {
                        ltdcMonitor.notifyAll();
                    }
                }
                // When this point is reached, the update is still treated as in progress.
                // updateTimeoutEvent closes G2B and moves on to the top menu or the trailers.
                updateTimeoutEvent();
            }
            else if(g2B.isUpdateComplete())
                processStatusApply();
        }
    }

    protected void processStatusError()
    {
        Debugging.dmsg("processStatusError");
        int errorCode = 0;
        if(isProfile2Supported && g2B != null)
        {
            if(g2B.isUpdateError())
            {
                errorCode = g2B.getUpdateErrorCode();
                Debugging.dmsg(new StringBuffer().append("error code: ").append(errorCode).toString());
                // storage too small
                if(errorCode == 900)
                    menuXlet.getVideoPlayer().startPlaylistAtItem(new StringBuffer().append(PLAYLIST_G2B_CARDS).append(languageSuffix).toString(), 2, false);
                // storage full
                if(errorCode == 901)
                    menuXlet.getVideoPlayer().startPlaylistAtItem(new StringBuffer().append(PLAYLIST_G2B_CARDS).append(languageSuffix).toString(), 1, false);
                    
                // storage not inserted
                if(errorCode == 902)
                    menuXlet.getVideoPlayer().startPlaylistAtItem(new StringBuffer().append(PLAYLIST_G2B_CARDS).append(languageSuffix).toString(), 0, false);

                g2B.close();
            }
            else
                return;

            // Only the three storage error codes show a card. This thread waits for the next
            // player event and then keeps the card up for 5 more seconds. Any other error code
            // only closes G2B.
            if(errorCode == 900 ||
                            errorCode == 901 ||
                            errorCode == 902)
            {
                synchronized(videoPlayerMonitor)
                {
                    try
                    {
                        // This wait has no timeout. It ends only when playerEventReceived sends a
                        // notify, and that happens only while control has not been relinquished.
                        videoPlayerMonitor.wait();
                    }
                    catch(InterruptedException ie){}
                }

                //danger danger, wait five seconds
                try
                {
                    Thread.sleep(5000);
                }
                catch(InterruptedException ie){}
            }
        }
    }

    void topMenuEvent()
    {
        Debugging.dmsg("DisneyBootloaderFML.topMenuEvent()");
        setTopMenuPressed(true);
        // A completed update is applied before any top menu content is shown. If the apply
        // succeeds, this call does not return.
        if(g2B != null && g2B.isUpdateComplete())
            processStatusApply();
        if(getAssetsLoaded())
        {
            processStatusUpdate();
            processStatusError();
            runTopMenuTitleTopMenu();
        }
        else
            runTopMenuTitle2to3MinutesCard();
    }

    protected void assetsLoadedEvent()
    {
        Debugging.dmsg("DisneyBootloaderFML.assetsLoadedEvent()");
        // Loading that finishes during the first 8 s does nothing here. runTitle1StayTunedCard
        // then sees the loaded register and continues the flow itself.
        if(!(getTopMenuPressed() || get8SecExpired()))
            return;

        // Keeps the card on screen for at least its 5 s minimum, even when the assets finish
        // loading sooner. Checked under the monitor, so the notify cannot be lost. When the assets
        // come in the stay tuned card's 2 s grace, no card runs and that card's thread goes on
        // to the trailers itself, so this thread stops once control is handed over.
        synchronized(ltdcMonitor)
        {
            while(!ltdcMinimumDurationPassed && !relinquishedControl)
            {
                try
                {
                    ltdcMonitor.wait();
                }
                catch(InterruptedException ie){}
            }
        }
        if(relinquishedControl)
            return;

        processStatusUpdate();
        processStatusError();

        if(getTopMenuPressed())
            runTopMenuTitleTopMenu();
        else
        {
            TitleChangeManager.changeTitle(menuXlet.getContext(), 1);
            runTrailersStart();
        }
    }

    protected void updateTimeoutEvent()
    {
        Debugging.dmsg("DisneyBootloaderFML.updateTimeoutEvent()");
        if(isProfile2Supported && g2B != null)
        {
            g2B.close();

            if(getTopMenuPressed())
                runTopMenuTitleTopMenu();
            else
                runTrailersStart();
        }
    }

    protected void processLoadingAssets()
    {
        Debugging.dmsg("DisneyBootloaderFML.processLoadingAssets()");
        //start ui load
        setStartLoadingAssets(true);
        // Loading runs on its own thread, so that the caller can keep timing the cards while it
        // loads.
        Thread thread = new ProcessLoadingAssetsThread(this);
        thread.start();
    }

    static class ProcessLoadingAssetsThread extends Thread
    {
        private final DisneyBootloaderFML bootloader;

        ProcessLoadingAssetsThread(DisneyBootloaderFML bootloader)
        {
            this.bootloader = bootloader;
        }

        public void run()
        {
            bootloader.menuXlet.loadAssets();
            // The register is set before assetsLoadedEvent runs, and the event runs on this
            // loading thread.
            bootloader.setAssetsLoaded(true);
            bootloader.assetsLoadedEvent();
        }
    }

    // State accessors backed by general purpose registers.
    protected boolean isTitleReloading()
    {
        return TitleChangeManager.getTitleReloading();
    }
    protected boolean getTopMenuPressed()
    {
        // These flags live in general purpose registers rather than fields, so they survive title
        // changes and reloads. In each register, 1 means true and any other value means false.
        return RegisterAccess.getInstance().getGPR(GPR_TOP_MENU_PRESSED) == 0x1;
    }
    protected boolean get8SecExpired()
    {
        return RegisterAccess.getInstance().getGPR(GPR_8SEC_EXPIRED) == 0x1;
    }
    protected boolean getMagicVideoEnded()
    {
        return RegisterAccess.getInstance().getGPR(GPR_MAGIC_VIDEO_ENDED) == 0x1;
    }
    protected boolean getStartLoadingAssets()
    {
        return RegisterAccess.getInstance().getGPR(GPR_START_LOADING_ASSETS) == 0x1;
    }
    protected boolean getAssetsLoaded()
    {
        return RegisterAccess.getInstance().getGPR(GPR_ASSETS_LOADED) == 0x1;
    }
    protected void setIsTitleReloading()
    {
        TitleChangeManager.setTitleReloading();
    }
    protected void setTopMenuPressed(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_TOP_MENU_PRESSED, value ? 0x1 : 0x0);
    }
    protected void set8SecExpired(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_8SEC_EXPIRED, value ? 0x1 : 0x0);
    }
    protected void setMagicVideoEnded(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_MAGIC_VIDEO_ENDED, value ? 0x1 : 0x0);
    }
    protected void setStartLoadingAssets(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_START_LOADING_ASSETS, value ? 0x1 : 0x0);
    }
    protected void setAssetsLoaded(boolean value)
    {
        RegisterAccess.getInstance().setGPR(GPR_ASSETS_LOADED, value ? 0x1 : 0x0);
    }
    
    public void titleChangeEventReceived(TitleChangeEvent evt)
    {
        // Once control has been relinquished, a title change only clears the secret combo.
        if(relinquishedControl)
            currentComboState = 0;
        else
        {
            if(evt instanceof TitleStartedEvent)
            {
                Debugging.dmsg(new StringBuffer().append("titleStartedEvent: ").append(evt.getTitle()).toString());
                if(evt.getTitle() == 0) topMenuEvent();
            }
            else if(evt instanceof TitleStoppedEvent)
            {
                Debugging.dmsg(new StringBuffer().append("titleStoppedEvent: ").append(evt.getTitle()).toString());
                // When title 1 stops before control has been relinquished, this is treated as a
                // top menu press, and the player is stopped so that threads waiting on player
                // events are released.
                if(evt.getTitle() == 1)
                {
                    setTopMenuPressed(true);
                    menuXlet.getVideoPlayer().stop();
                }
            }
        }

    }

    public void playerEventReceived(PlayerEvent evt)
    {
        if(relinquishedControl)
            return;
            
        // Only the end of the localized logo playlist sets the register. Every player event, of
        // any kind, wakes the waiters on videoPlayerMonitor.
        if(evt instanceof PlaylistEndedEvent &&
                evt.getPlaylist().getID().equals(new StringBuffer().append(MAGIC_VIDEO_PLAYLIST).append(languageSuffix).toString()))
            setMagicVideoEnded(true);
            
        synchronized(videoPlayerMonitor)
        {
            videoPlayerMonitor.notifyAll();
        }
    }
    
    public static String g2BCodeToString(final int code)
    {
        String retVal = "UNKNOWN";
        switch(code)
        {
            case 100: retVal = "g2b.STATUS_UPDATE_INACTIVE"; break;
            case 101: retVal = "STATUS_UPDATE_NOUPDATE"; break;
            case 102: retVal = "g2b.STATUS_UPDATE_DETERMINING"; break;
            case 103: retVal = "STATUS_UPDATE_DOWNLOADING"; break;
            case 104: retVal = "STATUS_UPDATE_COMPLETE"; break;
            case 105: retVal = "STATUS_UPDATE_DOWNLOAD_ERROR"; break;
            case 106: retVal = "STATUS_UPDATE_APPLIED"; break;
            case 900: retVal = "ERROR_STORAGE_TOOSMALL"; break;
            case 901: retVal = "ERROR_STORAGE_FULL"; break;
            case 902: retVal = "ERROR_STORAGE_NOTINSERTED"; break;
            case 903: retVal = "ERROR_NETWORK_FAILURE"; break;
            case 904: retVal = "ERROR_VFS_FAILURE"; break;
            case 999: retVal = "ERROR_GENERAL_FAILURE"; break;
        }
        return retVal;
    }
    public void statusChanged(G2BStatusEvent evt)
    {
        // Signal any status other than determining or downloading
        // to unblock the wait in setMenuLanguage.
        if(evt.code != 102 &&
                evt.code != 103)
            synchronized(g2BMonitor)
            {
                g2BMonitor.notifyAll();
            }

        if(g2B.isUpdateError())
            Debugging.dmsg(new StringBuffer().
                        append("G2B.statusChanged(): ").
                        append(g2BCodeToString(evt.code)).
                        append("(").
                        append(g2BCodeToString(g2B.getUpdateErrorCode())).
                        append(")").
                        toString());
        else
            Debugging.dmsg(new StringBuffer().append("G2B.statusChanged(): ").append(g2BCodeToString(evt.code)).toString());

        if(isProfile2Supported && g2B != null)
        {
            // Intermediate states are ignored. The callback acts only once the search has settled.
            if(g2B.isUpdateDetermining() || g2B.isUpdateInactive())
                return;
            
            if(g2B.isUpdateAvailable())
            {
                // Before the 8 s point, and when top menu has not been pressed, the startup
                // threads handle the status themselves, so the callback does nothing.
                if(getTopMenuPressed() || get8SecExpired())
                {
                    if(g2B.isUpdateComplete())
                    {
                        processStatusApply();
                        return;
                    }
                    
                    if(getAssetsLoaded())
                        processStatusError();
                    else
                        return;
                }
                else
                    return;
            }
            else if(!(getTopMenuPressed() || get8SecExpired()) || !getAssetsLoaded())
                return;

            if(getTopMenuPressed())
            {
                TitleChangeManager.changeTitle(menuXlet.getContext(), 0);        
                runTopMenuTitleTopMenu();
            }
            else
            {
                TitleChangeManager.changeTitle(menuXlet.getContext(), 1);        
                runTrailersStart();
            }
        }
    }
    
    public void userEventReceived(UserEvent evt)
    {
        // The secret combination is only tracked on key presses after
        // control has been relinquished, while in title 0.
        if((evt.getType() != KeyEvent.KEY_PRESSED) ||
            !relinquishedControl ||
            TitleChangeManager.getTitleNumber() != 0) return;
        // Each correct key advances one step through the four colored keys. A wrong key resets to
        // the start, and that wrong key is not counted as a new first key.
        if(evt.getCode() == DisneyBootloaderFML.secretCombination[currentComboState])
        {
            // Are we at the end of the combination?
            if(currentComboState == DisneyBootloaderFML.secretCombination.length - 1)
            {
                // It's the last item in the combination. Set the state variables to
                // simulate a top menu pressed event and change the title.
                setAssetsLoaded(false);
                setStartLoadingAssets(false);
                setTopMenuPressed(true);
                setIsTitleReloading();
                RegisterAccess.getInstance().setGPR(1999, 2);
                TitleChangeManager.changeTitleAsynchronous(menuXlet.getContext(), 48);
            }
            // Pressed the right button, so increment the current combination state.
            else currentComboState++;
        }
        // Pressed the wrong button, so reset back to the beginning of the combination.
        else currentComboState = 0;
    }
    
    /**
     * Resets the asset loading state and marks the title as reloading.
     */
    public void destroy()
    {
        // Leaves the registers in the state that the next start of this title reads as a reload
        // with assets not yet loaded.
        setAssetsLoaded(false);
        setStartLoadingAssets(false);
        setIsTitleReloading();
    }
    
    //Start and Stop preloader graphics, also pause UI updates
    //while this is happening.  Stopping the preloader graphics
    //automatically resumes rendering of components.
    private void startPreloader()
    {
        menuXlet.getLayoutManager().pauseRendering();
        preloader = new Preloader(menuXlet);
    }
    private void stopPreloader()
    {
        // Does nothing when no preloader is showing, so rendering is resumed only after
        // startPreloader has paused it.
        if(preloader != null)
        {
            preloader.end();
            preloader = null;
            menuXlet.getLayoutManager().resumeRendering();
        }
    }
    
    
}
