/*
 * Holds one playlist's playback settings, read once from an XML element's attributes by the
 * parsing constructor: flags, script command strings, preferred audio and subtitle streams, and
 * stream offset strings. The constructor also derives the BD locator from the numeric ID and scans
 * the onEnd script for the next playlist and play mark. Static fields keep the latest DVM, trailer
 * and top menu playlists and a one-shot onStart override shared by all instances. addPlayitems
 * must run before getPlayitemCount or getPlayitem, since it builds the per-item stream counts they
 * read.
 */
package com.fenbenia.media;

import com.fenbenia.util.Debugging;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.XMLParser;

import javax.tv.service.navigation.ServiceComponent;

import org.bluray.net.BDLocator;
import org.bluray.ti.CodingType;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.bluray.ti.TitleComponent;
import org.davic.net.InvalidLocatorException;

public class Playlist {
  /**
   * Stays -1 only until setPlaylistID runs; the parsing constructor always calls it, and the call
   * also rewrites loc.
   */
  private int playlistID = -1; // numeric ID associated with this playlist within asset
  /**
   * BD locator string derived by setPlaylistID; setLocator can replace it.
   */
  private String loc = null;
  private String id = null;         // playlist id
  private boolean loop = false;     // playlist loops unconditionally
  /**
   * Not read from its own attribute; set when either commentary subtitle offset is non-empty.
   */
  private boolean hasCommentary = false; // playlist has commentary
  private boolean resumable = false;  // can playlist be resumed from mid-point
  /**
   * When true, setResumableDiscTracker also forces resumable to true.
   */
  private boolean resumableDiscTracker = false;
  private boolean languageManaged = false;
  // play once behaviour
  private boolean playOnceBlockStart = false;
  private boolean playOnceBlockEnd = false;
  private boolean playOnceOnEntry = false;
  /**
   * Runtime state, not read from XML; changed only through setPlayOnceBlockPlayed.
   */
  private boolean playOnceBlockPlayed = false;
  private boolean isSD = false;     // is a video SD source
  // commentary audio and subtitles
  private boolean advancedAudioAndSubs = false;
  // DVM related parameters
  private boolean DVM = false; // Used to determine the DVMPlaylist
  private boolean logo = false;
  private boolean LTDC = false;
  private boolean trailer = false; // Used to determine the trailerPlaylist
  private boolean topMenu = false; // Used to determine the topMenuPlaylist
  /**
   * Static, so shared by every Playlist: holds the last instance constructed with DVM true, and
   * nothing here resets it to null.
   */
  private static Playlist DVMPlaylist = null; // To be set automatically if DVM = true;
  private static Playlist logoPlaylist = null;
  private static Playlist LTDCPlaylist = null;
  private static Playlist trailerPlaylist = null; // To be set automatically if trailer = true;
  private static Playlist topMenuPlaylist = null; // To be set automatically if topMenu = true;

  /**
   * Null until addPlayitems runs; afterwards one entry per play item.
   */
  private Playitem[] playitems = null;
  private String resumeToLastPlaylist = null;

  // movie scripting
  private String onStart;
  private String onEnd;
  private String onEndOverrideNextOnStart;
  private String onStartOverrideNextOnStart;
  /**
   * Static, so an override set through overrideOnStart is taken by whichever Playlist instance
   * calls getOnStart next, not only this one.
   */
  private static String onStartOverride = null; // If set, overrides onStart for the next getOnStart call
  private String onPopUpOn;
  private String onPopUpOff;
  /**
   * Derived from onEnd by scanNextPlaylist in the constructor; null when onEnd has no matching
   * play or resume action.
   */
  private String nextPlaylist;
  private String timeline; // contains the timeline for the playlist
  private String onMenu; // contains navigation commands for the playlist
  /**
   * Stays 0 when the timeOutDuration attribute is missing or empty.
   */
  private long timeOutDuration = 0;
  /**
   * -1 when onEnd has no matching play or resume action.
   */
  private int nextPlayMark;
  // preferred language
  private int audioStream = 1;
  private int subtitleStream = 1;

