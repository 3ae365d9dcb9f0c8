// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.event;

import java.util.EventObject;

public class UserEvent extends EventObject
{
    private int type;
    private int code;

    public UserEvent(Object source, int type, int code)
    {
        super(source);
        this.type = type;
        this.code = code;
    }

    public int getType()
    {
        return type;
    }

    public int getCode()
    {
        return code;
    }
}
