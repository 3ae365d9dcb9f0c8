/*
 * Static helpers that switch subtitles on and off, pick subtitle streams or the default language,
 * set picture-in-picture subtitle mode and manage subtitle listeners on a player. All of them
 * fetch the control through getSubtitlingControl, which resolves the control's class once, caches
 * it in subtitlingControlClass and asks the player for it by class name. Most methods log and
 * swallow exceptions. isOn and getCurrentStream have no try, so a missing control reaches the
 * caller as a NullPointerException.
 */
package com.fenbenia.util;

import javax.media.Player;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.dvb.media.SubtitleListener;

public class SubtitleUtility
{
  static Class subtitlingControlClass;

  public SubtitleUtility()
  {
  }

  public static void disable(Player player)
  {
      try{
      SubtitlingControl sub = getSubtitlingControl(player);
      // The null check covers a player without the control, and the state check means the control
      // is only told to change when it is not already in the wanted state.
      if(sub != null && sub.isSubtitlingOn())
          sub.setSubtitling(false);
      }
      catch(Exception e){
          Debugging.dmsg("SubtitleUtility.disable(): " + e);
      }
  }

  public static void enable(Player player)
  {
      try{
      SubtitlingControl sub = getSubtitlingControl(player);
      if(sub != null && !sub.isSubtitlingOn())
          sub.setSubtitling(true);
      }
      catch(Exception e){
          Debugging.dmsg("SubtitleUtility.enable(): " + e);
      }
  }

  public static void disable(int subtitle_stream_id, Player player) throws StreamNotAvailableException
  {
    try{
    // Subtitles are turned off first and the stream is then selected, so the new stream stays
    // hidden; sub is not null-checked here, and a missing control throws inside the try and is
    // only logged.
    disable(player);
    SubtitlingControl sub = getSubtitlingControl(player);
    sub.selectStreamNumber(subtitle_stream_id);
    }
    catch(Exception e){
        Debugging.dmsg("SubtitleUtility.disable(): " + e);
    }
  }

  public static void enable(int subtitle_stream_id, Player player) throws StreamNotAvailableException
  {
      try{
      SubtitlingControl sub = getSubtitlingControl(player);
      if(sub != null)
      {
          // The stream is selected before subtitles are turned on, so the chosen stream is the one
          // that appears; enable(player) looks the control up a second time.
          sub.selectStreamNumber(subtitle_stream_id);
          enable(player);
      }
      }
      catch(Exception e){
          Debugging.dmsg("SubtitleUtility.enable(): "+subtitle_stream_id + " - "+e);
      }
  }
  
  /* explicitly chooses the subtitle ID to display */
  public static void selectSubtitle(int subtitle_id, Player player)
  {
	  try{
      SubtitlingControl sub = getSubtitlingControl(player);
      sub.selectStreamNumber(subtitle_id);
	  }
      catch(Exception e){
          Debugging.dmsg("SubtitleUtility.selectSubtitle(): "+e);
      }
      
  }

  
  public static void selectDefaultLanguage(Player player)
  {
	  try{
		  SubtitlingControl sub = getSubtitlingControl(player);
	      sub.selectDefaultLanguage();
	  }catch(Exception e){
          Debugging.dmsg("SubtitleUtility.selectDefaultLanguage(): "+e);
      }
  }



  public synchronized static void enablePiPSubtitles(Player player)
  {
	  // The lookup sits outside the try, so a failure in the lookup itself, such as a null player,
	  // reaches the caller; a null control only fails on the next line, where it is logged.
	  SubtitlingControl sub = getSubtitlingControl(player);
	  try{
	      sub.setPipSubtitleMode(true);
	  }
      catch(Exception e)
      {
          Debugging.dmsg("SubtitleUtility.enablePiPSubtitles(): "+e);
      }
  }


  public static void disablePiPSubtitles(Player player)
  {
	  SubtitlingControl sub = getSubtitlingControl(player);
	  try{
	      sub.setPipSubtitleMode(false);
	  }
      catch(Exception e)
      {
          Debugging.dmsg("SubtitleUtility.disablePiPSubtitles(): "+e);
      }
  }


  public static boolean setBDPiPSubtitlingMode(Player player, boolean mode)
  {
	  SubtitlingControl sub = getSubtitlingControl(player);
	  try{
          // Catching Throwable means even the Error from loadClass ends in a false result rather
          // than propagating.
          return sub.setPipSubtitleMode(mode);
	  }
      catch(Throwable t)
      {
          Debugging.dmsg("SubtitleUtility.enablePiPSubs(): "+t);
          return false;
      }
  }

  public static boolean getBDPipSubtitleMode(Player player)
  {
	  SubtitlingControl sub = getSubtitlingControl(player);
	  try{
          // False is returned both when the mode is off and when the control could not be reached,
          // so callers cannot tell these apart.
          return sub.isPipSubtitleMode();
	  }
      catch(Exception e)
      {
          return false;
      }
  }

  public static boolean isOn(Player player)
  {
      SubtitlingControl sub = getSubtitlingControl(player);
      return sub.isSubtitlingOn();
  }

  public static int getCurrentStream(Player player)
  {
      SubtitlingControl sub = getSubtitlingControl(player);
      return sub.getCurrentStreamNumber();
  }

    public static void addSubtitlingControlListener(SubtitleListener listener, Player player)
    {
        try{
            // Removing the listener before adding it keeps it from being registered twice when
            // this is called repeatedly.
            removeSubtitlingControlListener(listener, player);
            getSubtitlingControl(player).addSubtitleListener(listener);
        }
        catch(Exception e){
            Debugging.dmsg("SubtitleUtility.addSubtitlingControlListener(): " + e);
        }
    }

    public static void removeSubtitlingControlListener(SubtitleListener listener, Player player)
    {
        try{
            SubtitlingControl sc = getSubtitlingControl(player);
            if (sc!=null)
                sc.removeSubtitleListener(listener);
        }
        catch(Exception e){
            Debugging.dmsg("SubtitleUtility.removeSubtitlingControlListener(): " + e);
        }
    }




  private static SubtitlingControl getSubtitlingControl(Player player)
  {
    String name = (subtitlingControlClass == null ?
                    (subtitlingControlClass =
                     loadClass("org.bluray.media.SubtitlingControl")) :
                    subtitlingControlClass).getName();
    return (SubtitlingControl)player.getControl(name);
  }


  public static int getStreamCount(Player player)
  {
    try
    {
      SubtitlingControl sub = getSubtitlingControl(player);
      int[] streams = sub.listAvailableStreamNumbers();
      if(streams==null) return 0;
      else return streams.length;
    }
    catch(Exception e) { return 0;}
  }



    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // An Error, unlike the checked exception, passes through the catch(Exception) blocks
            // above, so a missing class is not silently ignored.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