  private String audioStreamOffset = null;
  private String subtitleStreamOffset = null;
  private String subtitleStreamOffsetForAudio = null;
  private String commentarySubtitleStreamOffset = null;
  private String commentarySubtitleStreamOffsetForAudio = null;
  private boolean subtitleStreamEnable = false;
  private static final String TRUE = "true";
  /**
   * Defaults to 1 when the numberOfEngAudio attribute is absent.
   */
  private int numberOfEnglishAudioStreams = 1;

  private boolean multiAngle = false; // The playlist contains multiangle content.

   // Used to create a non-BD playlist
  private int numberOfPlayItems;
  private int numberOfAudioStreams;
  private int numberOfSubtitleStreams;

  // RNIB stream ID
  public int RNIBStreamID ;

  private int episodeNumber = 0;
  private boolean lastEpisode = false;

  public Playlist()
  {
  }

  /**
   * A boolean flag is true only when its attribute equals "true" ignoring case, so a missing
   * attribute gives false. playlistID must be present and numeric, since Integer.parseInt throws
   * NumberFormatException on null or non-numeric text; any other numeric attribute that is present
   * but malformed throws the same way.
   */
  public Playlist (XMLParser parser) {
    // getting the attributes
    setID(parser.attributes.find("id"));
    setPlaylistID(Integer.parseInt(parser.attributes.find("playlistID")));
    setLoop("true".equalsIgnoreCase(parser.attributes.find("loop")));
    setLastEpisode("true".equalsIgnoreCase(parser.attributes.find("lastEpisode")));
    // can the player handle resuming playback from mid-point without clearing flag
    setResumable("true".equalsIgnoreCase(parser.attributes.find("resumable")));
    setResumableDiscTracker("true".equalsIgnoreCase(parser.attributes.find("resumableDiscTracker")));
    setLanguageManaged("true".equalsIgnoreCase(parser.attributes.find("languageManaged")));
    // DVM parameters
    setDVM("true".equalsIgnoreCase(parser.attributes.find("DVM")));
    setTrailer("true".equalsIgnoreCase(parser.attributes.find("trailer")));
    setTopMenu("true".equalsIgnoreCase(parser.attributes.find("topMenu")));
    // play once attributes
    setPlayOnceStart("true".equalsIgnoreCase(parser.attributes.find("playOnceStart")));
    setPlayOnceEnd("true".equalsIgnoreCase(parser.attributes.find("playOnceEnd")));
    setPlayOnceOnEntry("true".equalsIgnoreCase(parser.attributes.find("playOnceOnEntry")));
    setIsSD("true".equalsIgnoreCase(parser.attributes.find("isSD")));
    setIsMultiAngle("true".equalsIgnoreCase(parser.attributes.find("isMultiAngle")));
    // Advanced sound and subtitle stuff
    setAdvancedAudioAndSubs("true".equalsIgnoreCase(parser.attributes.find("advancedAudioAndSubs")));
    // scripting commands
    setOnStart(parser.attributes.find("onStart"));
    setOnEnd(parser.attributes.find("onEnd"));
    setOnEndOverrideNextOnStart(parser.attributes.find("onEndOverrideNextOnStart"));
    setOnStartOverrideNextOnStart(parser.attributes.find("onStartOverrideNextOnStart"));
    setOnPopUpOn(parser.attributes.find("onPopUpOn"));
    setOnPopUpOff(parser.attributes.find("onPopUpOff"));
    setTimeline(parser.attributes.find("timeline"));
    setOnMenu(parser.attributes.find("onMenu"));
    setTimeOutDuration(parser.attributes.find("timeOutDuration"));

    setAudioStreamOffset(parser.attributes.find("audioStreamOffset"));
    setSubtitleStreamOffset(parser.attributes.find("subtitleStreamOffset"));
    setSubtitleStreamOffsetForAudio(parser.attributes.find("subtitleStreamOffsetForAudio"));
    setCommentarySubtitleStreamOffset(parser.attributes.find("commentarySubtitleStreamOffset"));
    setCommentarySubtitleStreamOffsetForAudio(parser.attributes.find("commentarySubtitleStreamOffsetForAudio"));

    // get number of Playitems, number of audio streams and number of subtitle streams.
    numberOfPlayItems = (parser.attributes.find("numPlayItems") != null) ? Integer.parseInt(parser.attributes.find("numPlayItems")) : -1;
    numberOfAudioStreams = (parser.attributes.find("numAudioStreams") != null) ? Integer.parseInt(parser.attributes.find("numAudioStreams")) : -1;
    numberOfSubtitleStreams = (parser.attributes.find("numSubtitleStreams") != null) ? Integer.parseInt(parser.attributes.find("numSubtitleStreams")) : -1;

    // getting RNIBStreamID attributes
    RNIBStreamID = (parser.attributes.find("RNIBStreamID") != null) ? Integer.parseInt(parser.attributes.find("RNIBStreamID")) : -1;

    // get preferred default audio stream
    int audioIdx = 1;
    String audio = parser.attributes.find("audio");
    if (audio != null) {
      audioIdx = Integer.parseInt(audio);
    }
    setDefaultAudio(audioIdx);

    // get preferred default subtitle stream
    // 'subtitle' attribute is "index,on|off", else use Playlist defaults
    int subtitleIdx = 1;
    boolean subtitleOn = false;
    String subtitle = parser.attributes.find("subtitle");
    if (subtitle != null) {
      String subtitleToken[] = FileUtils.tokenizeString(subtitle, ",");
      if (subtitleToken.length == 2) {
        subtitleIdx = Integer.parseInt(subtitleToken[0]);
        subtitleOn = "on".equalsIgnoreCase(subtitleToken[1]);
      }
    }
    setDefaultSubtitle(subtitleIdx, subtitleOn);

    // scan onEnd to get the next playlist and play mark
    nextPlaylist = scanNextPlaylist();
    nextPlayMark = scanNextPlayMark();

    int engAudioIdx = 1;
    String engAudio = parser.attributes.find("numberOfEngAudio");
    if (engAudio != null) {
      engAudioIdx = Integer.parseInt(engAudio);
    }
    setNumberEngAudio(engAudioIdx);

    // get episode number from XML document
    int episodeNumberInt = 0;
    String episodeNumberStr = parser.attributes.find("episodeNumber");
    if (episodeNumberStr != null) {
      episodeNumberInt = Integer.parseInt(episodeNumberStr);
    }
    setEpisodeNumber(episodeNumberInt);
  }

