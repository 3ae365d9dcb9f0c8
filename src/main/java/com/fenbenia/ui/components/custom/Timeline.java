package com.fenbenia.ui.components.custom;

import com.fenbenia.MenuXlet;
import com.fenbenia.ui.components.Icon;
import com.fenbenia.ui.components.Menu;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.XMLParser;

public class Timeline extends Menu
{
   // hh, mm, and ss represent the current hour, minute, and second tree values.
   // Each element holds the character of one digit.
   char[] hh = { ' ', ' ' };

   char[] mm = { ' ', ' ' };

   char[] ss = { ' ', ' ' };

   // Current rate of playback.
   int rate = 0;

   // Creates a timeline.
   public Timeline( XMLParser node, MenuXlet menuXlet )
   {
      super( node, menuXlet );
   }// Timeline

   public void render()
   {
      boolean forceRate = false;

      long timelineData[];
      try
      {
         timelineData = menuXlet.getVideoPlayer().getTimelineData();
      }
      catch (Exception e)
      {
         super.render();
         return;
      }
      // Index 0 is the current time, 1 the page to show and 2 the playback rate, where -1 means
      // inactive.
      int newRate = (int)timelineData[2];

      if (rate != newRate && newRate == -1)
      {
         // A shown timeline keeps the -1 rate, so that it is shown again, with all its digits,
         // once the rate leaves -1. A hidden one keeps its rate and stays hidden.
         if (visible)
            rate = newRate;
         hide();
         super.render();
         return;
      }

      if (rate != newRate && rate == -1)
      {
         show();
         hh[0] = ' ';
         hh[1] = ' ';
         mm[0] = ' ';
         mm[1] = ' ';
         ss[0] = ' ';
         ss[1] = ' ';
         // Resetting the page makes the page block below mark the icons of the current page as
         // changed.
         currPage = 0;
      }

      int newPage = (int)timelineData[1];
      // Page 0 is treated as no page, so the current page stays as it is.
      if (newPage != 0 && currPage != newPage)
      {
         for (int i = 0; i < getIcons().size(); i++)
         {
            Icon icon = (Icon)getIcons().get(i);
            // Only icons on the old or new page are marked so both are repainted; page 0 icons
            // belong to no page and are left alone.
            if (icon.getPage() != 0 && (icon.getPage() == currPage || icon.getPage() == newPage))
            {
               icon.changed = true;
            }
         }// for
         currPage = newPage;
         // The rate icon name depends on the page, so it must be set up again on a page change.
         forceRate = true;
      }// if

      String[] digits = FileUtils.tokenizeString( FileUtils.convertToHHMMSS( timelineData[0] ), ":" );
      char[] newHH = digits[0].toCharArray();
      char[] newMM = digits[1].toCharArray();
      char[] newSS = digits[2].toCharArray();
      Icon icon;

      // Cycle through the digits for hh and determine how and if the
      // corresponding icons need to be changed.
      if (newHH[0] != hh[0])
      {
         hh[0] = newHH[0];
         icon = getIcon( "h2" );
         // Digit images are named "0" plus the digit, e.g. digit 7 uses image map "07".
         icon.setupImageMaps( "0" + hh[0] );
         icon.changed = true;
      }// if

      if (newHH[1] != hh[1])
      {
         hh[1] = newHH[1];
         icon = getIcon( "h1" );
         icon.setupImageMaps( "0" + hh[1] );
         icon.changed = true;
      }// if

      // Cycle through the digits for mm and determine how and if corresponding
      //icons need to be changed.
      if (newMM[0] != mm[0])
      {
         mm[0] = newMM[0];
         icon = getIcon( "m2" );
         icon.setupImageMaps( "0" + mm[0] );
         icon.changed = true;
      }// if

      if (newMM[1] != mm[1])
      {
         mm[1] = newMM[1];
         icon = getIcon( "m1" );
         icon.setupImageMaps( "0" + mm[1] );
         icon.changed = true;
      }// if

      // Cycle through the digits for ss and determine how and if corresponding
      //icons need to be changed.
      if (newSS[0] != ss[0])
      {
         ss[0] = newSS[0];
         icon = getIcon( "s2" );
         icon.setupImageMaps( "0" + ss[0] );
         icon.changed = true;
      }// if

      if (newSS[1] != ss[1])
      {
         ss[1] = newSS[1];
         icon = getIcon( "s1" );
         icon.setupImageMaps( "0" + ss[1] );
         icon.changed = true;
      }// if

      if (newRate != rate || forceRate)
      {
         rate = newRate;
         // Rate icons are named per page, e.g. page 3 uses "rate_03".
         icon = getIcon( "rate_0" + currPage );
         if (rate == 0)
         {
            icon.setupImageMaps( "ps" );
         }// if
         else if (rate == 2)
         {
            icon.setupImageMaps( "ff" );
         }// if
         else if (rate == 3)
         {
            icon.setupImageMaps( "rr" );
         }// if
         else
         {
            icon.setupImageMaps( "pl" );
         }
         icon.changed = true;
      }// if

      super.render();
   }// render
}// Class Timeline
