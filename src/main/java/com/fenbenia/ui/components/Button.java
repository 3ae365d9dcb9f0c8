package com.fenbenia.ui.components;

import com.fenbenia.MenuXlet;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.ImageMap;
import com.fenbenia.util.XMLParser;

import java.awt.event.KeyEvent;

/**
 * A selectable icon. Its images are key + "_N.png" (normal), "_S.png" (selected) and "_A.png"
 * (activated); while indicated and not activated, "_I.png" or "_IS.png" is shown instead when it
 * exists. The state index of the arr* arrays is 0 normal, 1 selected, 2 activated; a missing x or
 * y entry falls back to index 0.
 *
 * The attributes up, down, left, right and enter hold the action strings run for those keys,
 * onSelect the one run when the button becomes selected, and extras / selectedExtras the ids of
 * icons of the same menu that belong to the button.
 */
public class Button extends Icon
{

    /**
     * Indexed by state(): 0 normal, 1 selected, 2 activated. The order must match state() and the
     * entries of the arr* arrays.
     */
    private static final String[] STATE = { "_N.png", "_S.png", "_A.png" };

    private String up, down, left, right, enter, onSelect;
    private String[] extras, selectedExtras;
    private boolean selected, activated, indicated;

    public Button(XMLParser node, MenuXlet menuXlet)
    {
        super(node, menuXlet);
        up = action(node, "up");
        down = action(node, "down");
        left = action(node, "left");
        right = action(node, "right");
        enter = action(node, "enter");
        onSelect = action(node, "onSelect");
        extras = FileUtils.tokenizeString(nonNull(node.attributes.find("extras")), ",");
        selectedExtras = FileUtils.tokenizeString(nonNull(node.attributes.find("selectedExtras")), ",");
        // The Icon constructor set current to key + ".png", which a button need not have. This
        // replaces it with the image, position and size of the current state.
        showState();
    }

    /**
     * Gives each of the three states a size; an entry missing from w or h is the size of that
     * state's image. This runs inside the Icon constructor, before the fields above are set.
     */
    protected void setupDimensions()
    {
        // This runs inside the Icon constructor, so only Icon fields may be used here; the
        // button's own fields are still unset.
        int[] w = new int[3];
        int[] h = new int[3];
        for (int i = 0; i < 3; i++)
        {
            int[] dim = menuXlet.getResourceManager().getImageDim(key + STATE[i]);
            // Example: w="100" with _N, _S and _A images 120, 130 and 140 wide gives arrW {100,
            // 130, 140}.
            w[i] = (arrW != null && i < arrW.length) ? arrW[i] : dim[0];
            h[i] = (arrH != null && i < arrH.length) ? arrH[i] : dim[1];
        }
        // Both arrays always have three entries afterwards, so showState can index arrW[s] and
        // arrH[s] for every state.
        arrW = w;
        arrH = h;
    }

    public int getX()
    {
        // Example: x="10,12" while activated (state 2) returns arrX[0], which is 10.
        return arrX[(state() < arrX.length) ? state() : 0];
    }

    public int getY()
    {
        return arrY[(state() < arrY.length) ? state() : 0];
    }

    /**
     * Uses the images base + "_N.png" etc. from now on. Throws, leaving the button unchanged, when
     * there is no _N image.
     */
    public void setupImageMaps(String base)
    {
        // Checked before key changes, so a throw leaves the button as it was. arrW and arrH are
        // not recomputed for the new images.
        if (menuXlet.getResourceManager().getImageMap(base + STATE[0]) == null)
        {
            throw new IllegalArgumentException("no image map " + base + STATE[0]);
        }
        key = base;
        showState();
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean b)
    {
        selected = b;
        showState();
    }

    /**
     * Activated wins over selected.
     */
    public void setActivated(boolean b)
    {
        activated = b;
        showState();
    }

    public boolean isIndicated()
    {
        return indicated;
    }

    /**
     * Also used to re-apply the indicated image, so it always redraws.
     */
    public void setIndicated(boolean b)
    {
        indicated = b;
        showState();
    }

    public String[] getExtras()
    {
        return extras;
    }

    public String[] getSelectedExtras()
    {
        return selectedExtras;
    }

