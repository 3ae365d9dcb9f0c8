package com.fenbenia.util;

import java.io.IOException;

import javax.media.Control;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;
import javax.tv.service.selection.ServiceContextException;

import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;

public class PlaylistUtility
{

  /**
   * Selects the given playlist and restarts playback from the beginning.
   * Use this method only after the player has been started and playback has begun.
   *
   * @param playListName String BDROM/BDMV/PLAYLIST/
   *
   */
  public static boolean setPlaylist(String playListName, Player player)
  {
    try
    {
      // A null control is not checked here; the resulting NullPointerException is caught below and
      // reported as false.
      PlayListChangeControl plc = getPlayListChangeControl(player);
      // A running player is stopped before the playlist switch; a player in any other state is
      // left as it is.
      if(player.getState() == Player.Started) player.stop();
      plc.selectPlayList(new BDLocator(playListName));
      // Seeks to zero before restarting, so playback begins at the start of the new playlist.
      player.setMediaTime(new Time(0));
      player.start();
    }
    catch(Exception e)
    {
      return false;
    }
    return true;
  }


  /**
    Selects the given playlist without restarting playback.
    Use this method only after the player has been started and playback has begun.
  * @param locator BDLocator e.g. new BDLocator("/BDMV/PLAYLIST/00000.mpls") 
  *
  */
  public static boolean setPlaylist(BDLocator locator, Player player)
  {
    try
    {
      PlayListChangeControl plc = getPlayListChangeControl(player);
      if(player.getState() == Player.Started) player.stop();
      // The player is stopped and never restarted here, so the caller must start it again.
      plc.selectPlayList(locator);
    }
    catch(Exception e)
    {
      return false;
    }
    return true;
  }

  /**
   * Selects the given playlist and starts playback, seeking to the starting time if it is positive.
   * Use this method only after the player has been started and playback has begun.
   *
   * @param playListName String BDROM/BDMV/PLAYLIST/
   *
   */
  public static boolean setPlaylist(String playListName, Player player, double startingTime)
  {
    try
    {
      PlayListChangeControl plc = getPlayListChangeControl(player);
      if(plc==null) return false;
      if(player.getState() == Player.Started) player.stop();
      plc.selectPlayList(new BDLocator(playListName));
      // A starting time of zero or less skips the seek and just starts the player.
      if(startingTime>0)
      {
          // A player below Player.Prefetched is prefetched before the seek.
          if(player.getState() < Player.Prefetched) player.prefetch();
          player.setMediaTime(new Time(startingTime));
          player.start();
      }
      else
          player.start();
    }
    catch(Throwable t)
    {
      return false;
    }
    return true;
  }


/**
    Selects the given playlist and starts playback, seeking to the starting time if it is positive.
    Use this method only after the player has been started and playback has begun.
  * @param locator BDLocator e.g. new BDLocator("/BDMV/PLAYLIST/00000.mpls") 
   * @param player for our controller
  *
  */
  public static boolean setPlaylist(BDLocator locator, Player player, double startingTime)
  {
    try
    {
      PlayListChangeControl plc = getPlayListChangeControl(player);
      if(plc==null) return false;
      if(player.getState() == Player.Started) player.stop();
      plc.selectPlayList(locator);
      if(startingTime>0)
      {
          // Same prefetch rule as the String overload: states below Player.Prefetched are
          // prefetched before the seek.
          if(player.getState() < Player.Prefetched) player.prefetch();
          player.setMediaTime(new Time(startingTime));
          player.start();
      }
      else
          player.start();
    }
    catch(Throwable t)
    {
      return false;
    }
    return true;
  }




  private static PlayListChangeControl getPlayListChangeControl(Player player)
          throws NoPlayerException, SecurityException, IOException,
          ServiceContextException
  {
    // Get the controls for the player
    Control[] controls = player.getControls();
    // Find the right control
    for (int i = 0; i < controls.length; i++)
    {
      // Returns the first matching control, or null if the player exposes none.
      if (controls[i] instanceof PlayListChangeControl)
      {
        return(PlayListChangeControl) controls[i];
      }
    }
    return null;
  } // end getPlayListChangeControl


}
