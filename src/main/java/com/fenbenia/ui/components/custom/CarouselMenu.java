/*
 * Lays out a horizontal carousel of menu buttons and their extra icons whenever the selection
 * changes. updateSelect clears every button's selection, moves the chosen button to the
 * carouselStart x position, then follows each button's "right" navigation command to place the
 * rest one after another with a fixed gap. Buttons whose right edge would reach carouselEnd go to
 * page 2 and are hidden. It then marks the new selection and runs its selected action unless the
 * call is a preview. Key events record a direction and are forwarded to the current button.
 */
package com.fenbenia.ui.components.custom;

import java.awt.event.KeyEvent;

import com.fenbenia.MenuXlet;
import com.fenbenia.ui.components.Button;
import com.fenbenia.ui.components.Menu;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.XMLParser;

public class CarouselMenu extends Menu
{
    protected int carouselStart;
    protected int carouselEnd;
    private String direction = "null";
    
    /**
     * Reads carouselStart and carouselEnd from the node's attributes. A missing attribute leaves
     * the field at 0, and a non-numeric value makes Integer.parseInt throw NumberFormatException
     * out of the constructor.
     */
    public CarouselMenu(XMLParser node, MenuXlet menuXlet)
    {
        super(node, menuXlet);
        String csValue = node.attributes.find("carouselStart");
        if (csValue != null)
            carouselStart = Integer.parseInt(csValue);
        String ceValue = node.attributes.find("carouselEnd");
        if (ceValue != null)
            carouselEnd = Integer.parseInt(ceValue);
    }
    
