// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.ui;

import java.awt.Font;

/**
 * No downloadable fonts: every font is the platform's font of that name.
 */
public class FontFactory
{
    public FontFactory()
    {
    }

    public Font createFont(String name, int style, int size)
    {
        return new Font(name, style, size);
    }
}
