// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

public class VideoTransformation
{
    /**
     * Arguments are dropped here; the DVB class keeps them for its getters.
     */
    public VideoTransformation(Rectangle clip, float horizontalScaling, float verticalScaling, HScreenPoint location)
    {
    }
}