  public void setLocator (String locator) {
    loc = locator;
  }

  /**
   * Besides storing the ID, rebuilds loc as a BD locator for this playlist number, discarding any
   * locator set earlier through setLocator.
   */
  public void setPlaylistID(int playlistId) {
    playlistID = playlistId;
    try {
      BDLocator bdlocator = new BDLocator(null, -1, playlistId);
      loc = bdlocator.toString();
    } catch (InvalidLocatorException e) {
      // shouldn't happen
      loc = "bd://PLAYLIST:00000";
    }
  }

  private void setEpisodeNumber(int number)
  {
  	episodeNumber = number;
  }

  public void setID (String value) {
    id = value;
  }

  private void setResumable (boolean resumeFlag) {
    resumable = resumeFlag;
  }

  /**
   * A true flag also sets resumable; false leaves resumable as it was.
   */
  private void setResumableDiscTracker (boolean resumeFlag) {
    if (resumeFlag)
      resumable = resumeFlag;
    resumableDiscTracker = resumeFlag;
  }
    
  private void setIsMultiAngle (boolean flag) {
    multiAngle = flag;
  }

  private void setLanguageManaged (boolean managedFlag) {
    languageManaged = managedFlag;
  }

  private void setDefaultAudio (int idx) {
    audioStream = idx;
  }

