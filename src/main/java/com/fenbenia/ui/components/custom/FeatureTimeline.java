/*
 * Drives an in-feature timeline overlay from the video player's timeline data, read as elapsed
 * time, chapter and play rate. show only opens the overlay for a chapter within the count of
 * buttons in the feature's "_SS" menu that also has a background icon. On each render, a change of
 * chapter hides the previous chapter's icons and shows the new chapter's icons. It then moves the
 * digit icons h1…c2 relative to that chapter's background using offsets measured once in the
 * constructor. A change of rate swaps the rate icon's images, and each HH:MM:SS digit that differs
 * from the cached hh/mm/ss characters gets the matching digit image and width.
 */
package com.fenbenia.ui.components.custom;

import com.fenbenia.MenuXlet;
import com.fenbenia.ui.components.Icon;
import com.fenbenia.ui.components.Menu;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.XMLParser;

public class FeatureTimeline extends Menu
{
    /**
     * Measures each digit icon's x offset from the chapter-1 background. It tries the
     * F_TL_RunningTime_Bgrd_1 naming first and falls back to time_bg_1. A missing icon yields
     * null, and the exception from calling getX on it is caught. If neither background exists, bgx
     * stays 0 and each offset equals the icon's absolute x.
     */
    public FeatureTimeline(XMLParser node, MenuXlet menuXlet)
    {
        super(node, menuXlet);
        int bgx=0;
        try 
        { 
            bgx = getIcon("F_TL_RunningTime_Bgrd_1").getX();
        }
        catch(Exception ex) 
        {
            try
            {
                bgx = getIcon("time_bg_1").getX();
            }catch(Exception ex1){ } 
        }
        // For example, a background at x = 400 and h1 at x = 430 give h1Offset = 30. render later
        // sets h1 to the current chapter background's x plus 30.
        h1Offset = getIcon("h1").getX() - bgx;
        h2Offset = getIcon("h2").getX() - bgx;
        m1Offset = getIcon("m1").getX() - bgx;
        m2Offset = getIcon("m2").getX() - bgx;
        s1Offset = getIcon("s1").getX() - bgx;
        s2Offset = getIcon("s2").getX() - bgx;
        c1Offset = getIcon("c1").getX() - bgx;
        c2Offset = getIcon("c2").getX() - bgx;
    }
    
    public void show()
    {            
        // The default {0, 0, 0} is used if the player call fails. Chapter 0 then fails the range
        // check below, so the overlay is not shown.
        long[] timelineData = {0, 0, 0};
        try
        {
            timelineData = menuXlet.getVideoPlayer().getTimelineData();
        }
        catch(Exception ex){}
        int currChapter = (int)timelineData[1];
        // Valid chapters run from 1 up to the number of buttons in the menu named after the
        // Feature playlist's timeline plus "_SS".
        if(currChapter < 1 || 
            currChapter > menuXlet.getLayoutManager().getMenu(menuXlet.getVideoPlayer().getPlaylist("Feature").getTimeline() + "_SS").getButtons().size())
            return;
        Icon bg = null;
        try
        {
            bg = getIcon("F_TL_RunningTime_Bgrd_" + currChapter);
            // getIcon gives null for an icon the menu lacks, so the other naming is tried then
            if(bg == null)
                bg = getIcon("time_bg_" + currChapter);
        }
        catch(Exception ex)
        {
            try
            {
                bg = getIcon("time_bg_" + currChapter);
            }catch(Exception ex1){ }
        }
        // When chapter backgrounds exist under either naming but none exists for this chapter, the
        // overlay stays hidden. Menus with no backgrounds at all are still shown.
        if(bg == null && (getIcon("F_TL_RunningTime_Bgrd_1") != null || getIcon("time_bg_1") != null))
            return;
        // Resetting chapter to 0 makes the next render's chapter block run and place this
        // chapter's icons. Setting rate to -2 makes the rate check differ from whatever rate the
        // player reports next, unless that rate is -2.
        chapter = 0;
        rate = -2;
        super.show();
    }
    
