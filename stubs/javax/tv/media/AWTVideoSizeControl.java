// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.media;

import java.awt.Dimension;

import javax.media.Control;

public interface AWTVideoSizeControl extends Control
{
    public Dimension getSourceVideoSize();

    public boolean setSize(AWTVideoSize size);
}
