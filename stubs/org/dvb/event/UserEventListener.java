// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.event;

import java.util.EventListener;

public interface UserEventListener extends EventListener
{
    public void userEventReceived(UserEvent e);
}
