// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.davic.net;

public class Locator
{
    protected String url;

    protected Locator()
    {
    }

    public Locator(String url)
    {
        this.url = url;
    }

    public String toExternalForm()
    {
        return url;
    }

    public String toString()
    {
        return url;
    }
}