    public String[] getAllExtras()
    {
        // Extras come first, then selected extras. Each call returns a new array.
        String[] all = new String[extras.length + selectedExtras.length];
        System.arraycopy(extras, 0, all, 0, extras.length);
        System.arraycopy(selectedExtras, 0, all, extras.length, selectedExtras.length);
        return all;
    }

    public String getUp()
    {
        return up;
    }

    public String getDown()
    {
        return down;
    }

    public String getLeft()
    {
        return left;
    }

    public String getRight()
    {
        return right;
    }

    public String getEnter()
    {
        return enter;
    }

    public void runSelectedAction()
    {
        // onSelect is null when the attribute is absent or empty.
        if (onSelect != null)
        {
            menuXlet.getActionManager().handleActions(onSelect);
        }
    }

    /**
     * Runs the action string of an arrow key or Enter; other keys are ignored. The caller holds
     * LayoutManager.keyPressMonitor.
     */
    public void userEventReceived(int key)
    {
        String actions = null;
        switch (key)
        {
            case KeyEvent.VK_UP:
                actions = up;
                break;
            case KeyEvent.VK_DOWN:
                actions = down;
                break;
            case KeyEvent.VK_LEFT:
                actions = left;
                break;
            case KeyEvent.VK_RIGHT:
                actions = right;
                break;
            case KeyEvent.VK_ENTER:
                actions = enter;
                break;
        }
        // Null for keys other than these five, and for a key whose attribute is absent or empty.
        if (actions != null)
        {
            menuXlet.getActionManager().handleActions(actions);
        }
    }

    /**
     * True if the enter string has a "play" or "resume" action with exactly three fields.
     */
    public boolean isPlayButton()
    {
        return playAction() != null;
    }

    /**
     * The playlist of the first play action of the enter string, or null.
     */
    public String getPlayButtonPlaylist()
    {
        String[] action = playAction();
        return (action == null) ? null : action[1];
    }

    /**
     * The mark of the first play action of the enter string, or -1.
     */
    public int getPlayButtonPlaymark()
    {
        String[] action = playAction();
        // The third field must be a plain int; otherwise parseInt throws NumberFormatException.
        return (action == null) ? -1 : Integer.parseInt(action[2]);
    }

    private String[] playAction()
    {
        // enter is null when the attribute is absent, so nonNull keeps null away from
        // tokenizeString.
        String[] actions = FileUtils.tokenizeString(nonNull(enter), ";");
        for (int i = 0; i < actions.length; i++)
        {
            String[] tokens = FileUtils.tokenizeString(actions[i], ",");
            // Example: "play,p1,3" gives playlist "p1" and mark 3. A play action with two or four
            // fields is passed over.
            if (tokens.length == 3 && (tokens[0].equalsIgnoreCase("play") || tokens[0].equalsIgnoreCase("resume")))
            {
                return tokens;
            }
        }
        return null;
    }

    private int state()
    {
        // Activated wins, whatever selected holds.
        return activated ? 2 : (selected ? 1 : 0);
    }

    /**
     * Shows the image, layout position and size of the current state.
     */
    private void showState()
    {
        int s = state();
        ImageMap map = null;
        // The activated state never uses an indicated image. The normal state looks for _I and the
        // selected state for _IS.
        if (indicated && s < 2)
        {
            map = menuXlet.getResourceManager().getImageMap(key + ((s == 1) ? "_IS.png" : "_I.png"));
        }
        // When there is no indicated map, the plain image of the state is used.
        current = (map != null) ? map : menuXlet.getResourceManager().getImageMap(key + STATE[s]);
        width = arrW[s];
        height = arrH[s];
        // Puts the drawn position back at the layout position of the new state. setPosition also
        // marks the icon changed, so it is repainted.
        setPosition(getX(), getY());
    }

    /**
     * An empty action string counts as none, as in Playlist.
     */
    private static String action(XMLParser node, String name)
    {
        String s = node.attributes.find(name);
        // An empty value becomes null, so handleActions is never called with "".
        return (s == null || s.length() == 0) ? null : s;
    }

    private static String nonNull(String s)
    {
        return (s == null) ? "" : s;
    }
}
