// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.net;

import org.davic.net.InvalidLocatorException;

/**
 * A "bd://" locator. The external form is built as
 * bd://[disc.][title in hex][.]PLAYLIST:nnnnn[.ITEM:nnnnn][.MARK:nnnnn], leaving out every part
 * given as null or -1, e.g. bd://1 (title 1), bd://PLAYLIST:00005.MARK:00002.
 */
public class BDLocator extends org.davic.net.Locator implements javax.tv.locator.Locator
{
    public BDLocator(String url) throws InvalidLocatorException
    {
        super(url);
        if (url == null || !url.startsWith("bd://"))
        {
            throw new InvalidLocatorException(url);
        }
    }

    public BDLocator(String disc, int title, int playList) throws InvalidLocatorException
    {
        this(disc, title, playList, -1, -1, null);
    }

    public BDLocator(String disc, int title, int playList, int playItem, int mark, String[] components) throws InvalidLocatorException
    {
        StringBuffer s = new StringBuffer("bd://");
        if (disc != null)
        {
            s.append(disc).append('.');
        }
        if (title >= 0)
        {
            s.append(Integer.toHexString(title));
            if (playList >= 0)
            {
                s.append('.');
            }
        }
        if (playList >= 0)
        {
            s.append("PLAYLIST:").append(digits(playList));
            if (playItem >= 0)
            {
                s.append(".ITEM:").append(digits(playItem));
            }
            if (mark >= 0)
            {
                s.append(".MARK:").append(digits(mark));
            }
        }
        if (title < 0 && playList < 0)
        {
            throw new InvalidLocatorException("neither title nor playlist");
        }
        url = s.toString();
    }

    private static String digits(int n)
    {
        String s = "0000" + n;
        return s.substring(s.length() - 5);
    }
}
