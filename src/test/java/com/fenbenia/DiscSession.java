package com.fenbenia;

import static org.junit.Assert.fail;

import bdstub.BDPlayer;

import com.fenbenia.media.Playlist;
import com.fenbenia.ui.LayoutManager;
import com.fenbenia.ui.components.Menu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.stream.Stream;

import org.bluray.system.RegisterAccess;

/**
 * One disc session per test JVM (Surefire forks one JVM per test class): the sample disc, or a
 * copy of it with another start-up config, started through the stand-in player's start class and
 * driven with its keys. Playlists are short, so the start-up flow takes seconds.
 */
public class DiscSession
{
    /**
     * There is one session per JVM, so these static fields hold it. Later tests read xlet without
     * being handed it.
     */
    public static MenuXlet xlet;
    public static File disc;
    public static File storage;

    /**
     * Starts the sample disc, with config as its 22222/config when config is not null.
     * Settings are "name=value" system properties given before the defaults below.
     */
    public static MenuXlet start(String config, String[] settings) throws Exception
    {
        // The path is made absolute so the player gets the full path whatever working directory it
        // resolves against.
        disc = new File("disc").getAbsoluteFile();
        if (config != null)
        {
            // The config goes into a fresh copy so the sample disc itself is never written.
            disc = discCopy(null);
            write(new File(disc, "BDMV/JAR/22222/config"), config);
        }
        // Storage is made once per JVM and reused by later start calls. It stays unused when
        // dvb.persistent.root is already set, as a child's main does.
        if (storage == null)
        {
            storage = Files.createTempDirectory("storage").toFile();
        }
        // setDefault leaves a root set by a child's main or on the command line in place.
        setDefault("dvb.persistent.root", storage.getPath());
        for (int i = 0; settings != null && i < settings.length; i++)
        {
            // A setting with no '=' gives -1 here, and substring(0, -1) then throws
            // StringIndexOutOfBoundsException.
            int eq = settings[i].indexOf('=');
            System.setProperty(settings[i].substring(0, eq), settings[i].substring(eq + 1));
        }
        // These defaults only fill keys that are still unset, so settings and command-line
        // properties win. The keys with a number suffix set the single playlists named beside
        // them.
        setDefault("bdplayer.duration", "30");
        setDefault("bdplayer.duration.10", "1");     // Logo_eng
        setDefault("bdplayer.duration.11", "1");     // Logo_fra
        setDefault("bdplayer.duration.20", "2");     // Trailer_eng
        // This returns before the xlet has reached any menu, so callers wait for menus and
        // playlists.
        BDPlayer.main(new String[] { disc.getPath() });
        xlet = (MenuXlet) BDPlayer.getMenuXlet();
        return xlet;
    }

    /**
     * The sample disc up to its top menu: English on the language menu, then Top Menu during
     * the logo, which shows the loading card until the assets are in, then TopMenuIntro_eng and
     * tier1.
     */
    public static MenuXlet startAtTopMenu(String[] settings) throws Exception
    {
        // The logo default goes first. start applies the settings in order, so a caller's own
        // bdplayer.duration.10 still overrides it.
        String[] all = new String[(settings == null ? 0 : settings.length) + 1];
        // This keeps the logo playing long enough for the 'T' press to land during it.
        all[0] = "bdplayer.duration.10=5";
        for (int i = 1; i < all.length; i++)
        {
            all[i] = settings[i - 1];
        }
        start(null, all);
        waitForMenu("LanguageMenu");
        BDPlayer.press('\n');
        waitForPlaylist("Logo_eng");
        BDPlayer.press('T');
        waitForPlaylist("TopMenuIntro_eng");
        waitForMenu("tier1");
        return xlet;
    }

    public static void press(int key)
    {
        BDPlayer.press(key);
    }

    /**
     * Runs actions as a button or a timer task does, holding the key lock.
     */
    public static void runActions(String actions)
    {
        // Holding keyPressMonitor stops these actions from interleaving with a key being handled.
        synchronized (xlet.getLayoutManager().keyPressMonitor)
        {
            xlet.getActionManager().handleActions(actions);
        }
    }

    public static int gpr(int n)
    {
        return RegisterAccess.getInstance().getGPR(n);
    }

    public static int psr(int n)
    {
        return RegisterAccess.getInstance().getPSR(n);
    }

    public static String currentPlaylist()
    {
        Playlist p = xlet == null || xlet.getVideoPlayer() == null ? null : xlet.getVideoPlayer().getCurrentPlaylist();
        return p == null ? null : p.getID();
    }

    public static String currentMenu()
    {
        Menu m = xlet == null || xlet.getLayoutManager() == null ? null : xlet.getLayoutManager().getCurrentMenu();
        return m == null ? null : m.getID();
    }

    /**
     * A condition that the session reaches by itself; waitFor polls it.
     */
    public abstract static class Condition
    {
        public abstract boolean met();
    }

