// Part of the stand-in Blu-ray player (stubs/): starts and ends the xlets, and selects titles.
package bdstub;

import java.util.StringTokenizer;

import javax.tv.service.Service;
import javax.tv.service.selection.ServiceContext;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.system.RegisterAccess;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

/**
 * The disc's xlets: MenuXlet for the whole session, and one TitleBoundXlet per title.
 */
public class Xlets
{
    static Context menu;
    private static Context titleXlet;

    /**
     * The one title context. Starting a title ends the old title's xlet, sets PSR 4 and starts
     * the new title's xlet, on a thread of its own; MenuXlet keeps running.
     */
    private static TitleContext titleContext = new TitleContext()
    {
        public void start(Title title, boolean startPlayback)
        {
            startTitle(((DiscTitle) title).number);
        }
    };

    static class Context implements XletContext
    {
        Xlet xlet;
        boolean destroyed;

        public Object getXletProperty(String key)
        {
            if ("dvb.org.id".equals(key))
            {
                return orgId();
            }
            if ("dvb.app.id".equals(key))
            {
                return appId();
            }
            if ("javax.tv.xlet.args".equals(key))
            {
                StringTokenizer st = new StringTokenizer(Settings.get("bdplayer.args", ""), ",");
                String[] args = new String[st.countTokens()];
                for (int i = 0; i < args.length; i++)
                {
                    args[i] = st.nextToken().trim();
                }
                return args;
            }
            return null;
        }

        public void notifyDestroyed()
        {
            destroyed = true;
        }

        void destroy()
        {
            if (!destroyed)
            {
                destroyed = true;
                try
                {
                    xlet.destroyXlet(true);
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }
    }

    private static class DiscTitle implements Title
    {
        int number;

        DiscTitle(int number)
        {
            this.number = number;
        }

        public PlayList[] getPlayLists()
        {
            return new PlayList[0];
        }
    }

    static String orgId()
    {
        return Settings.get("bdplayer.orgId", "56789abc");
    }

    static String appId()
    {
        return Settings.get("bdplayer.appId", "4001");
    }

    public static ServiceContext getTitleContext()
    {
        return titleContext;
    }

    /**
     * A title locator is bd://[disc.]title, the title number in hex; any other locator has no
     * title.
     */
    public static Service getTitle(String locator)
    {
        if (!locator.startsWith("bd://") || locator.indexOf(':', 5) >= 0)
        {
            return null;
        }
        String s = locator.substring(5);
        return new DiscTitle(Integer.parseInt(s.substring(s.lastIndexOf('.') + 1), 16));
    }

    static void startTitle(final int title)
    {
        new Thread("title-" + title)
        {
            public void run()
            {
                Context c = selectTitle(title);
                if (c != null)
                {
                    Xlets.start(c);
                }
            }
        }.start();
    }

    /**
     * True if a title has started and PSR 4 holds the given title.
     */
    static synchronized boolean presenting(int title)
    {
        return titleXlet != null && RegisterAccess.getInstance().getPSR(4) == title;
    }

    private static synchronized Context selectTitle(int title)
    {
        RegisterAccess registers = RegisterAccess.getInstance();
        if (titleXlet != null)
        {
            titleXlet.destroy();
            titleXlet = null;
            BDPlayer.log("title " + registers.getPSR(4) + " stopped");
        }
        registers.setPSR(4, title);
        BDPlayer.log("title " + title + " started");
        titleXlet = create("com.fenbenia.TitleBoundXlet");
        return titleXlet;
    }

    /**
     * Loads the xlet class, constructs it and calls initXlet; null if that fails.
     */
    static Context create(String className)
    {
        Context c = new Context();
        try
        {
            c.xlet = (Xlet) Class.forName(className).newInstance();
            c.xlet.initXlet(c);
            return c;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }

    static void start(Context c)
    {
        try
        {
            c.xlet.startXlet();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    static synchronized void destroyAll()
    {
        if (titleXlet != null)
        {
            titleXlet.destroy();
        }
        if (menu != null)
        {
            menu.destroy();
        }
    }
}
