package com.fenbenia.util;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;

public class SoundManager 
{
  // reusable time reset object sent to the sound players
  // which effectively specifies seeking to time 0 on these sound players.
	private static Time resetTime = new Time(0.0);

  // the select sound player
  private static Player select = null;
  
  // the activate sound player
  private static Player activate = null;

	// the chime sound player
  private static Player chime = null;

  /**
   * Not written by any code in this class.
   */
  public static boolean soundPlayed = false;



  public static void initSounds()
  {
    try
    {
      MediaLocator locator = null;
      // Sound players are created only in playback environment 0; otherwise all three stay null.
      if(Debugging.getPlaybackEnv() == Debugging.BDPLAYER)
      {
        try
        {
            // Each player is created in its own try, so one failing sound does not stop the
            // others; a failed one is left null.
            locator = new MediaLocator("bd://SOUND:00");
            select = Manager.createPlayer(locator);
            // Prefetching now reduces the delay when the sound is first played.
            select.prefetch();
        }
        catch(Exception e)
        {
            select=null;
        }
        try
        {
            locator = new MediaLocator("bd://SOUND:01");
            activate = Manager.createPlayer(locator);
            activate.prefetch();
        }
        catch(Exception e)
        {
            activate=null;
        }
        try
        {
            locator = new MediaLocator("bd://SOUND:02");
            chime = Manager.createPlayer(locator);
            chime.prefetch();
        }
        catch(Exception e)
        {
            chime=null;
        }
      }
    }
    catch(Throwable t)
    {
      Debugging.dmsg("SoundManager.initSounds: "+t.toString());
    }
  }

  public static void destroySounds()
  {
    // Teardown follows a fixed order; a player that failed to load (null) is passed over, so the
    // later players are still closed.
    try
    {
      if(select != null)
      {
        select.stop();
        select.close();
        select = null;
      }
      if(activate != null)
      {
        activate.stop();
        activate.close();
        activate = null;
      }
      if(chime != null)
      {
        chime.stop();
        chime.close();
        chime = null;
      }
    }
    catch(Throwable t)
    {
      Debugging.dmsg("SoundManager.destroySounds: "+t.toString());
    }
  }

	public static void playChime()
	{
	    try{
	    	// A null check makes the call a no-op when the sound failed to load or was destroyed.
	    	if(chime == null)
	    		return;
	        if(Debugging.getPlaybackEnv() == Debugging.BDPLAYER)
	        {
	            // A running chime is stopped, and the chime is rewound so that it plays again from
	            // the start, also after an earlier play ran to its end.
	            if(chime.getState() == Player.Started)
	            {
	                chime.stop();
	            }
	            chime.setMediaTime(resetTime);
	            chime.start();
	        }
	    }
	    catch(Throwable t)
	    {
	      Debugging.dmsg("SoundManager.playChime: "+t);
	    }
	}

    /**
      Play the select sound effect, independent of whether the activate sound
      is also played, because these sound effect Players are separate objects.
      Also, note the self check - we stop the select sound effect player if it
      is already started and playing.
    */
    public static void playSelect()
    {
        try{
      	if(select == null)
    		return;

        if(Debugging.getPlaybackEnv() == Debugging.BDPLAYER)
        {
            //self check - stop if already started, and rewind, also after a play that ran to its end
            if(select.getState() == Player.Started)
            {
                select.stop();
            }
            select.setMediaTime(resetTime);
            select.start();
        }
        }
        catch(Throwable t)
        {
          Debugging.dmsg("SoundManager.playSelect: "+t);
        }
    }

    /**
      Play the activate sound effect, independent of whether the select sound
      is also played, because these sound effect Players are separate objects.
      Also, note the self check - we stop the activate sound effect player if it
      is already started and playing.
    */
    public static void playActivate()
    {
        try{
        if(activate == null)
        	return;
        if(Debugging.getPlaybackEnv() == Debugging.BDPLAYER)
        {
            //self check - stop if already started, and rewind, also after a play that ran to its end
            if(activate.getState() == Player.Started)
            {
                activate.stop();
            }
            activate.setMediaTime(resetTime);
            activate.start();
        }
        }
        catch(Throwable t)
        {
          Debugging.dmsg("SoundManager.playActivate: "+t);
        }
    }


}
