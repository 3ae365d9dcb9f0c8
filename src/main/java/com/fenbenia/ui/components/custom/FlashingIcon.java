/*
 * An icon with two image states: a normal image whose key ends in "_N.png" and a selected image
 * whose key ends in "_S.png". Dimension and position arrays hold normal values at index 0 and
 * selected values at index 1. becomeNormal and becomeFlash switch the current image map, position
 * and size between them, and the constructor starts the icon in the normal state.
 */
package com.fenbenia.ui.components.custom;

import com.fenbenia.MenuXlet;
import com.fenbenia.ui.components.Icon;
import com.fenbenia.util.XMLParser;

public class FlashingIcon extends Icon
{
    protected static final String NOR = "_N.png";    
    protected static final String SEL = "_S.png";
    
    public FlashingIcon(XMLParser node, MenuXlet menuXlet)
    {
        super(node, menuXlet);
        becomeNormal();
    }
    
    /**
     * Makes sure arrW and arrH have two entries. With no entries, both are read from the normal
     * and selected image dimensions, because case 0 falls through into case 1. With one entry,
     * that entry is kept and only the selected size is read.
     */
    protected void setupDimensions()
    {
        if(arrW == null || arrW.length != 2)
        {
            int[] oldArrW = (arrW == null) ? null : (int[]) arrW.clone();
            int oldLengthW = (arrW == null) ? 0 : arrW.length; 
            arrW = new int[2];
            for(int i = 0; oldLengthW < 2 && i < oldLengthW; i++)
                arrW[i] = oldArrW[i];
            switch(oldLengthW)
            {
                case 0:
                    arrW[0] = menuXlet.getResourceManager().getImageDim(key + NOR)[0];
                    width = arrW[0];
                case 1:
                    arrW[1] = menuXlet.getResourceManager().getImageDim(key + SEL)[0];
            }
        }
        if(arrH == null || arrH.length != 2)
        {
            int[] oldArrH = (arrH == null) ? null : (int[]) arrH.clone();
            int oldLengthH = (arrH == null) ? 0 : arrH.length; 
            arrH = new int[2];
            for(int i = 0; oldLengthH < 2 && i < oldLengthH; i++)
                arrH[i] = oldArrH[i];
            switch(oldLengthH)
            {
                case 0:
                    arrH[0] = menuXlet.getResourceManager().getImageDim(key + NOR)[1];
                    height = arrH[0];
                case 1:
                    arrH[1] = menuXlet.getResourceManager().getImageDim(key + SEL)[1];
            }
        }
    }
    
    /**
     * Uses index 1 of the x and y arrays when present, otherwise index 0, so an icon given a
     * single position keeps it in both states.
     */
    public void becomeFlash()
    {
        changed = true;
        current = menuXlet.getResourceManager().getImageMap(key+SEL);
        if(arrX.length > 1)
            x = arrX[1];
        else x = arrX[0];

        if(arrY.length > 1)
            y = arrY[1];
        else y = arrY[0];

        width = arrW[1];
        height = arrH[1];
    }
    
    public void becomeNormal()
    {
        changed = true;
        current = menuXlet.getResourceManager().getImageMap(key+NOR);
        x = arrX[0];
        y = arrY[0];
        width = arrW[0];
        height = arrH[0];
    }
}
