package com.fenbenia.ui.components.custom;

import com.fenbenia.MenuXlet;
import com.fenbenia.ui.components.Icon;
import com.fenbenia.ui.components.Menu;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.XMLParser;

/**
 * An InMenuTimeline is a menu with several icons that represent numbers from 0
 * to 9. These represent the current timecode and will continuously be updated
 * if a new timecode is received.
 */
public class InMenuTimeline extends Menu {
    /**
     * The hh character array represents the current hour tree value. Because
     * each character in the array represents a digit between 0 and 9 and is only
     * initialized in the render function this array is represented by characters
     * instead of integers.
     */
    char[] hh = {' ', ' '};

    /**
     * mm and ss are much like hh above except they represent the current minutes,
     * seconds values.  
     */
    char[] mm = {' ', ' '};
    char[] ss = {' ', ' '};

    /**
     * Current rate of playback.
     */
    int rate = -2;

    /**
     * Current chapter we are in.
     */
    int chapter = 0;

    /**
     * Creates an in-menu timeline.
     *
     * @param node the parser containing the information retrieved from the profile
     * @param menuXlet the menuXlet that contains this menu
     */
    public InMenuTimeline(XMLParser node, MenuXlet menuXlet)
    {
        super(node,menuXlet);
    }// InMenuTimeline

    /**
     * Resets chapter and rate so the first render after showing redraws the markers and the rate
     * icon.
     */
    public void show() {
        chapter = 0;
        rate = -2;
        super.show();
    }