  private void setNumberEngAudio (int idx) {
    numberOfEnglishAudioStreams = idx;
  }

  public int getNumberEngAudio () {
    return (numberOfEnglishAudioStreams);
  }

  public int getDefaultAudio () {
    return (audioStream);
  }

  private void setDefaultSubtitle (int idx, boolean enable) {
    subtitleStream = idx;
    subtitleStreamEnable = enable;
  }

  public int getDefaultSubtitle () {
    return (subtitleStream);
  }

  public boolean getDefaultSubtitleEnable () {
    return (subtitleStreamEnable);
  }

  public boolean isAdvancedAudioAndSubs () {
    return (advancedAudioAndSubs);
  }

  public void setAdvancedAudioAndSubs (boolean flag) {
    advancedAudioAndSubs = flag;
  }

  public boolean isLastEpisode() {
  	return(lastEpisode);
  }

  public void setLastEpisode(boolean flag) {
  	lastEpisode = flag;
  }

  public String getAudioStreamOffset() {
    return(audioStreamOffset);
  }
    
  /**
   * Empty attribute text is stored as null, so callers test only for null.
   */
  private void setAudioStreamOffset (String offset) {
    if (((offset != null) && (offset.equals(""))))
      offset = null;
    audioStreamOffset = offset;
  }
    
  public String getSubtitleStreamOffset() {
    return (subtitleStreamOffset);
  }

  public String getSubtitleStreamOffsetForAudio() {
    return(subtitleStreamOffsetForAudio);
  }

  private void setSubtitleStreamOffset (String offset) {
    if (((offset != null) && (offset.equals(""))))
      offset = null;
    subtitleStreamOffset = offset;
  }
  private void setSubtitleStreamOffsetForAudio (String offset) {
    if (((offset != null) && (offset.equals(""))))
      offset = null;
    subtitleStreamOffsetForAudio = offset;
  }

  /**
   * commentarySubtitleStreamOffset holds entries split by "?", each written as stream:offset. For
   * example "1:3?2:5" with Stream 2 returns "5". An entry matches on its stream number and the
   * colon, so Stream 1 does not match an entry beginning "12". On an exception or no match, the
   * whole unsplit string is returned.
   */
  public String getCommentarySubtitleStreamOffset(int Stream) {       
    try
    {
      String cOffsets[] = FileUtils.tokenizeString(commentarySubtitleStreamOffset,"?");          
      if(cOffsets.length > 0)
      {
        for(int ii=0;ii<cOffsets.length;ii++)
        {
          if(cOffsets[ii].startsWith(Stream + ":"))
          {
            Debugging.dmsg("Stream number for commentary is --"+cOffsets[ii]);
            String cOffset[] = FileUtils.tokenizeString(cOffsets[ii],":");
            Debugging.dmsg("Stream offset for commentary is --"+cOffset[1]);                                                          
            return cOffset[1];
          }
        }                  
      }else
      {
        // Reached only when splitting gives no entries; the stored string is returned as it is.
        Debugging.dmsg("Single offset for commentary returned 1 "+commentarySubtitleStreamOffset);                                          
        return(commentarySubtitleStreamOffset);
      }        
    }catch(Exception ex)
    {}
    // Reached when no entry matches or the lookup threw, for example an entry that yields fewer
    // than two parts so that cOffset[1] is out of range.
    Debugging.dmsg("Single offset for commentary returned "+commentarySubtitleStreamOffset);        
    return(commentarySubtitleStreamOffset);        
  }

