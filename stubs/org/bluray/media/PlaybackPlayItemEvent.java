// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

import java.util.EventObject;

public class PlaybackPlayItemEvent extends EventObject
{
    private int playItem;

    public PlaybackPlayItemEvent(Object source, int playItem)
    {
        super(source);
        this.playItem = playItem;
    }

    public int getPlayItem()
    {
        return playItem;
    }
}
