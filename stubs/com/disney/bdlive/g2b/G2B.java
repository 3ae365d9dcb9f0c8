// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package com.disney.bdlive.g2b;

import java.util.Vector;

import javax.tv.xlet.XletContext;

/**
 * Disc update library with no network: connecting searches for an update for one second
 * (status 102, determining) and finds none (status 101, no update). Status 100 is inactive.
 */
public class G2B
{
    private static G2B instance = new G2B();

    private Vector listeners = new Vector();
    private int status = 100;

    private G2B()
    {
    }

    public static G2B getInstance()
    {
        return instance;
    }

    public void addStatusListener(G2BStatusListener listener)
    {
        listeners.addElement(listener);
    }

    public void open(XletContext ctx)
    {
    }

    public void connect()
    {
        new Thread("g2b-search")
        {
            public void run()
            {
                report(102);
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
                report(101);
            }
        }.start();
    }

    public void close()
    {
    }

    public void apply()
    {
    }

    private void report(int code)
    {
        status = code;
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
        {
            try
            {
                ((G2BStatusListener) all[i]).statusChanged(new G2BStatusEvent(this, code));
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public int getUpdateErrorCode()
    {
        return 0;
    }

    public boolean isUpdateInactive()
    {
        return status == 100;
    }

    public boolean isUpdateDetermining()
    {
        return status == 102;
    }

    public boolean isUpdateDownloading()
    {
        return status == 103;
    }

    public boolean isUpdateAvailable()
    {
        return status >= 103;
    }

    public boolean isUpdateComplete()
    {
        return status == 104;
    }

    public boolean isUpdateError()
    {
        return status == 105;
    }

    public boolean isUpdateApplied()
    {
        return status == 106;
    }
}
