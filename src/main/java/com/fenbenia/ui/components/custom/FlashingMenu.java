package com.fenbenia.ui.components.custom;

import com.fenbenia.MenuXlet;
import com.fenbenia.ui.components.Button;
import com.fenbenia.ui.components.Menu;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.XMLParser;

import java.util.Timer;
import java.util.TimerTask;

import org.havi.ui.event.HRcEvent;

/**
 * A FlashingMenu is a custom Menu that will "flash" certain icons when some
 * navigation keys are pressed.
 */
public class FlashingMenu extends Menu {
    /**
     * Contains the ID of the icon that will flash if the UP key is pressed during
     * a user event.
     */
    protected String flashUp;

    /**
     * Contains the ID of the icon that will flash if the DOWN key is pressed during
     * a user event.
     */
    protected String flashDown;

    /**
     * Contains the ID of the icon that will flash if the LEFT key is pressed during
     * a user event.
     */
    protected String flashLeft;

    /**
     * Contains the ID of the icon that will flash if the RIGHT key is pressed during
     * a user event.
     */
    protected String flashRight;

    /**
     * Contains the ID of the icon that will flash if the ENTER key is pressed during
     * a user event.
     */
    protected String flashEnter;

    /**
     * Represents the ID of the icon that is currently flashing and thus will
     * no longer react to key events until it has stopped flashing.
     */
    protected String flashIcon;

    /**
     * The timer that will be started as soon as the Menu begins flashing an
     * icon as a result from a user event.
     */
    protected Timer ffTimer;

    /**
     * Keeps track of what event was sent so we can make sure it gets processed
     * after flashing.
     */
    protected int key;

    /**
     * Creates a flashing menu.
     *
     * @param node the XMLParser containing the Menu attributes
     * @param menuXlet the menuXlet that this menu is associated with
     */
    public FlashingMenu(XMLParser node, MenuXlet menuXlet)
    {
        super(node,menuXlet);

        flashUp = node.attributes.find("flashUp");
        flashDown = node.attributes.find("flashDown");
        flashLeft = node.attributes.find("flashLeft");
        flashRight = node.attributes.find("flashRight");
        flashEnter = node.attributes.find("flashEnter");
    }// FlashingMenu

    /**
     * Receives and handles a user event from the LayoutManager.
     *
     * @param key the event key code that is being sent from the LayoutManager
     */
    public void userEventReceived(int key)
    {
        // The menu will ignore any user events received if it is already flashing
        // an icon.
        if (flashIcon != null) return;

        // The key is stored so FinishFlashTask can forward the same event to the selection once
        // the flash ends.
        this.key = key;

        // With nothing selected there is no expression to flash for and no selection to pass the
        // key to.
        if (currSelect == null) return;

        // Stays null for keys other than the five arrows and ENTER, so such keys never flash and
        // are passed straight to the selection.
        String expression = null;
        switch (key)
        {
            case HRcEvent.VK_ENTER:
                flashIcon = flashEnter;
                expression = currSelect.getEnter();
                break;
            case HRcEvent.VK_LEFT:
                flashIcon = flashLeft;
                expression = currSelect.getLeft();
                break;
            case HRcEvent.VK_UP:
                flashIcon = flashUp;
                expression = currSelect.getUp();
                break;
            case HRcEvent.VK_RIGHT:
                flashIcon = flashRight;
                expression = currSelect.getRight();
                break;
            case HRcEvent.VK_DOWN:
                flashIcon = flashDown;
                expression = currSelect.getDown();
                break;
        }// switch

        // A selection change only flashes when the new selection is on another
        // page; any other expression always flashes.
        boolean doFlash = false;
        if (expression != null)
        {
            // Expressions are comma separated; the first token names the action, e.g.
            // "updateSelect,B2" gives ["updateSelect", "B2"].
            String[] expressionTokens = FileUtils.tokenizeString(expression, ",");
            if (expressionTokens[0].equalsIgnoreCase("updateSelect"))
            {
                // updateSelect [ID]
                if (expressionTokens.length == 2)
                {
                    // Page 0 marks a button that belongs to no page, so selecting it never
                    // flashes.
                    Button newSelect = getButton(expressionTokens[1]);
                    // The new selection has a page and it is not the current one.
                    if (newSelect.getPage() != 0 && currPage != newSelect.getPage())
                        doFlash = true;
                }// if
            }// if
            else
                doFlash = true;
        }// if

        // A flash needs both an icon configured for this key and an expression that qualifies;
        // otherwise the event is handled at once.
        if (flashIcon != null && doFlash)
        {
            // One ID names a FlashingIcon that flashes itself; two IDs, e.g. "onIcon,offIcon",
            // flash by showing the first and hiding the second. Any other count changes nothing
            // but still delays the event.
            String[] iconTokens = FileUtils.tokenizeString(flashIcon, ",");
            switch (iconTokens.length)
            {
                case 1:
                    ((FlashingIcon) getIcon(flashIcon)).becomeFlash();
                    break;
                case 2:
                    getIcon(iconTokens[0]).setVisible(true);
                    getIcon(iconTokens[1]).setVisible(false);
                    break;
            }// switch

            // End the flash after 200 milliseconds
            if (ffTimer != null) ffTimer.cancel();
            // A cancelled Timer cannot schedule again, so a fresh one is made for each flash.
            ffTimer = new Timer();
            ffTimer.schedule(new FinishFlashTask(this), 200);
        }// if
        else
        {
            if (selected && currSelect != null)
                currSelect.userEventReceived(key);
            // Cleared here as well, because the switch may have set flashIcon even though no flash
            // was started.
            flashIcon = null;
        }// else
    }// userEventReceived

    /**
     * The TimerTask handler that handles the end of a flash interval for a 
     * FlashingIcon.
     */
    static class FinishFlashTask extends TimerTask 
    {
        private final FlashingMenu flashMenu;

        FinishFlashTask(FlashingMenu menu)
        {
            flashMenu = menu;
        }// Constructor

        public void run() 
        {
            // sync with the layout manager
            synchronized(flashMenu.menuXlet.getLayoutManager().keyPressMonitor) 
            {
                // Undoes exactly what userEventReceived did for the same token count, restoring
                // the icons' normal state.
                String[] iconTokens = FileUtils.tokenizeString(flashMenu.flashIcon, ",");
                switch (iconTokens.length)
                {
                    case 1:
                        ((FlashingIcon) flashMenu.getIcon(flashMenu.flashIcon)).becomeNormal();
                        break;
                    case 2:
                        flashMenu.getIcon(iconTokens[0]).setVisible(false);
                        flashMenu.getIcon(iconTokens[1]).setVisible(true);
                        break;
                }// switch

                // The stored key is delivered only after the flash, so the visible response
                // follows the flash rather than preceding it.
                if (flashMenu.selected)
                {
                    if (flashMenu.currSelect != null)
                        flashMenu.currSelect.userEventReceived(flashMenu.key);
                }// if

                // The timer has done its one task; it is cancelled inside the lock, before a new
                // flash can make the next one, so that its thread ends.
                flashMenu.ffTimer.cancel();

                // Cleared last, inside the lock, so new key events stay ignored until the deferred
                // event has been handled.
                flashMenu.flashIcon = null;
            }// synchronized
        }// run
    }// FinishFlashTask
}// Class FlashingMenu