    public static void waitFor(String what, long ms, Condition c) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the deadline, so one that is met late still passes. fail
        // throws, which ends the loop.
        while (!c.met())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what + " (playlist " + currentPlaylist() + ", menu " + currentMenu() + ")");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Waits until the playlist is the current one and the player plays it (PSR 6).
     */
    public static void waitForPlaylist(final String id) throws InterruptedException
    {
        waitFor("playlist " + id, 30000, new Condition()
        {
            public boolean met()
            {
                // The ID alone can match before playback starts. PSR 6 must also hold the
                // playlist's number. The && ensures getCurrentPlaylist is not null here.
                return id.equals(currentPlaylist()) && psr(6) == xlet.getVideoPlayer().getCurrentPlaylist().getPlaylistID();
            }
        });
    }

    public static void waitForMenu(final String id) throws InterruptedException
    {
        waitFor("menu " + id, 30000, new Condition()
        {
            public boolean met()
            {
                return id.equals(currentMenu());
            }
        });
    }

    public static void waitForGPR(final int n, final int value) throws InterruptedException
    {
        waitFor("GPR " + n + " = " + value, 30000, new Condition()
        {
            public boolean met()
            {
                return gpr(n) == value;
            }
        });
    }

    /**
     * Waits until the menu is on top with the button selected, and the key that did it is
     * handled.
     */
    public static void waitForSelect(final String menu, final String button) throws Exception
    {
        waitFor(button + " selected in " + menu, 10000, new Condition()
        {
            public boolean met()
            {
                // The menu is read once so every check below is made on the same menu.
                Menu m = xlet.getLayoutManager().getCurrentMenu();
                return m != null && m.getID().equals(menu) && m.getCurrSelect() != null && m.getCurrSelect().getID().equals(button);
            }
        });
        // The selection shows before its key is fully handled, and a press made before then would
        // be dropped.
        waitForKeyHandled();
    }

    /**
     * LayoutManager drops a key that comes while the one before is still handled; it has no
     * accessor for that, so its field is read.
     */
    public static void waitForKeyHandled() throws Exception
    {
        // This name must match LayoutManager's private field. Renaming that field makes this throw
        // NoSuchFieldException.
        final Field current = LayoutManager.class.getDeclaredField("currentUserEvent");
        current.setAccessible(true);
        waitFor("key handled", 10000, new Condition()
        {
            public boolean met()
            {
                try
                {
                    return current.get(xlet.getLayoutManager()) == null;
                }
                catch (IllegalAccessException e)
                {
                    // met() cannot throw checked exceptions, so the error is wrapped.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * A playlist start locks the pop-up key until its start handling (default angle, onStart,
     * the resumable playlist's lock) is done.
     */
    public static void waitForStartHandled() throws InterruptedException
    {
        waitFor("start handled", 10000, new Condition()
        {
            public boolean met()
            {
                return !xlet.getVideoPlayer().getLockoutPopup();
            }
        });
    }

    /**
     * A copy of the sample disc, with the files of the test resource folder overlay (if not
     * null) laid over it.
     */
    public static File discCopy(String overlay) throws Exception
    {
        // Every call makes a new temp folder, and nothing deletes it.
        Path copy = Files.createTempDirectory("disc");
        copy(Paths.get("disc"), copy);
        if (overlay != null)
        {
            // overlay is a classpath resource path such as "/titles". A missing one makes
            // getResource return null, and toURI then throws. A resource inside a jar has no Path
            // here.
            copy(Paths.get(DiscSession.class.getResource(overlay).toURI()), copy);
        }
        return copy.toFile();
    }

    /**
     * Replaces the first match of regex in the file, which must have one.
     */
    public static void edit(File f, String regex, String replacement) throws IOException
    {
        String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        // Both arguments use regex syntax, so $ and \ in replacement are special. A match that
        // replaces with identical text also counts as no match.
        String edited = text.replaceFirst(regex, replacement);
        if (edited.equals(text))
        {
            fail(f + " has no " + regex);
        }
        write(f, edited);
    }

    /**
     * The folder of the xlet's persistent files, <dvb.persistent.root>/<org>/<app>/.
     */
    public static String storageFolder()
    {
        // This needs start to have set xlet. The org and app IDs come from the xlet's own
        // properties.
        return System.getProperty("dvb.persistent.root") + "/" + xlet.getContext().getXletProperty("dvb.org.id") + "/"
            + xlet.getContext().getXletProperty("dvb.app.id") + "/";
    }

    /**
     * Runs main of the class in a child JVM, for a disc session of its own, and returns what it
     * printed after "report: ", or null.
     */
    public static String runChild(Class main, String[] args) throws Exception
    {
        ArrayList cmd = new ArrayList();
        // The child runs the same Java with the same class path but gets no system properties, so
        // callers pass the storage as an argument.
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(main.getName());
        for (int i = 0; i < args.length; i++)
        {
            cmd.add(args[i]);
        }
        Process child = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
        String report = null;
        // The merged output is read to its end before waitFor, so the child cannot block on a full
        // pipe. The last report line wins.
        for (String line = out.readLine(); line != null; line = out.readLine())
        {
            // the child's error output shares the stream and may begin the same line
            if (line.indexOf("report: ") >= 0)
            {
                // 8 is the length of "report: ".
                report = line.substring(line.indexOf("report: ") + 8);
            }
        }
        // The exit code is ignored. A child that printed no report line gives null.
        child.waitFor();
        return report;
    }

    public static void write(File f, String text) throws IOException
    {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static void setDefault(String key, String value)
    {
        if (System.getProperty(key) == null)
        {
            System.setProperty(key, value);
        }
    }

    private static void copy(Path from, Path to) throws IOException
    {
        Stream files = Files.walk(from);
        for (Iterator i = files.iterator(); i.hasNext();)
        {
            Path p = (Path) i.next();
            // Files.walk yields the root first, as the empty relative path, and each folder before
            // its contents. Every file therefore finds its folder already made.
            Path q = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
            {
                Files.createDirectories(q);
            }
            else
            {
                Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The walk stream holds open directory handles until it is closed.
        files.close();
    }
}
