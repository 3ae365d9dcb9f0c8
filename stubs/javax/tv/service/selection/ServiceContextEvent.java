// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.service.selection;

import java.util.EventObject;

public class ServiceContextEvent extends EventObject
{
    public ServiceContextEvent(ServiceContext source)
    {
        super(source);
    }
}
