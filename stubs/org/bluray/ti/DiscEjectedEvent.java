// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.ti;

public class DiscEjectedEvent extends DiscStatusEvent
{
    public DiscEjectedEvent(Object source)
    {
        super(source);
    }
}
