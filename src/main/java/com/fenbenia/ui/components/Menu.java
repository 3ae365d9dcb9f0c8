package com.fenbenia.ui.components;

import com.fenbenia.MenuXlet;
import com.fenbenia.animation.DrawingEngine;
import com.fenbenia.util.Debugging;
import com.fenbenia.util.XMLParser;

import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A screen of icons and buttons built from one menu element. Every menu is rendered every frame;
 * it draws only while visible, and it passes keys to its selected button while it is on top of
 * the menu stack.
 *
 * Attributes: id, link (audio, subtitle, scenes, commentary or episode), defaultSelect (a button
 * id), and class, which chooses a custom subclass. Children: icon and button elements, which may
 * also name a class. A class name without a dot is looked up in
 * com.fenbenia.ui.components.custom.
 */
public class Menu
{

    private static final String CUSTOM_PACKAGE = "com.fenbenia.ui.components.custom.";

    protected MenuXlet menuXlet;
    protected Button currSelect = null;
    // the menu has a live selection and takes keys
    protected boolean selected = false;
    protected boolean visible = false;
    /**
     * Pages start at 1. Page 0 items are shown on every page.
     */
    protected int currPage = 1;

    private String id;
    private String link;
    private String defaultSelect;
    /**
     * Each object sits in either icons or buttons, and also in items.
     */
    private ArrayList icons = new ArrayList();
    private ArrayList buttons = new ArrayList();
    // icons and buttons together in document order, which is the drawing order
    private ArrayList items = new ArrayList();

    /**
     * Builds every icon and button before it returns, and calls no overridable method, since the
     * subclass is not set up yet.
     */
    public Menu(XMLParser node, MenuXlet menuXlet)
    {
        this.menuXlet = menuXlet;
        id = node.attributes.find("id");
        link = node.attributes.find("link");
        if (link == null)
        {
            link = "";
        }
        defaultSelect = node.attributes.find("defaultSelect");

        for (int i = 0; i < node.size(); i++)
        {
            XMLParser child = node.getElement(i);
            // Tags match ignoring case; other children are skipped.
            if (child.getTag().equalsIgnoreCase("icon"))
            {
                // Null when there is no class attribute or the class cannot be made; a plain Icon
                // is built instead.
                Icon icon = (Icon) createCustom(child, menuXlet, Icon.class);
                if (icon == null)
                {
                    icon = new Icon(child, menuXlet);
                }
                icons.add(icon);
                items.add(icon);
            }
            else if (child.getTag().equalsIgnoreCase("button"))
            {
                Button button = (Button) createCustom(child, menuXlet, Button.class);
                if (button == null)
                {
                    button = new Button(child, menuXlet);
                }
                buttons.add(button);
                items.add(button);
            }
        }
    }

    /**
     * Creates the menu, as the subclass its class attribute names if there is one. Never returns
     * null: if the subclass cannot be made, a plain Menu is made instead.
     */
    public static Menu createInstance(XMLParser node, MenuXlet menuXlet)
    {
        // The cast holds because createCustom checks that the class is a Menu.
        Menu menu = (Menu) createCustom(node, menuXlet, Menu.class);
        return (menu != null) ? menu : new Menu(node, menuXlet);
    }

    /**
     * Makes the subclass of base named by the node's class attribute through its (XMLParser,
     * MenuXlet) constructor. Returns null when there is no class attribute or it fails.
     */
    private static Object createCustom(XMLParser node, MenuXlet menuXlet, Class base)
    {
        String name = node.attributes.find("class");
        if (name == null)
        {
            return null;
        }
        // Example: "Foo" becomes com.fenbenia.ui.components.custom.Foo, while "a.Foo" is used as
        // it is.
        if (name.indexOf('.') < 0)
        {
            name = CUSTOM_PACKAGE + name;
        }
        try
        {
            Class cl = Class.forName(name);
            if (base.isAssignableFrom(cl))
            {
                // getConstructor finds only a public constructor with exactly these parameter
                // types.
                return cl.getConstructor(new Class[] { XMLParser.class, MenuXlet.class }).newInstance(new Object[] { node, menuXlet });
            }
            Debugging.dmsg("Menu: " + name + " is not a " + base.getName());
        }
        catch (Throwable e)
        {
            // Throwable also catches errors from loading the class and from its constructor, so a
            // bad class name falls back to the plain type.
            Debugging.dmsg("Menu: could not create " + name + ": " + e);
        }
        return null;
    }

