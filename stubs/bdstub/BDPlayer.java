// Part of the stand-in Blu-ray player (stubs/): the start class, which plays the host's part.
package bdstub;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.media.PackageManager;
import javax.tv.xlet.Xlet;

import org.bluray.system.RegisterAccess;
import org.bluray.ti.DiscManager;
import org.dvb.event.EventManager;

/**
 * Starts a disc session: BDPlayer [disc folder, default "disc"]. Sets the system properties a
 * player gives its xlets (unless given), registers the bd: protocol with JMF, opens the screen
 * window, powers on the register file, then constructs MenuXlet, calls initXlet and startXlet,
 * and returns; the window keeps the JVM alive. One disc session per JVM.
 *
 * Keys: the arrows, Enter and 0-9 are the remote's; F1-F4 are the colour keys 403-406, M the
 * pop-up menu key 461, P the key 442. The player's own keys: T top menu (starts title 0, unless
 * title 0 is presenting), Space pause/play, F fast forward, R rewind, A next audio stream, S next
 * subtitle stream, E eject.
 */
public class BDPlayer
{
    public static void main(String[] args) throws Exception
    {
        String tmp = System.getProperty("java.io.tmpdir");
        setDefault("bluray.vfs.root", new File(args.length > 0 ? args[0] : "disc").getAbsolutePath());
        setDefault("dvb.persistent.root", new File(tmp, "bdplayer-storage").getPath());
        setDefault("bluray.bindingunit.root", new File(tmp, "bdplayer-bindingunit").getPath());
        setDefault("bluray.profile.1", "YES");
        setDefault("bluray.profile.2", "YES");
        new File(System.getProperty("dvb.persistent.root"), Xlets.orgId() + File.separator + Xlets.appId()).mkdirs();
        new File(System.getProperty("bluray.bindingunit.root")).mkdirs();

        // JMF finds bdstub.media.protocol.bd.DataSource and bdstub.media.content.bd.Handler.
        Vector prefixes = (Vector) PackageManager.getProtocolPrefixList().clone();
        prefixes.addElement("bdstub");
        PackageManager.setProtocolPrefixList(prefixes);
        prefixes = (Vector) PackageManager.getContentPrefixList().clone();
        prefixes.addElement("bdstub");
        PackageManager.setContentPrefixList(prefixes);

        Screen.open();
        RegisterAccess.getInstance();
        log("disc " + System.getProperty("bluray.vfs.root"));
        Xlets.menu = Xlets.create("com.fenbenia.MenuXlet");
        Xlets.start(Xlets.menu);
    }

    private static void setDefault(String key, String value)
    {
        if (System.getProperty(key) == null)
        {
            System.setProperty(key, value);
        }
    }

    /**
     * The MenuXlet of the session (test hook).
     */
    public static Xlet getMenuXlet()
    {
        return Xlets.menu == null ? null : Xlets.menu.xlet;
    }

    /**
     * A keyboard key, exactly as if typed in the window (test hook). Remote keys become
     * KEY_PRESSED user events; the player's own keys act on the player.
     */
    public static void press(int keyCode)
    {
        int remote = -1;
        if ((keyCode >= 37 && keyCode <= 40) || keyCode == 10 || (keyCode >= 48 && keyCode <= 57))
        {
            remote = keyCode;
        }
        else if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F4)
        {
            remote = 403 + keyCode - KeyEvent.VK_F1;
        }
        else if (keyCode == KeyEvent.VK_M)
        {
            remote = 461;
        }
        else if (keyCode == KeyEvent.VK_P)
        {
            remote = 442;
        }
        if (remote >= 0)
        {
            int n = EventManager.getInstance().deliver(remote);
            log("key " + remote + " delivered to " + n + " listener(s)");
            return;
        }

        Playback p = Playback.current;
        RegisterAccess registers = RegisterAccess.getInstance();
        switch (keyCode)
        {
            case KeyEvent.VK_T:
                // masked while title 0, the top-menu title, is presenting
                if (!Xlets.presenting(0))
                {
                    Xlets.startTitle(0);
                }
                break;
            case KeyEvent.VK_SPACE:
                if (p != null)
                {
                    p.setRate(p.getRate() == 0 ? 1 : 0);
                }
                break;
            case KeyEvent.VK_F:
                if (p != null)
                {
                    p.setRate(p.getRate() >= 2 ? p.getRate() * 2 : 2);
                }
                break;
            case KeyEvent.VK_R:
                if (p != null)
                {
                    p.setRate(p.getRate() <= -2 ? p.getRate() * 2 : -2);
                }
                break;
            case KeyEvent.VK_A:
            {
                int n = p != null ? p.audioStreams : (int) Settings.getDouble("bdplayer.audioStreams", 4);
                int stream = registers.getPSR(1) % n + 1;
                registers.setPSR(1, stream);
                log("audio stream " + stream);
                break;
            }
            case KeyEvent.VK_S:
            {
                // Off, then stream 1 on, 2 on, ... the last on, then off again.
                int n = p != null ? p.subtitleStreams : (int) Settings.getDouble("bdplayer.subtitleStreams", 4);
                int v = registers.getPSR(2);
                int stream = v & 0xFFF;
                if (v >= 0)
                {
                    v = 0x80000000 | 1;
                }
                else if (stream >= n)
                {
                    v = stream;
                }
                else
                {
                    v = 0x80000000 | (stream + 1);
                }
                registers.setPSR(2, v);
                log("subtitle stream " + (v & 0xFFF) + (v < 0 ? " on" : " off"));
                break;
            }
            case KeyEvent.VK_E:
                log("disc ejected");
                DiscManager.getDiscManager().ejectDisc();
                break;
        }
    }

    static void log(String line)
    {
        System.out.println("[bd-player] " + line);
    }
}
