package com.fenbenia.ui.components;

import com.fenbenia.MenuXlet;
import com.fenbenia.animation.DrawingEngine;
import com.fenbenia.util.FileUtils;
import com.fenbenia.util.ImageMap;
import com.fenbenia.util.XMLParser;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A positioned picture taken from one image map, key + ".png", drawn by its menu into the
 * DrawingEngine buffer. arrX, arrY, arrW and arrH hold one entry per visual state, index 0 being
 * the normal state; x, y, width and height are where and how big it is drawn now.
 */
public class Icon
{

    protected MenuXlet menuXlet;
    protected String key;
    protected int[] arrX, arrY, arrW, arrH;
    protected int x, y, width, height;
    protected ImageMap current;

    /**
     * Set whenever the picture changes, so the next frame repaints its old and new area.
     */
    public boolean changed;

    private String id;
    // page 0 belongs to no page and is shown on every page
    private int page;
    private boolean visible;
    private boolean initialVisible;
    private boolean animating;
    private float alpha = 1f;
    // the area drawn in the last frame, or null
    private Rectangle drawn = null;

    /**
     * Reads the attributes id, key (default: the id), x, y, w, h (comma lists, one entry per
     * state), page, visible and animating. setupDimensions fills in a missing w or h.
     */
    public Icon(XMLParser node, MenuXlet menuXlet)
    {
        this.menuXlet = menuXlet;
        id = node.attributes.find("id");
        key = node.attributes.find("key");
        if (key == null)
        {
            // Either key or id must be present, since key is dereferenced next.
            key = id;
        }
        if (key.endsWith(".png"))
        {
            // Example: key "menu_bg.png" and key "menu_bg" both give "menu_bg".
            key = key.substring(0, key.length() - 4);
        }
        // A missing x or y means a single entry, 0.
        arrX = toInts(node.attributes.find("x"), new int[] { 0 });
        arrY = toInts(node.attributes.find("y"), new int[] { 0 });
        // Null rather than a default, so setupDimensions can tell that the list is missing.
        arrW = toInts(node.attributes.find("w"), null);
        arrH = toInts(node.attributes.find("h"), null);
        String p = node.attributes.find("page");
        // Spaces around the number are allowed; anything non-numeric makes parseInt throw.
        page = (p == null) ? 0 : Integer.parseInt(p.trim());
        // Visible unless the value is exactly "false" (any case). Animating only when it is
        // exactly "true".
        initialVisible = !"false".equalsIgnoreCase(node.attributes.find("visible"));
        animating = "true".equalsIgnoreCase(node.attributes.find("animating"));

        // A missing map is allowed: a FlashingIcon has only its _N and _S images.
        current = menuXlet.getResourceManager().getImageMap(key + ".png");
        // A virtual call: Button's override runs here, before Button's own fields are set.
        setupDimensions();
        x = arrX[0];
        y = arrY[0];
        width = arrW[0];
        height = arrH[0];
        visible = initialVisible;
        // Set so the first frame draws the icon.
        changed = true;
    }

    /**
     * Takes a missing width or height from the image map of the icon's single state.
     */
    protected void setupDimensions()
    {
        if (arrW == null)
        {
            arrW = new int[] { menuXlet.getResourceManager().getImageDim(key + ".png")[0] };
        }
        if (arrH == null)
        {
            arrH = new int[] { menuXlet.getResourceManager().getImageDim(key + ".png")[1] };
        }
    }

    public String getID()
    {
        return id;
    }

    /**
     * The layout position; animations move only the drawn position, see getCurrentX.
     */
    public int getX()
    {
        return arrX[0];
    }

    public int getY()
    {
        return arrY[0];
    }

    public int getCurrentX()
    {
        return x;
    }

    public int getW()
    {
        return width;
    }

    public void setW(int w)
    {
        width = w;
        // Every state gets the new width, so a later state change cannot bring back an old one.
        for (int i = 0; i < arrW.length; i++)
        {
            arrW[i] = w;
        }
        changed = true;
    }

    public void setX(int x)
    {
        setAllPosition(x, getY());
    }

    /**
     * Moves the drawn position only.
     */
    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
        changed = true;
    }

    /**
     * Moves the layout position of every state by the same distance, so getX() and getY() then
     * return x and y.
     */
    public void setAllPosition(int x, int y)
    {
        // Example: arrX {10, 14} with setAllPosition(20, y) gives dx 10 and arrX {20, 24}.
        int dx = x - getX();
        int dy = y - getY();
        for (int i = 0; i < arrX.length; i++)
        {
            arrX[i] += dx;
        }
        for (int i = 0; i < arrY.length; i++)
        {
            arrY[i] += dy;
        }
        setPosition(x, y);
    }

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
        changed = true;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean v)
    {
        visible = v;
        changed = true;
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
        changed = true;
    }

    public boolean isAnimating()
    {
        return animating;
    }

    public ImageMap getImageMap()
    {
        return current;
    }

    /**
     * Shows the image map base + ".png" from now on; the size is left as it is. Throws, leaving
     * the icon unchanged, when there is no such map.
     */
    public void setupImageMaps(String base)
    {
        ImageMap map = menuXlet.getResourceManager().getImageMap(base + ".png");
        if (map == null)
        {
            throw new IllegalArgumentException("no image map " + base + ".png");
        }
        key = base;
        current = map;
        changed = true;
    }

    /**
     * Restores the visibility from the layout, full opacity and the layout position.
     */
    public void resetVisibility()
    {
        visible = initialVisible;
        alpha = 1f;
        // Setting visible and alpha marks nothing. setPosition marks the icon changed, so the
        // restored look is repainted.
        setPosition(getX(), getY());
    }

    /**
     * Draws the icon into the buffer if shown, and if it changed adds its old and new area to
     * the drawing engine's dirty rectangle.
     */
    void paint(Graphics2D g, DrawingEngine de, boolean shown)
    {
        // Stays null when nothing is drawn. Then drawn becomes null, and a hidden icon adds no
        // area on later frames.
        Rectangle now = null;
        // ImageUtils gives w = h = -1 when a map had no coordinates; such maps are not drawn.
        if (shown && visible && current != null && current.w > 0 && current.h > 0)
        {
            now = new Rectangle(x, y, width, height);
            // The composite stays set on g, but every icon that draws sets its own first.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            g.drawImage(current.img, x, y, x + width, y + height,
                    current.x, current.y, current.x + current.w, current.y + current.h, null);
        }
        if (changed)
        {
            // addToDrawRect keeps and enlarges the first rectangle it is given, so it gets a copy.
            Rectangle r = (drawn == null) ? now : (now == null) ? drawn : drawn.union(now);
            // The union includes the old area, so the old spot of a moved or hidden icon is
            // repainted. Example: drawn (0,0,10,10) and now (20,0,10,10) give (0,0,30,10).
            if (r != null)
            {
                de.addToDrawRect(new Rectangle(r));
            }
            // Cleared even when nothing was drawn, because the old area has now been added once.
            changed = false;
        }
        // Updated every frame, changed or not, so drawn always matches what is in the buffer.
        drawn = now;
    }

    /**
     * Parses a comma list of ints; missing is returned for an absent or empty attribute.
     */
    private static int[] toInts(String s, int[] missing)
    {
        String[] tokens = FileUtils.tokenizeString((s == null) ? "" : s, ",");
        if (tokens.length == 0)
        {
            return missing;
        }
        int[] values = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++)
        {
            // Spaces around entries are allowed, as in "10, 20". A non-number makes parseInt throw
            // NumberFormatException.
            values[i] = Integer.parseInt(tokens[i].trim());
        }
        return values;
    }
}