  /**
   * Same lookup as getCommentarySubtitleStreamOffset, but splitting is used only when there are at
   * least two "?" entries; a single entry such as "2:5" is returned whole as "2:5", not "5".
   */
  public String getCommentarySubtitleStreamOffsetForAudio(int Stream) {    
    try
    {
      String cOffsets[] = FileUtils.tokenizeString(commentarySubtitleStreamOffsetForAudio,"?");
      if(cOffsets.length > 1)
      {
        for(int ii=0;ii<cOffsets.length;ii++)
        {          
          if(cOffsets[ii].startsWith(Stream + ":"))
          {
            Debugging.dmsg("Stream number for commentary is --"+cOffsets[ii]);                        
            String cOffset[] = FileUtils.tokenizeString(cOffsets[ii],":");
            Debugging.dmsg("Stream offset for commentary subtitle audio is --"+cOffset[1]);            
            return cOffset[1];
          }
        }                  
      }else
      {
        Debugging.dmsg("Single offset for commentary subtitle audio returned");         
        return(commentarySubtitleStreamOffsetForAudio);
      }        
    }catch(Exception ex)
    {}    
    Debugging.dmsg("Single offset for commentary subtitle audio returned");
    return(commentarySubtitleStreamOffsetForAudio);
  }

  /**
   * A non-empty value marks the playlist as having commentary; nothing here sets hasCommentary
   * back to false.
   */
  private void setCommentarySubtitleStreamOffset (String offset) {
    if (((offset != null) && (offset.equals(""))))
      offset = null;
    commentarySubtitleStreamOffset = offset;
    if (offset != null)
      hasCommentary = true;
  }

  private void setCommentarySubtitleStreamOffsetForAudio (String offset) {
    if (((offset != null) && (offset.equals(""))))
      offset = null;
    commentarySubtitleStreamOffsetForAudio = offset;
    if (offset != null)
      hasCommentary = true;
  }

  private void setOnStart (String commands) {
    if (((commands != null) && (commands.equals(""))))
      commands = null;
    onStart = commands;
  }

  private void setOnEnd (String commands) {
    if (((commands != null) && (commands.equals(""))))
      commands = null;
    onEnd = commands;
  }

  private void setOnEndOverrideNextOnStart (String commands) {
    if (((commands != null) && (commands.equals(""))))
      commands = null;
    onEndOverrideNextOnStart = commands;
  }

  private void setOnStartOverrideNextOnStart (String commands) {
    if (((commands != null) && (commands.equals(""))))
      commands = null;
    onStartOverrideNextOnStart = commands;
  }

  /**
   * Unlike the other script setters, onPopUpOn, onPopUpOff and timeline keep an empty string
   * instead of turning it into null.
   */
  private void setOnPopUpOn (String commands) {
    onPopUpOn = commands;
  }

  private void setOnPopUpOff (String commands) {
    onPopUpOff = commands;
  }

  private void setTimeline(String name) {
    timeline = name;
  }

  private void setOnMenu (String commands) {
    if (((commands != null) && (commands.equals(""))))
      commands = null;
    onMenu = commands;
  }
	
  /**
   * Missing or empty text leaves timeOutDuration at its current value, 0 from the field default;
   * non-numeric text throws NumberFormatException out of the constructor.
   */
  private void setTimeOutDuration(String duration) {
    if (((duration != null) && (duration.equals(""))))
      duration = null;
    if (duration != null)
      timeOutDuration = Long.parseLong(duration);
  }

  /**
   * Consumes the static override: the first call after overrideOnStart, on any instance, returns
   * the override and clears it, and later calls return this playlist's own onStart.
   */
  public String getOnStart () {
    String ret = onStart;
    if (onStartOverride != null)
      ret = onStartOverride;
    onStartOverride = null;
    return (ret);
  }

  public static void overrideOnStart(String override) {
    onStartOverride = override;
  }

  public String getOnEnd () {
    return (onEnd);
  }

  public String getOnPopUpOn () {
    return (onPopUpOn);
  }

  public String getOnPopUpOff () {
    return (onPopUpOff);
  }

  public String getTimeline() {
    return (timeline);
  }

  public String getOnMenu () {
    return (onMenu);
  }
  
  public long getTimeOutDuration () {
    return (timeOutDuration);
  }

  public String getOnEndOverrideNextOnStart () {
    return (onEndOverrideNextOnStart);
  }

  public String getOnStartOverrideNextOnStart () {
    return (onStartOverrideNextOnStart);
  }

