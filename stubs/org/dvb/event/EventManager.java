// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.Vector;

public class EventManager
{
    private static EventManager instance = new EventManager();

    // listener, repository, listener, repository, ...
    private Vector entries = new Vector();

    private EventManager()
    {
    }

    public static EventManager getInstance()
    {
        return instance;
    }

    public synchronized void addUserEventListener(UserEventListener listener, UserEventRepository repository)
    {
        removeUserEventListener(listener);
        entries.addElement(listener);
        entries.addElement(repository);
    }

    public synchronized void removeUserEventListener(UserEventListener listener)
    {
        int i = entries.indexOf(listener);
        if (i >= 0)
        {
            entries.removeElementAt(i);
            entries.removeElementAt(i);
        }
    }

    /**
     * Called by the player for a remote key press: a KEY_PRESSED event goes to every listener
     * whose repository holds the key. Returns the number of listeners reached.
     */
    public int deliver(int keyCode)
    {
        Object[] all;
        synchronized (this)
        {
            all = entries.toArray();
        }
        int n = 0;
        for (int i = 0; i < all.length; i += 2)
        {
            if (((UserEventRepository) all[i + 1]).holds(keyCode))
            {
                n++;
                try
                {
                    ((UserEventListener) all[i]).userEventReceived(new UserEvent(this, KeyEvent.KEY_PRESSED, keyCode));
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }
        return n;
    }
}