    /**
     * Updates the chapter markers, the rate icon and the time digits from the
     * video player before rendering.
     */
    public void render() {
        if (!visible) {
            super.render();
            return;
        }

        boolean forceTime = false;

        long timelineData[];
        try {
            timelineData = menuXlet.getVideoPlayer().getTimelineData();
        } catch (Exception e) {
            super.render();
            return;
        }
        
        // timelineData holds the current time at index 0, the chapter at 1 and the playback rate
        // at 2; a rate of -1 means the timeline is inactive.
        int newRate = (int) timelineData[2];

        //If the rate is -1 then the timeline is not active so we need to hide
        //all in menu timeline icons and then hide the menu itself
        if (rate != newRate && newRate == -1) {
            //The rate is not active so set it to -1 so we can hide
            rate = newRate;

            //Hide right away
            hide();
            // hide() clears visible, so it is set again to let this render and later ones keep
            // polling the player and notice when the rate leaves -1.
            visible = true;
            super.render();
            return;
        }

        // While the rate stays -1 nothing is updated; the menu only renders in its hidden state.
        if (newRate == -1) {
            super.render();
            return;
        }
        
        //If the rate has changed in value and the old rate was -1 then we need
        //to show the hidden timeline
        if (rate != newRate && rate == -1) {
            //The rate is being activated
            show();
            // Blank digits never match a real digit, so every time icon is rebuilt on
            // reactivation.
            hh[0] = ' ';
            hh[1] = ' ';
            mm[0] = ' ';
            mm[1] = ' ';
            ss[0] = ' ';
            ss[1] = ' ';
            // Setting chapter to 0 forces the marker block below to run for the current chapter.
            chapter = 0;
        }
        
        
        int newChapter = (int) timelineData[1];
        // Chapter 0 is treated as no chapter; the markers keep their previous state.
        if (newChapter != 0 && chapter != newChapter) {
            //Update all appropriate visibility of the chapter markers
            for (int i = 0; i < getIcons().size(); i++) {
                Icon icon = (Icon) getIcons().get(i);
                
                //If the icon is a marker
                if (icon.getID().startsWith("MM_TL_Marker_") ||

                //or it's an incrementor
                        icon.getID().startsWith("MM_TL_increment_") ||

                //or it's a rate icon and it's currently visible
                        icon.getID().startsWith("MM_TL_Rate_") && icon.isVisible()) {
                    
                    // Every marker and incrementor is hidden first, so only the ones for
                    // newChapter end up visible after the second check.
                    icon.setVisible(false);
                    icon.changed = true;
                }

                //If the icon is the current marker
                if (icon.getID().equals("MM_TL_Marker_" + newChapter) ||

                //Or the icon is the current incrementor
                        icon.getID().equals("MM_TL_increment_" + newChapter) ||

                //Or the icon is the current rate icon
                        icon.getID().equals("MM_TL_Rate_" + newChapter)) {


                    //If the icon is the current rate icon, we need to update its image map
                    if (icon.getID().equals("MM_TL_Rate_" + newChapter)) {

                        // This uses the rate from the previous render, because rate is updated
                        // only further down; the rate block below corrects the image when the rate
                        // has changed.
                        if (rate == 0) {
                            //Rate is 0, show paused
                            icon.setupImageMaps("TimeLine_InMenu_MM_TL_Pause");
                        } else if (rate == 2) {
                            //Rate is 2, show forward
                            icon.setupImageMaps("TimeLine_InMenu_MM_TL_Forward");
                        } else if (rate == 3) {
                            //Rate is 3, show rewind
                            icon.setupImageMaps("TimeLine_InMenu_MM_TL_Rewind");
                        } else {
                            //Any other rate, show Play
                            try {
                                //MM_TL_Play icon may not exist
                                Icon playIcon = getIcon("MM_TL_Play");

                                // The last 4 characters of the play icon's image map key are
                                // dropped before reuse as a base name; e.g. a key of 10 characters
                                // keeps the first 6.
                                Debugging.dmsg("Play icon image map " + playIcon.getImageMap().key.substring(0,
                                        playIcon.getImageMap().key.length() - 4));


                                icon.setupImageMaps(playIcon.getImageMap().key.substring(0,
                                        playIcon.getImageMap().key.length() - 4));
                            } catch (Exception e) {
                                Debugging.dmsg("no icon TimeLine_InMenu_MM_Play: " + e);
                            }
                        }
                    }


                    //Turn the icon back on this chapter needs it
                    icon.setVisible(true);
                    icon.changed = true;
                }
                
                //If the playlist is not resumable the hide the rate icon
                if (!menuXlet.getVideoPlayer().getCurrentPlaylist().isResumable() && icon.getID().equals("MM_TL_Rate_" + newChapter)) {
                    // Runs after the icon was turned on above, so a non-resumable playlist always
                    // ends with the rate icon hidden.
                    icon.setVisible(false);
                    icon.changed = true;
                }
            }
            chapter = newChapter;
            // A chapter change redraws all six time digits even when their values are unchanged.
            forceTime = true;
            
            // Every menu is reflected because visibility of several icons changed at once.
            menuXlet.getLayoutManager().reflectAllMenus();
        }

        // A paused rate is reapplied on every render while the playlist is resumable, even if it
        // did not change.
        if (newRate != rate || (newRate == 0 && menuXlet.getVideoPlayer().getCurrentPlaylist().isResumable())) {
            try {
                
                rate = newRate;
                Icon icon = getIcon("MM_TL_Rate");
                
                //If the icon isn't available we can get the current icon's id using the chapter
                if (icon == null) {
                    // Falls back to the chapter-specific rate icon; if neither exists the outer
                    // catch only logs it.
                    icon = getIcon("MM_TL_Rate_" + chapter);
                }
                
                if (rate == 0) {
                    //Rate is 0, show paused
                    icon.setupImageMaps("TimeLine_InMenu_MM_TL_Pause");
                } else if (rate == 2) {
                    //Rate is 2, show forward
                    icon.setupImageMaps("TimeLine_InMenu_MM_TL_Forward");
                } else if (rate == 3) {
                    //Rate is 3, show rewind
                    icon.setupImageMaps("TimeLine_InMenu_MM_TL_Rewind");
                } else {
                    //Any other rate, show Play 
                    try {
                        //MM_TL_Play icon may not exist
                        Icon playIcon = getIcon("MM_TL_Play");

                        Debugging.dmsg("Play icon image map " + playIcon.getImageMap().key.substring(0,
                                playIcon.getImageMap().key.length() - 4));


                        icon.setupImageMaps(playIcon.getImageMap().key.substring(0,
                                playIcon.getImageMap().key.length() - 4));
                    } catch (Exception e) {
                        Debugging.dmsg("no icon TimeLine_InMenu_MM_TL_Play: " + e);
                    }
                }

                icon.changed = true;
            } catch (Exception ex) {
                Debugging.dmsg("no icon rate in InMenuTimeline: " + ex);
            }
        }//if rate has changed

        // convertToHHMMSS is split on ":" into hours, minutes and seconds, each read as two
        // characters, e.g. "01:05:09" gives '0','1' / '0','5' / '0','9'.
        String[] digits = FileUtils.tokenizeString(FileUtils.convertToHHMMSS(timelineData[0]), ":");
        char[] newHH = (digits[0]).toCharArray();
        char[] newMM = (digits[1]).toCharArray();
        char[] newSS = (digits[2]).toCharArray();
        Icon icon;

        // Cycle through the digits for hh and determine how and if the
        // corresponding icons need to be changed.
        if (newHH[0] != hh[0] || forceTime) {
            hh[0] = newHH[0];
            icon = getIcon("h2");
            try {
                // Two image naming schemes are tried; if the first image or its width template is
                // missing, the second scheme is used. A failure there is not caught.
                icon.setupImageMaps("TimeLine_InMenu_MM_TL_" + hh[0]);
                // The digit icon takes its width from the template icon for that digit, so narrow
                // digits such as '1' keep their own width.
                icon.setW(getIcon("MM_TL_" + hh[0]).
                        getW());
            } catch (Exception Ex) {
                Debugging.dmsg("no such image h0 type 2: " + Ex);

                icon.setupImageMaps("Timeline_inMenu_MM_" + hh[0]);
                icon.setW(getIcon("MM_" + hh[0]).getW());
            }

            icon.changed = true;
        }

        if (newHH[1] != hh[1] || forceTime) {
            hh[1] = newHH[1];
            icon = getIcon("h1");
            try {
                icon.setupImageMaps("TimeLine_InMenu_MM_TL_" + hh[1]);
                icon.setW(getIcon("MM_TL_" + hh[1]).
                        getW());
            } catch (Exception Ex) {
                Debugging.dmsg("no such image h1 type 2: " + Ex);

                icon.setupImageMaps("Timeline_inMenu_MM_" + hh[1]);
                icon.setW(getIcon("MM_" + hh[1]).
                        getW());
            }

            icon.changed = true;
        }
        // Cycle through the digits for mm and determine how and if corresponding
        //icons need to be changed.
        if (newMM[0] != mm[0] || forceTime) {
            mm[0] = newMM[0];
            icon = getIcon("m2");
            try {
                icon.setupImageMaps("TimeLine_InMenu_MM_TL_" + mm[0]);
                icon.setW(getIcon("MM_TL_" + mm[0]).getW());
            } catch (Exception Ex) {
                Debugging.dmsg("no such image m1 type 2: " + Ex);

                icon.setupImageMaps("Timeline_inMenu_MM_" + mm[0]);
                icon.setW(getIcon("MM_" + mm[0]).getW());
            }

            icon.changed = true;
        }

        if (newMM[1] != mm[1] || forceTime) {
            mm[1] = newMM[1];
            icon = getIcon("m1");
            try {
                icon.setupImageMaps("TimeLine_InMenu_MM_TL_" + mm[1]);
                icon.setW(getIcon("MM_TL_" + mm[1]).
                        getW());
            } catch (Exception Ex) {
                Debugging.dmsg("no such image m1 type 2: " + Ex);

                icon.setupImageMaps("Timeline_inMenu_MM_" + mm[1]);
                icon.setW(getIcon("MM_" + mm[1]).
                        getW());
            }

            icon.changed = true;
        }
        // Cycle through the digits for ss and determine how and if corresponding
        //icons need to be changed.
        if (newSS[0] != ss[0] || forceTime) {
            ss[0] = newSS[0];
            icon = getIcon("s2");
            try {
                icon.setupImageMaps("TimeLine_InMenu_MM_TL_" + ss[0]);
                icon.setW(getIcon("MM_TL_" + ss[0]).
                        getW());
            } catch (Exception Ex) {
                Debugging.dmsg("no such image s0 type 2: " + Ex);

                icon.setupImageMaps("Timeline_inMenu_MM_" + ss[0]);
                icon.setW(getIcon("MM_" + ss[0]).
                        getW());
            }

            icon.changed = true;
        }

        if (newSS[1] != ss[1] || forceTime) {
            ss[1] = newSS[1];
            icon = getIcon("s1");
            try {
                icon.setupImageMaps("TimeLine_InMenu_MM_TL_" + ss[1]);
                icon.setW(getIcon("MM_TL_" + ss[1]).
                        getW());
            } catch (Exception Ex) {
                Debugging.dmsg("no such image s1 type 2: " + Ex);

                icon.setupImageMaps("Timeline_inMenu_MM_" + ss[1]);
                icon.setW(getIcon("MM_" + ss[1]).
                        getW());
            }

            icon.changed = true;
        }

        super.render();
    }// render
}// Class InMenuTimeline