    public String getID()
    {
        return id;
    }

    /**
     * The link attribute, or "" when there is none.
     */
    public String getLinkProperty()
    {
        return link;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * The id set last, else the defaultSelect attribute, else the first button's id.
     */
    public String getDefaultSelect()
    {
        // Null when there is neither a defaultSelect nor any button.
        if (defaultSelect == null && !buttons.isEmpty())
        {
            return ((Button) buttons.get(0)).getID();
        }
        return defaultSelect;
    }

    public void setDefaultSelect(String id)
    {
        defaultSelect = id;
    }

    public void updateSelect(String id)
    {
        updateSelect(id, false);
    }

    /**
     * Selects the button, turning to its page if it has one. Its onSelect action runs when the
     * selection changes, or when the same button is selected again after being deselected, unless
     * this is a preview. An unknown id changes nothing. Also used on hidden menus.
     */
    public void updateSelect(String id, boolean isPreview)
    {
        Button btn = getButton(id);
        if (btn == null)
        {
            Debugging.dmsg("Menu " + this.id + ": no button " + id);
            return;
        }
        // Worked out before the selection changes. Example: after becomeNone the same button is no
        // longer selected, so selecting it again runs onSelect.
        boolean runAction = (btn != currSelect) || !btn.isSelected();

        if (currSelect != null && currSelect != btn)
        {
            // Only the old button's selected extras are hidden; its plain extras stay as they are.
            currSelect.setSelected(false);
            currSelect.setActivated(false);
            setIconsVisible(currSelect.getSelectedExtras(), false);
        }
        currSelect = btn;
        if (btn.getPage() != 0 && btn.getPage() != currPage)
        {
            setCurrPage(btn.getPage());
        }
        // Clears an activated look left by becomeActivated.
        btn.setActivated(false);
        btn.setSelected(true);
        setIconsVisible(btn.getSelectedExtras(), true);
        // Set on hidden menus too, so a later show() shows the selection's extras.
        selected = true;

        if (runAction && !isPreview)
        {
            btn.runSelectedAction();
        }
    }

    /**
     * Keys are ignored until something is selected.
     */
    public void userEventReceived(int key)
    {
        // currSelect stays null until a button has been selected.
        if (!selected || currSelect == null)
        {
            return;
        }
        currSelect.userEventReceived(key);
    }

    public Button getCurrSelect()
    {
        return currSelect;
    }

    /**
     * Used when another menu is pushed on top; the menu stays selected.
     */
    public void becomeActivated()
    {
        if (currSelect != null)
        {
            // The menu's selected flag stays true.
            currSelect.setActivated(true);
        }
    }

    public void becomeSelected()
    {
        if (currSelect != null)
        {
            currSelect.setActivated(false);
            currSelect.setSelected(true);
            // Shows the plain extras as well, not only the selected ones.
            showExtras(currSelect);
        }
        // Set even with no selection; userEventReceived still ignores keys in that case.
        selected = true;
    }

    /**
     * Clears the selection's look but keeps currSelect.
     */
    public void becomeNone()
    {
        if (currSelect != null)
        {
            currSelect.setSelected(false);
            currSelect.setActivated(false);
            // Plain extras stay visible.
            setIconsVisible(currSelect.getSelectedExtras(), false);
        }
        selected = false;
    }

    /**
     * Restores every item's visibility and place from the layout, then shows the extras of the
     * selection and of the indicated buttons. The selection itself is not changed.
     */
    public void show()
    {
        visible = true;
        // The reset must come first: resetVisibility would hide extras again whose layout says
        // visible="false".
        for (int i = 0; i < items.size(); i++)
        {
            ((Icon) items.get(i)).resetVisibility();
        }
        if (selected)
        {
            // currSelect may be null; showExtras ignores null.
            showExtras(currSelect);
        }
        for (int i = 0; i < buttons.size(); i++)
        {
            Button b = (Button) buttons.get(i);
            if (b.isIndicated())
            {
                showExtras(b);
            }
        }
    }

    /**
     * Hides every item as well as the menu, so items stay hidden if visible is set again.
     */
    public void hide()
    {
        // setVisible marks each item changed, so the next render clears its area.
        for (int i = 0; i < items.size(); i++)
        {
            ((Icon) items.get(i)).setVisible(false);
        }
        visible = false;
        // A hidden menu takes no keys.
        selected = false;
    }

    /**
     * Draws every shown item into the DrawingEngine buffer, changed or not, so a dirty rectangle
     * never leaves a hole; changed items add their area to the dirty rectangle.
     */
    public void render()
    {
        DrawingEngine de = menuXlet.getDrawingEngine();
        // getGraphics gives a new context, which is disposed after the loop.
        Graphics2D g = (Graphics2D) de.getBuffer().getGraphics();
        for (int i = 0; i < items.size(); i++)
        {
            Icon item = (Icon) items.get(i);
            // Items that are not shown still get paint, so they clear their old area once and then
            // drop it.
            item.paint(g, de, visible && (item.getPage() == 0 || item.getPage() == currPage));
        }
        g.dispose();
    }

    /**
     * Page 0 items are on every page, so only the others need repainting.
     */
    public void setCurrPage(int page)
    {
        // Page 0 items look the same on every page.
        currPage = page;
        for (int i = 0; i < items.size(); i++)
        {
            Icon item = (Icon) items.get(i);
            if (item.getPage() != 0)
            {
                item.changed = true;
            }
        }
    }

    public void showExtras()
    {
        showExtras(currSelect);
    }

    public void hideExtras()
    {
        hideExtras(currSelect);
    }

    public void showExtras(String buttonId)
    {
        showExtras(getButton(buttonId));
    }

    public void hideExtras(String buttonId)
    {
        hideExtras(getButton(buttonId));
    }

    /**
     * Shows the button's extras, and its selected extras if it is selected.
     */
    public void showExtras(Button b)
    {
        if (b != null)
        {
            setIconsVisible(b.getExtras(), true);
            if (b.isSelected())
            {
                setIconsVisible(b.getSelectedExtras(), true);
            }
        }
    }

    public void hideExtras(Button b)
    {
        if (b != null)
        {
            setIconsVisible(b.getAllExtras(), false);
        }
    }

    /**
     * Indicates the button with this id and no other; null or an unknown id clears them all.
     */
    public void setIndicator(String buttonId)
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            Button b = (Button) buttons.get(i);
            // equalsIgnoreCase(null) is false, so a null id indicates no button.
            b.setIndicated(b.getID().equalsIgnoreCase(buttonId));
        }
    }

    public void setIndicator()
    {
        setIndicator((currSelect == null) ? null : currSelect.getID());
    }

    /**
     * Case-insensitive, first match wins; null on a miss.
     */
    public Button getButton(String id)
    {
        return (Button) find(buttons, id);
    }

    /**
     * Looks only at the icon children, not at the buttons.
     */
    public Icon getIcon(String id)
    {
        // find returns an Icon; getButton casts the result.
        return find(icons, id);
    }

    public ArrayList getButtons()
    {
        return buttons;
    }

    public ArrayList getIcons()
    {
        return icons;
    }

    private void setIconsVisible(String[] ids, boolean v)
    {
        for (int i = 0; i < ids.length; i++)
        {
            Icon icon = getIcon(ids[i]);
            if (icon != null)
            {
                icon.setVisible(v);
            }
        }
    }

    private static Icon find(ArrayList list, String id)
    {
        // A null id matches nothing.
        for (int i = 0; id != null && i < list.size(); i++)
        {
            Icon icon = (Icon) list.get(i);
            // Called on id, so an item without an id simply does not match.
            if (id.equalsIgnoreCase(icon.getID()))
            {
                return icon;
            }
        }
        return null;
    }
}
