// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.event;

import java.util.Vector;

public class UserEventRepository
{
    private Vector keys = new Vector();

    /**
     * The name is dropped here; the DVB class keeps it for getName.
     */
    public UserEventRepository(String name)
    {
    }

    public void addKey(int keyCode)
    {
        keys.addElement(new Integer(keyCode));
    }

    public void addAllArrowKeys()
    {
        for (int k = 37; k <= 40; k++)
        {
            addKey(k);
        }
    }

    public void addAllColourKeys()
    {
        for (int k = 403; k <= 406; k++)
        {
            addKey(k);
        }
    }

    public void addAllNumericKeys()
    {
        for (int k = 48; k <= 57; k++)
        {
            addKey(k);
        }
    }

    boolean holds(int keyCode)
    {
        return keys.contains(new Integer(keyCode));
    }
}
