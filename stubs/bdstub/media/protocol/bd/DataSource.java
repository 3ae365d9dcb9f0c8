// Part of the stand-in Blu-ray player (stubs/): JMF's source for bd:// locators (no data).
package bdstub.media.protocol.bd;

import javax.media.Time;

public class DataSource extends javax.media.protocol.DataSource
{
    public String getContentType()
    {
        return "bd";
    }

    public void connect()
    {
    }

    public void disconnect()
    {
    }

    public void start()
    {
    }

    public void stop()
    {
    }

    public Object getControl(String name)
    {
        return null;
    }

    public Object[] getControls()
    {
        return new Object[0];
    }

    public Time getDuration()
    {
        return DURATION_UNKNOWN;
    }
}
