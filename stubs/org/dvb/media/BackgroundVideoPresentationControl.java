// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.media;

import java.awt.Dimension;

import javax.media.Control;

public interface BackgroundVideoPresentationControl extends Control
{
    public Dimension getVideoSize();

    public boolean setVideoTransformation(VideoTransformation t);
}
