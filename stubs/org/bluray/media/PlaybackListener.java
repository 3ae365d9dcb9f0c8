// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

import java.util.EventListener;

public interface PlaybackListener extends EventListener
{
    public void markReached(PlaybackMarkEvent event);

    public void playItemReached(PlaybackPlayItemEvent event);
}
