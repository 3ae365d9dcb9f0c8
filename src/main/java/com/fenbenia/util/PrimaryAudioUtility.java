/*
 * Static helpers that drive the player's primary audio: selecting a language or stream, and
 * reading the current stream and the stream count. Each public method fetches the control through
 * getPrimaryAudioControl, which resolves the control's class once, keeps it in
 * primaryAudioControlClass and asks the player for the control by that class name. Setters swallow
 * every Exception and change nothing, and getters return 0 instead.
 */
package com.fenbenia.util;

import javax.media.Player;

import org.bluray.media.PrimaryAudioControl;

public class PrimaryAudioUtility
{
  static Class primaryAudioControlClass;

  public PrimaryAudioUtility()
  {
  }

  public static void setLanguage(int language_id, Player player)
  {
    try
    {
      PrimaryAudioControl pac = getPrimaryAudioControl(player);
      // language_id is an index into the list of available languages, not a language code; an
      // index out of range throws, the catch swallows it, and the current selection stays.
      pac.selectLanguage(pac.listAvailableLanguages()[language_id]);    
    }
    catch(Exception e)
    {
    }
  }

  public static int getCurrentStream(Player player)
  {
    try
    {
      PrimaryAudioControl pac = getPrimaryAudioControl(player);
      return pac.getCurrentStreamNumber();
    }
    catch(Exception e) { return 0;}
  }


  public static int getStreamCount(Player player)
  {
    try
    {
      PrimaryAudioControl pac = getPrimaryAudioControl(player);
      int[] streams = pac.listAvailableStreamNumbers();
      if(streams==null) return 0;
      else return streams.length;
    }
    catch(Exception e) { return 0;}
  }


  public static void setStream(int stream_id, Player player)
  {
    try
    {
      PrimaryAudioControl pac = getPrimaryAudioControl(player);
      pac.selectStreamNumber(stream_id);
    }
    catch(Exception e)
    {
    }
  }



  private static PrimaryAudioControl getPrimaryAudioControl(Player player)
  {
    String name = (primaryAudioControlClass == null ?
                    (primaryAudioControlClass =
                     loadClass("org.bluray.media.PrimaryAudioControl")) :
                    primaryAudioControlClass).getName();
    // A player without this control returns null here, so callers hit a NullPointerException that
    // their catch blocks turn into a no-op or 0.
    return (PrimaryAudioControl)player.getControl(name);
  }


    static Class loadClass(String className) 
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Rethrown as an Error so that a missing class is not swallowed by the callers'
            // catch(Exception) blocks.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
