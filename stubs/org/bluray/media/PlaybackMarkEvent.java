// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

import java.util.EventObject;

public class PlaybackMarkEvent extends EventObject
{
    private int mark;

    public PlaybackMarkEvent(Object source, int mark)
    {
        super(source);
        this.mark = mark;
    }

    public int getMark()
    {
        return mark;
    }
}