    public void updateSelect(String id, boolean isPreview)
    {
        Button btn;
        // Read before the loop below clears every selection.
        boolean wasSelected = currSelect != null && currSelect.isSelected();
        
        //clear the selection from all buttons
        for(int i = 0; i < getButtons().size(); i++)
        {
            btn = (Button)getButtons().get(i);
            hideExtras();
            btn.setSelected(false);
            btn.setActivated(false);            
            showExtras();
        }
        
        //move the selected button to new carouselStart position
        btn = getButton(id);
        // The old x is kept so the button's extra icons can be shifted by the same distance. For
        // example, bx = 300 and carouselStart = 100 moves each extra 200 pixels to the left.
        int bx = btn.getX();
        // Horizontal gap, in pixels, left between one button's right edge and the next button's
        // left edge.
        final int space = 60;
        btn.setAllPosition(carouselStart, btn.getY());
        btn.setPage(1);
        String[] extras = btn.getAllExtras();
        for(int ii=0; ii < extras.length; ii++)
        {
            if(bx > carouselStart)
                getIcon(extras[ii]).setAllPosition(getIcon(extras[ii]).getX() - (bx - carouselStart), getIcon(extras[ii]).getY());
            if(bx < carouselStart)
                getIcon(extras[ii]).setAllPosition(getIcon(extras[ii]).getX() + (carouselStart - bx), getIcon(extras[ii]).getY());
            getIcon(extras[ii]).setPage(1);
            showExtras(btn);
        }

       //reset all other buttons position
        Button nBtn = btn;
        //this loop runs once for every button other than the initial one,
        //since that was handled explicitly first
        for(int i= 1; i < getButtons().size(); i++)
        {
            // Finds the neighbour named by the previous button's right command and places it after
            // that button. For example, a previous button at x = 100 with width 200 puts this one
            // at 100 + 200 + 60 = 360. After size - 1 steps each button has been reached once only
            // if the right links form one cycle through all buttons.
            Button btn1 = getButton(getNextButton(nBtn,"right"));
            int b1x = btn1.getX();
            Debugging.dmsg("btn1 == "+ btn1.getID());
            Debugging.dmsg("btn1 old X== "+ btn1.getX());
            btn1.setAllPosition((nBtn.getX() + nBtn.getW() + space), btn1.getY());
            Debugging.dmsg("new X == "+ (nBtn.getX() + nBtn.getW() + space));
            int nb1x = btn1.getX();
            // A button stays on page 1 and visible only if its whole width ends before
            // carouselEnd. Otherwise it moves to page 2 and is hidden, and its extras follow the
            // same page and visibility.
            if(btn1.getX() + btn1.getW() < carouselEnd)
            {
                btn1.setPage(1);
                btn1.setVisible(true);
            }
            else
            {
                btn1.setPage(2);
                btn1.setVisible(false);
            }            
            String[] extras1 = btn1.getAllExtras();
            for(int ii=0; ii < extras1.length; ii++)
            {
                // The extras move by the button's change in x, b1x to nb1x, so they keep their
                // place relative to the button.
                if(b1x > nb1x)
                    getIcon(extras1[ii]).setAllPosition(getIcon(extras1[ii]).getX() - (b1x - nb1x), getIcon(extras1[ii]).getY());
                if(b1x < nb1x)
                    getIcon(extras1[ii]).setAllPosition(getIcon(extras1[ii]).getX() + (nb1x - b1x), getIcon(extras1[ii]).getY());
                getIcon(extras1[ii]).setPage(btn1.getPage());
                if(btn1.isVisible())
                    showExtras(btn1);
                else hideExtras(btn1);
            }
            if(btn1.isIndicated() && btn1.isVisible())
                btn1.setIndicated(true);
            Debugging.dmsg("nBtn_a == "+ nBtn.getID());
            nBtn = btn1;
            Debugging.dmsg("nBtn_b == "+ nBtn.getID());
        }

        boolean runAction = false;
        
        // The action runs when the selection moves to a different button, or when the same button
        // is chosen again after it had lost its selected state.
        if ((btn != currSelect) || 
            ((btn == currSelect) && !wasSelected))
        {
            runAction = true;
        }
            
        currSelect = btn;
        currSelect.setVisible(true); //make sure button is visible if we're setting it to the currSelect
        hideExtras();  //hide the extras for previous button
        currSelect.setActivated(false); //in case leaving the previous button during activation sequence
        currSelect.setSelected(true);
        showExtras(); //show new button's extras 
        if(currSelect.isIndicated())
            currSelect.setIndicated(true);
        selected = true;

        //run selectedAction for the newly selected component
        if(runAction && !isPreview)
        {
            // A preview call updates the layout and the selection highlight but does not fire the
            // button's action.
            currSelect.runSelectedAction();
        }
    
    }
    
    /**
     * Ignores keys until the menu is selected and has a current button. Left and right arrows are
     * recorded in direction, any other key resets it to "null", and every key is then passed on to
     * the current button.
     */
    public void userEventReceived(int key)
    {
        if (!selected || currSelect == null)
            return;

        switch (key)
        {
            case (KeyEvent.VK_LEFT):
                direction = "left";
                break;
            case (KeyEvent.VK_RIGHT):
                direction = "right";
                break;
            default: direction  = "null";
        } 
        
        
        currSelect.userEventReceived(key);
        Debugging.dmsg("uER direction == "+ direction);
        
    }
    
    /**
     * Parses the button's right or left navigation string as ';'-separated commands, each split on
     * ','. It returns the second token of the first command that starts with "updateSelect". For
     * example, "updateSelect,B2;other,X" gives "B2". It returns null when no such command exists.
     */
    private String getNextButton(Button btn, String direction)
    {
        String btnDir = null;
        if(direction.equalsIgnoreCase("right"))
            btnDir = btn.getRight();
        else btnDir = btn.getLeft();
        String[] btnCmds = FileUtils.tokenizeString(btnDir, ";");
        for (int i=0;(i<btnCmds.length);i++)
        {
            String[] btnCmd = FileUtils.tokenizeString(btnCmds[i], ",");
            if (btnCmd[0].startsWith("updateSelect"))
            {
                return btnCmd[1];
            }
        }
        return null;
    }
}
