// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.ti;

import java.util.EventObject;

public class DiscStatusEvent extends EventObject
{
    public DiscStatusEvent(Object source)
    {
        super(source);
    }
}