    /**
     * Redraws only what changed since the last frame. These are the chapter icons and digit
     * positions, the rate icon, and each of the six time digits. Every path ends in super.render
     * so the base menu still paints.
     */
    public void render()
    {
        if (!visible)
        {
          super.render();
          return;
        }

        boolean forceTime = false;
        long[] timelineData;
        try
        {
            timelineData = menuXlet.getVideoPlayer().getTimelineData();
        }
        catch(Exception e)
        {
            super.render();
            return;
        }
        
        // timelineData holds elapsed time at [0], chapter at [1] and play rate at [2]. Rate codes
        // 0, 2 and 3 get pause, forward and rewind images, and -1 means the timeslide is stopped.
        int newRate = (int)timelineData[2];
        
        //the timeslide is not running
        if(rate != newRate && newRate == -1)
        {
            hide();
            super.render();
            return;
        }
        
        // On leaving the stopped state, the overlay is reopened and the digit caches are blanked.
        // A space never equals a digit character, so each digit redraws, and chapter 0 forces the
        // chapter block below.
        if(rate != newRate && rate == -1)
        {
            show();
            hh[0] = ' ';                
            hh[1] = ' ';
            mm[0] = ' ';
            mm[1] = ' ';
            ss[0] = ' ';
            ss[1] = ' ';
            chapter = 0;
        }
        
        int newChapter = (int)timelineData[1];
        
        // The chapter block runs only for a non-zero chapter that differs from the one shown and
        // that does not exceed the button count of the feature's "_SS" menu.
        if(!(newChapter == 0) && !(chapter == newChapter) && (newChapter <= menuXlet.getLayoutManager().getMenu(menuXlet.getVideoPlayer().getPlaylist("Feature").getTimeline() + "_SS").getButtons().size()))
        {
            Icon icon;
            int bgx=0;
            for (int i=0; i<getIcons().size(); i++)
            {
                icon = (Icon)getIcons().get(i);
                // Any visible icon belonging to a chapter, under either naming scheme, is hidden.
                // Icons that are not hidden here are then checked against the new chapter's IDs.
                if ((icon.getID().startsWith("Thumb_") ||
                    icon.getID().startsWith("Marker_") ||
                    icon.getID().startsWith("title_") ||
                    icon.getID().startsWith("title_bg_") ||
                    icon.getID().startsWith("time_bg_") ||
                    icon.getID().startsWith("F_TL_RunningTime_Bgrd_") ||
                    icon.getID().startsWith("F_TL_increment_") ||
                    icon.getID().startsWith("F_TL_Thumb_") ||
                    icon.getID().startsWith("F_TL_Marker_") ||
                    icon.getID().startsWith("F_TL_Rate_") ||
                    icon.getID().startsWith("F_TL_ChapterName_") ||
                    icon.getID().startsWith("F_TL_ChapterName_Bgrd_")
                 ) && icon.isVisible())
                {
                    icon.setVisible(false);
                    icon.changed = true;
                }
                else
                {
    
                    if ((icon.getID().equals("Thumb_" + newChapter) ||
                        icon.getID().equals("Marker_" + newChapter) ||
                        icon.getID().equals("title_" + newChapter) ||
                        icon.getID().equals("title_bg_" + newChapter) ||
                        icon.getID().equals("F_TL_increment_" + newChapter) ||
                        icon.getID().equals("F_TL_Thumb_" + newChapter) ||
                        icon.getID().equals("F_TL_Marker_" + newChapter) ||
                        icon.getID().equals("F_TL_Rate_" + newChapter) ||
                        icon.getID().equals("F_TL_ChapterName_" + newChapter) ||
                        icon.getID().equals("F_TL_ChapterName_Bgrd_" + newChapter)
                    ))
                    {
                        // The chapter's own rate icon takes its images from the rate field, which
                        // at this point still holds the value from the previous frame.
                        if (icon.getID().equals("F_TL_Rate_" + newChapter))
                        {
                            if(rate == 0) 
                            {
                                icon.setupImageMaps("TimeLine_InFeature_F_TL_Pause");
                            }
                            else if(rate == 2) 
                            {
                                icon.setupImageMaps("TimeLine_InFeature_F_TL_Forward");
                            }
                            else if(rate == 3) 
                            {
                                icon.setupImageMaps("TimeLine_InFeature_F_TL_Rewind");
                            }
                            else
                            {
                                // If play icon exist then mimic that without the play images in all button state
                                try
                                {
                                    Icon playIcon = getIcon("F_TL_Play");
                                    // Drops the last four characters of the play icon's image map
                                    // key and uses the remainder as the map name. If F_TL_Play is
                                    // missing, the exception is swallowed and the rate icon keeps
                                    // its current images.
                                    icon.setupImageMaps(playIcon.getImageMap().key.substring(0, playIcon.getImageMap().key.length()-4));                                    
                                }catch(Exception ex1){ }
                            }
                        }
                        icon.setVisible(true);
                        icon.changed = true;
                    }
                    else if(icon.getID().equals("time_bg_" + newChapter) || icon.getID().equals("F_TL_RunningTime_Bgrd_" + newChapter))                                
                    {
                        icon.setVisible(true);
                        icon.changed = true;
                        // The new chapter's background x becomes the anchor for every digit icon
                        // below.
                        bgx = icon.getX();
                    }                    
                }
            }
            // A bgx of 0 means no background matched the new chapter while backgrounds do exist,
            // so the overlay is hidden rather than drawn without a frame.
            if(bgx == 0 && (getIcon("F_TL_RunningTime_Bgrd_1") != null || getIcon("time_bg_1") != null))
            {
                Debugging.dmsg("bgx == 0 hide");
                hide();
                super.render();
                return;                
            }
            for (int i=0; i<getIcons().size(); i++)
            {
                icon = (Icon)getIcons().get(i);
                if (icon.getID().equals("s1"))
                    icon.setX(bgx + s1Offset);
                else if (icon.getID().equals("s2"))
                    icon.setX(bgx + s2Offset);
                else if (icon.getID().equals("m1"))
                    icon.setX(bgx + m1Offset);
                else if (icon.getID().equals("m2"))
                    icon.setX(bgx + m2Offset);
                else if (icon.getID().equals("h1"))
                    icon.setX(bgx + h1Offset);
                else if (icon.getID().equals("h2"))
                    icon.setX(bgx + h2Offset);
                else if (icon.getID().equals("c1"))
                    icon.setX(bgx + c1Offset);
                else if (icon.getID().equals("c2"))
                    icon.setX(bgx + c2Offset);
            }
             chapter = newChapter;
             // The digits have just moved, so forceTime makes each digit refresh its image and
             // width even when the character is unchanged.
             forceTime = true;
        }
     
        
        if(newRate != rate)
        {
            rate = newRate;
            Debugging.dmsg("newRate =: "+ rate + " chapter =: " + chapter);
            Icon icon = null;
            try
            {
                // The rate icon is looked up in order: a shared F_TL_Rate, then the current
                // chapter's F_TL_Rate_N, then an icon named "rate". The "rate" icon uses the
                // BD_Timeline image set, which has its own explicit play image.
                icon = getIcon("F_TL_Rate");
                if(icon == null)
                    icon = getIcon("F_TL_Rate_" + chapter);
                if (icon == null)
                    icon = getIcon("rate");
            }catch(Exception ex){Debugging.dmsg("No Rate icon"); icon = null;}             
             
            if(icon != null)
            {
                if (icon.getID().equalsIgnoreCase("rate"))
                {
                    if(rate == 0)
                        icon.setupImageMaps("BD_Timeline_Pause");
                    else if(rate == 2) 
                        icon.setupImageMaps("BD_Timeline_Forward");
                    else if(rate == 3) 
                        icon.setupImageMaps("BD_Timeline_Rewind");
                    else 
                        icon.setupImageMaps("BD_Timeline_Play");                
                } 
                else
                {
                    if(rate == 0) 
                    {
                        icon.setupImageMaps("TimeLine_InFeature_F_TL_Pause");
                    }
                    else if(rate == 2) 
                    {
                        icon.setupImageMaps("TimeLine_InFeature_F_TL_Forward");
                    }
                    else if(rate == 3) 
                    {
                        icon.setupImageMaps("TimeLine_InFeature_F_TL_Rewind");
                    }
                    else
                    {
                        // If play icon exist then mimic that without the play images in all button state
                        try
                        {
                            Icon playIcon = getIcon("F_TL_Play");
                            Debugging.dmsg("Play icon image map " + playIcon.getImageMap().key.substring(0, playIcon.getImageMap().key.length()-4));
                            icon.setupImageMaps(playIcon.getImageMap().key.substring(0, playIcon.getImageMap().key.length()-4));                                    
                        }catch(Exception ex){Debugging.dmsg("no icon TimeLine_InFeature_F_TL_Play: "+ ex);}                        
                    }
                }
            }
            if(icon != null)
                icon.changed = true;
    
        }
        
        // The elapsed time is formatted as HH:MM:SS and split on ':', and each part is read as two
        // characters. For example, "01:23:45" gives newHH {'0','1'}, newMM {'2','3'} and newSS
        // {'4','5'}.
        String[] digits = FileUtils.tokenizeString(FileUtils.convertToHHMMSS(timelineData[0]), ":");
    
        char[] newHH = digits[0].toCharArray();
        char[] newMM = digits[1].toCharArray();
        char[] newSS = digits[2].toCharArray();
    
        if (!(newHH[0] == hh[0]) || forceTime)
        {
    
                hh[0] = newHH[0];
    
                // The tens digit goes to the icon h2 and the units digit to h1. Minutes and
                // seconds follow the same pattern, using m2/m1 and s2/s1.
                Icon icon = getIcon("h2");
                try
                {
                    icon.setupImageMaps("TimeLine_InFeature_F_TL_" + hh[0]);
                    // The digit icon copies the width of the matching F_TL_<digit> glyph icon so
                    // that differently sized digits keep their spacing.
                    icon.setW(getIcon("F_TL_" + hh[0]).getW());
                }
                catch(Exception ex) 
                { 
                    Debugging.dmsg("FT no such image h0 type 2: "+ex);
                    // If the in-feature glyph icon is missing, getW on null throws and is caught
                    // here. The standalone Timeline image set and the TL_<digit> glyph width are
                    // used instead.
                    icon.setupImageMaps("Timeline_standalone_TL_" + hh[0]); 
                    icon.setW(getIcon("TL_" + hh[0]).getW());
                }
                icon.changed = true;
        }
    
        if (!(newHH[1] == hh[1]) || forceTime)
        {
    
                hh[1] = newHH[1];
    
                Icon icon = getIcon("h1");
                try
                {
                    icon.setupImageMaps("TimeLine_InFeature_F_TL_" + hh[1]);
                    icon.setW(getIcon("F_TL_" + hh[1]).getW());
                }
                catch(Exception ex) 
                { 
                    Debugging.dmsg("FT no such image h1 type 2: "+ex);
                    icon.setupImageMaps("Timeline_standalone_TL_" + hh[1]); 
                    icon.setW(getIcon("TL_" + hh[1]).getW());
                }
                icon.changed = true;
        }
    
        if (!(newMM[0] == mm[0]) || forceTime)
        {
    
                mm[0] = newMM[0];
                Icon icon = getIcon("m2");
                try
                {
                    icon.setupImageMaps("TimeLine_InFeature_F_TL_" + mm[0]);
                    icon.setW(getIcon("F_TL_" + mm[0]).getW());
                }
                catch(Exception ex) 
                { 
                    Debugging.dmsg("FT no such image m1 type 2: "+ex);
                    icon.setupImageMaps("Timeline_standalone_TL_" + mm[0]); 
                    icon.setW(getIcon("TL_" + mm[0]).getW());
                }
                icon.changed = true;
        }
    
        if (!(newMM[1] == mm[1]) || forceTime)
        {
    
                mm[1] = newMM[1];
                Icon icon = getIcon("m1");
                try
                {
                    icon.setupImageMaps("TimeLine_InFeature_F_TL_" + mm[1]);
                    icon.setW(getIcon("F_TL_" + mm[1]).getW());
                }
                catch(Exception ex) 
                { 
                    Debugging.dmsg("FT no such image m1 type 2: "+ex);
                    icon.setupImageMaps("Timeline_standalone_TL_" + mm[1]); 
                    icon.setW(getIcon("TL_" + mm[1]).getW());
                }
                icon.changed = true;
        }
    
        if (!(newSS[0] == ss[0]) || forceTime)
        {
    
            ss[0] = newSS[0];
            Icon icon = getIcon("s2");
            try
            {
                icon.setupImageMaps("TimeLine_InFeature_F_TL_" + ss[0]);
                icon.setW(getIcon("F_TL_" + ss[0]).getW());
            }
            catch(Exception ex) 
            { 
                Debugging.dmsg("FT no such image s0 type 2: "+ex);
                icon.setupImageMaps("Timeline_standalone_TL_" + ss[0]); 
                icon.setW(getIcon("TL_" + ss[0]).getW());
            }
            icon.changed = true;
        }
    
        if (!(newSS[1] == ss[1]) || forceTime)
        {
    
            ss[1] = newSS[1];
            Icon icon = getIcon("s1");
            try
            {
                icon.setupImageMaps("TimeLine_InFeature_F_TL_" + ss[1]);
                icon.setW(getIcon("F_TL_" + ss[1]).getW());
            }
            catch(Exception ex) 
            { 
                Debugging.dmsg("FT no such image s1 type 2: "+ex);
                icon.setupImageMaps("Timeline_standalone_TL_" + ss[1]); 
                icon.setW(getIcon("TL_" + ss[1]).getW());
            }
            icon.changed = true;
        }
    
        super.render();
    }
    
    
    /**
     * These hold the last digit characters drawn, tens first. Spaces stand for "nothing drawn
     * yet", so the first render after a reset updates every digit.
     */
    char[] hh = {' ',' '};
    char[] mm = {' ',' '};
    char[] ss = {' ',' '};
    /**
     * rate and chapter hold the last values applied to the icons. A chapter of 0 means no
     * chapter's icons have been placed.
     */
    int rate = -2;
    int chapter = 0;
    /**
     * Each offset holds a digit icon's x distance from the chapter-1 background, measured in the
     * constructor.
     */
    int h1Offset=0;
    int h2Offset=0;
    int m1Offset=0;
    int m2Offset=0;
    int s1Offset=0;
    int s2Offset=0;
    int c1Offset =0;
    int c2Offset =0;
}