  public String getresumeToLastPlaylist() {
    return (resumeToLastPlaylist);
  }
  
  public void setresumeToLastPlaylist (String pid) {
    resumeToLastPlaylist = pid;
  }
  
  /**
   * The static field is assigned through this, so each DVM playlist constructed replaces the
   * previous one and the latest wins.
   */
  private void setDVM(boolean DVM) {
    this.DVM = DVM;
    if (this.DVM)
      this.DVMPlaylist = this;
  }

  private void setTrailer(boolean trailer) {
    this.trailer = trailer;
    if (this.trailer)
      this.trailerPlaylist = this;
  }

  private void setTopMenu(boolean topMenu) {
    this.topMenu = topMenu;
    if (this.topMenu)
      this.topMenuPlaylist = this;
  }

  private void setPlayOnceStart (boolean onceStart) {
    playOnceBlockStart = onceStart;
  }

  private void setPlayOnceEnd (boolean onceEnd) {
    playOnceBlockEnd = onceEnd;
  }

  private void setPlayOnceOnEntry (boolean onceEntered) {
    playOnceOnEntry = onceEntered;
  }

  private void setIsSD(boolean SD) {
    isSD = SD;
  }

  /**
   * Returns the second part of the first ";"-separated onEnd action that splits on "," into
   * exactly three parts beginning with play or resume. Example: "stop;play,00012,3" skips "stop"
   * and yields "00012" here and 3 from scanNextPlayMark.
   */
  private String scanNextPlaylist () {
    if (onEnd == null) return (null);
    String expressionTokens[] = FileUtils.tokenizeString(onEnd, ";");
    for (int i =0; i < expressionTokens.length; i++) {
      String action = expressionTokens[i];
      String tokens[] = FileUtils.tokenizeString(action, ",");
      if ((tokens.length == 3) && ((tokens[0].equals("play") || (tokens[0].equals("resume")))))
        return(tokens[1]);
    }
    return (null);
  }

  /**
   * Uses the same match as scanNextPlaylist but returns the third part as an int; a non-numeric
   * third part throws NumberFormatException out of the constructor.
   */
  private int scanNextPlayMark () {
    if (onEnd == null) return (-1);
    String expressionTokens[] = FileUtils.tokenizeString(onEnd, ";");
    for (int i =0; i < expressionTokens.length; i++) {
      String action = expressionTokens[i];
      String tokens[] = FileUtils.tokenizeString(action, ",");
      if ((tokens.length == 3) && ((tokens[0].equals("play") || (tokens[0].equals("resume")))))
        return(Integer.parseInt(tokens[2]));
    }
    return (-1);
  }

  public String getNextPlaylist () {
    return (nextPlaylist);
  }

  public int getNextPlayMark () {
    return (nextPlayMark);
  }

  public boolean getPlayOnceStart () {
    return (playOnceBlockStart);
  }

  public boolean getPlayOnceEnd () {
    return (playOnceBlockEnd);
  }

  public boolean getPlayOnceOnEntry() {
    return (playOnceOnEntry);
  }

  public boolean getIsSD() {
    return (isSD);
  }

  public int getPlaylistID() {
    return (playlistID);
  }

  public int getEpisodeNumber()
  {
  	return(episodeNumber);
  }

  public String getLocator() {
    return (loc);
  }

  public String getID () {
    return (id);
  }

  public boolean isResumable () {
    return (resumable);
  }

  public boolean isResumableDiscTracker () {
    return (resumableDiscTracker);
  }
    
  public boolean isMultiAngle () {
    return (multiAngle);
  }

  public boolean isLanguageManaged () {
    return (languageManaged);
  }

  public boolean isDVM() {
    return(DVM);
  }

  public boolean hasCommentary() {
  	return(hasCommentary);
  }

  public static Playlist getDVMPlaylist() {
    return(DVMPlaylist);
  }

  public static Playlist getTrailerPlaylist() {
    return(trailerPlaylist);
  }

