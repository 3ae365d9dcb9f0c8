// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.service.selection;

import java.util.EventListener;

public interface ServiceContextListener extends EventListener
{
    public void receiveServiceContextEvent(ServiceContextEvent e);
}
