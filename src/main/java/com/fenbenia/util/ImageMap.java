package com.fenbenia.util;

import java.awt.Image;

/**
 * One named rectangle of a mosaic image. The mosaic is kept whole; x, y, w and h give the part
 * that belongs to this key.
 */
public class ImageMap
{
    /**
     * The whole mosaic. Drawing must crop it to x, y, w and h.
     */
    public Image img;
    public int x, y, w, h;
    public String key;

    public ImageMap(Image src, int x, int y, int w, int h, String key)
    {
        this.img = src;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.key = key;
    }

    public String toString()
    {
        return "ImageMap " + key + ": " + x + "," + y + "," + w + "," + h;
    }
}