  public static Playlist getTopMenuPlaylist() {
    return(topMenuPlaylist);
  }

  public void setLoop(boolean loop) {
    this.loop = loop;
  }

  public boolean doesLoop() {
    return(loop);
  }

  public void setPlayOnceBlockPlayed(boolean state) {
    playOnceBlockPlayed = state;
  }

  public boolean getPlayOnceBlockPlayed() {
    return(playOnceBlockPlayed);
  }

  /**
   * Builds one Playitem per play item with its audio and subtitle stream counts. When
   * numPlayItems, numAudioStreams and numSubtitleStreams were all given, every item gets those
   * declared counts and BDPlaylist is never touched, so it may then be null. Otherwise the counts
   * come from the components of each BD play item.
   */
  public void addPlayitems(PlayList BDPlaylist){
    if ((numberOfPlayItems != -1) && 
        (numberOfAudioStreams != -1) && 
        (numberOfSubtitleStreams != -1))
    {
      // A declared numPlayItems of 0 gives an empty array; a negative count other than -1 throws
      // NegativeArraySizeException.
      playitems = new Playitem[numberOfPlayItems];

      for (int playitemIdx = 0; 
           playitemIdx < numberOfPlayItems; 
           playitemIdx++) {
        playitems[playitemIdx] = new Playitem();
        playitems[playitemIdx].setAudioStreams(numberOfAudioStreams);
        playitems[playitemIdx].setSubtitleStreams(numberOfSubtitleStreams);
      }
      return;
    }
    
    PlayItem[] BDplayItems = BDPlaylist.getPlayItems();
    playitems = new Playitem[BDplayItems.length];
    for (int playitemIdx = 0; 
         playitemIdx < playitems.length; 
         playitemIdx++) {
      PlayItem playItem = BDplayItems[playitemIdx];
      ServiceComponent[] components = playItem.getComponents();
      int audioStreams = 0;
      int subtitleStreams = 0;
      for (int componentIdx = 0; 
           componentIdx < components.length; 
           componentIdx++) {
        // Every component is cast to TitleComponent; each of the nine audio coding types below
        // adds one audio stream, presentation graphics adds one subtitle stream, and all other
        // types are ignored. Example: an item with video, AC3, DTS-HD and two presentation
        // graphics components gives 2 audio and 2 subtitle streams.
        TitleComponent testComponent = (TitleComponent)components[componentIdx];
        CodingType type = testComponent.getCodingType();
        if (type == CodingType.DOLBY_AC3_AUDIO)
          audioStreams++;
        if (type == CodingType.DOLBY_DIGITAL_PLUS_AUDIO)
          audioStreams++;
        if (type == CodingType.DOLBY_LOSSLESS_AUDIO)
          audioStreams++;
        if (type == CodingType.DTS_AUDIO)
          audioStreams++;
        if (type == CodingType.DTS_HD_AUDIO_EXCEPT_XLL)
          audioStreams++;
        if (type == CodingType.DTS_HD_AUDIO_LBR)
          audioStreams++;
        if (type == CodingType.DTS_HD_AUDIO_XLL)
          audioStreams++;
        if (type == CodingType.LPCM_AUDIO)
          audioStreams++;
        if (type == CodingType.DTS_HD_AUDIO)
          audioStreams++;
        if (type == CodingType.PRESENTATION_GRAPHICS)
          subtitleStreams++;
      }
      playitems[playitemIdx] = new Playitem();
      playitems[playitemIdx].setAudioStreams(audioStreams);
      playitems[playitemIdx].setSubtitleStreams(subtitleStreams);
    }
  }

  /**
   * Throws NullPointerException if addPlayitems has not run yet.
   */
  public int getPlayitemCount() {
    return (playitems.length);
  }

  /**
   * idx must lie from 0 to getPlayitemCount() - 1, or ArrayIndexOutOfBoundsException is thrown.
   */
  public Playitem getPlayitem (int idx) {
    return (playitems[idx]);
  }
}
