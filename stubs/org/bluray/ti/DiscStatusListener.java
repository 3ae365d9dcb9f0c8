// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.ti;

import java.util.EventListener;

public interface DiscStatusListener extends EventListener
{
    public void receiveDiscStatusEvent(DiscStatusEvent event);
}
