// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package com.disney.bdlive.g2b;

import java.util.EventObject;

public class G2BStatusEvent extends EventObject
{
    public int code;

    public G2BStatusEvent(Object source, int code)
    {
        super(source);
        this.code = code;
    }
}
