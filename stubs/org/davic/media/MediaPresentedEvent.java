// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

public class MediaPresentedEvent extends ControllerEvent
{
    public MediaPresentedEvent(Controller source)
    {
        super(source);
    }
}
