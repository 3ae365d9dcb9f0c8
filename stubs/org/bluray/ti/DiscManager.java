// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.ti;

import java.util.Vector;

import bdstub.Settings;

public class DiscManager
{
    private static DiscManager instance = new DiscManager();

    private Vector listeners = new Vector();

    private Disc disc = new Disc()
    {
        public String getId()
        {
            return Settings.get("bdplayer.discId", "00000000000000000000000000000001");
        }
    };

    private DiscManager()
    {
    }

    public static DiscManager getDiscManager()
    {
        return instance;
    }

    public Disc getCurrentDisc()
    {
        return disc;
    }

    public void addDiscStatusEventListener(DiscStatusListener listener)
    {
        listeners.addElement(listener);
    }

    public void removeDiscStatusEventListener(DiscStatusListener listener)
    {
        listeners.removeElement(listener);
    }

    /**
     * Called by the player when the disc is ejected: every listener gets a DiscEjectedEvent.
     */
    public void ejectDisc()
    {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
        {
            try
            {
                ((DiscStatusListener) all[i]).receiveDiscStatusEvent(new DiscEjectedEvent(this));
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }
}
