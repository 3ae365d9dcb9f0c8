// Part of the stand-in Blu-ray player (stubs/): a Player for bd:// locators that plays a clock.
package bdstub;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.media.Control;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.media.SystemTimeBase;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;
import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;

import org.bluray.media.AngleControl;
import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.SubtitlingControl;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.davic.media.MediaPresentedEvent;
import org.dvb.media.SubtitleListener;

/**
 * The Player for bd://PLAYLIST:nnnnn[.ITEM:i|.MARK:m] and bd://SOUND:nn. Nothing is decoded: the
 * media time runs with the wall clock at the player's rate, from the requested mark, until the
 * playlist's duration. Marks lie markSpacing seconds apart from 0; play item i starts where mark
 * i does; a mark past the last one means the last one. A sound lasts half a second.
 *
 * Events go out on the player's own thread, in order; listener exceptions are caught.
 */
public class Playback implements Player
{
    // The playlist player started last: it keeps PSR 5 and 6, and the player's keys act on it.
    static Playback current;

    // Started players, watched by the clock thread for their end and their chapter.
    private static Vector running = new Vector();

    static
    {
        Thread clock = new Thread("bd-player clock")
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    Object[] all = running.toArray();
                    for (int i = 0; i < all.length; i++)
                    {
                        ((Playback) all[i]).tick();
                    }
                }
            }
        };
        clock.setDaemon(true);
        clock.start();
    }

    private Vector listeners = new Vector();
    private Vector queue = new Vector();
    private Control[] controls = new Control[0];
    private int state = Unrealized;
    private boolean closed;

    private String sound;
    private int playlist;
    private double duration;
    private double markSpacing;
    private int angles;
    int audioStreams;
    int subtitleStreams;

    // Media time in seconds at the moment anchor (wall clock, ms); the rate applies from there.
    private double base;
    private long anchor;
    private float rate = 1;

    private AWTVideoSize videoSize;

    protected Playback()
    {
        Thread events = new Thread("bd-player events")
        {
            public void run()
            {
                dispatch();
            }
        };
        events.setDaemon(true);
        events.start();
    }

    public void setSource(DataSource source) throws IncompatibleSourceException
    {
        String locator = source.getLocator().toExternalForm();
        int i = locator.indexOf("SOUND:");
        if (i >= 0)
        {
            sound = locator.substring(i + 6);
            duration = 0.5;
        }
        else if (locator.indexOf("PLAYLIST:") >= 0)
        {
            select(locator);
            controls = new Control[] { new Marks(), new PlayListChange(), new Angles(), new Audio(), new Subtitles(), new VideoSize() };
        }
        else
        {
            throw new IncompatibleSourceException(locator);
        }
    }

    private static int field(String locator, String name)
    {
        int i = locator.indexOf(name + ":");
        if (i < 0)
        {
            return -1;
        }
        int j = i + name.length() + 1;
        int k = j;
        while (k < locator.length() && Character.isDigit(locator.charAt(k)))
        {
            k++;
        }
        return Integer.parseInt(locator.substring(j, k));
    }

    private synchronized void select(String locator)
    {
        playlist = field(locator, "PLAYLIST");
        duration = Settings.forPlaylist("bdplayer.duration", playlist, 60);
        markSpacing = Settings.forPlaylist("bdplayer.markSpacing", playlist, 10);
        angles = (int) Settings.forPlaylist("bdplayer.angles", playlist, 1);
        audioStreams = (int) Settings.forPlaylist("bdplayer.audioStreams", playlist, 4);
        subtitleStreams = (int) Settings.forPlaylist("bdplayer.subtitleStreams", playlist, 4);
        int mark = field(locator, "ITEM");
        if (mark < 0)
        {
            mark = field(locator, "MARK");
        }
        moveTo(markTime(mark));
    }

    private int marks()
    {
        return Math.max(1, (int) Math.ceil(duration / markSpacing));
    }

    private double markTime(int mark)
    {
        return Math.max(0, Math.min(mark, marks() - 1)) * markSpacing;
    }

    private int markAt(double t)
    {
        return Math.min((int) (t / markSpacing), marks() - 1);
    }

    private synchronized double time()
    {
        if (state != Started)
        {
            return base;
        }
        double t = base + (System.currentTimeMillis() - anchor) * rate / 1000.0;
        return Math.max(0, Math.min(duration, t));
    }

    private synchronized void moveTo(double t)
    {
        base = Math.max(0, Math.min(duration, t));
        anchor = System.currentTimeMillis();
    }

    private void showChapter()
    {
        if (this == current)
        {
            RegisterAccess.getInstance().setPSR(5, markAt(time()) + 1);
        }
    }

    private String where()
    {
        double t = time();
        return "at mark " + markAt(t) + " (" + Math.round(t * 10) / 10.0 + " s)";
    }

    private String name()
    {
        String s = "0000" + playlist;
        return "playlist " + s.substring(s.length() - 5);
    }

    private void tick()
    {
        double t = time();
        if (rate > 0 && t >= duration)
        {
            end();
        }
        else if (rate < 0 && t <= 0)
        {
            // Rewound to the start: normal play from there.
            setRate(1);
        }
        else
        {
            showChapter();
        }
    }

    private synchronized void end()
    {
        if (state == Started)
        {
            base = duration;
            state = Prefetched;
            running.removeElement(this);
            post(new EndOfMediaEvent(this, Started, Prefetched, Prefetched, new Time(base)));
            if (sound == null)
            {
                BDPlayer.log(name() + " ended " + where());
            }
        }
    }

    private void post(ControllerEvent e)
    {
        synchronized (queue)
        {
            queue.addElement(e);
            queue.notifyAll();
        }
    }

    private void dispatch()
    {
        while (true)
        {
            ControllerEvent e;
            synchronized (queue)
            {
                while (queue.isEmpty())
                {
                    try
                    {
                        queue.wait();
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
                e = (ControllerEvent) queue.remove(0);
            }
            if (e instanceof PrefetchCompleteEvent)
            {
                // Lets the caller of prefetch() begin waiting for the event first.
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException ie)
                {
                }
            }
            Object[] all = listeners.toArray();
            for (int i = 0; i < all.length; i++)
            {
                try
                {
                    ((ControllerListener) all[i]).controllerUpdate(e);
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
            if (e instanceof ControllerClosedEvent)
            {
                return;
            }
        }
    }

    public void addControllerListener(ControllerListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
    }

    public void removeControllerListener(ControllerListener listener)
    {
        listeners.removeElement(listener);
    }

    public synchronized void realize()
    {
        if (state < Realized)
        {
            state = Realized;
        }
        post(new RealizeCompleteEvent(this, state, state, state));
    }

    public synchronized void prefetch()
    {
        int previous = state;
        if (state < Prefetched)
        {
            state = Prefetched;
        }
        post(new PrefetchCompleteEvent(this, previous, state, state));
    }

    /**
     * Unlike a JMF Player, which realizes and prefetches by itself when started from an earlier
     * state, this start goes straight to Started from any state and posts no realize or prefetch
     * events.
     */
    public synchronized void start()
    {
        if (closed || state == Started)
        {
            return;
        }
        // Started again at its end, as a JMF player, it stays there and ends at once: a replay
        // needs setMediaTime first.
        anchor = System.currentTimeMillis();
        state = Started;
        running.addElement(this);
        post(new StartEvent(this, Prefetched, Started, Started, new Time(base), new Time(System.currentTimeMillis() * 1000000L)));
        post(new MediaPresentedEvent(this));
        if (sound != null)
        {
            BDPlayer.log("sound " + sound + " started");
        }
        else
        {
            current = this;
            RegisterAccess.getInstance().setPSR(6, playlist);
            showChapter();
            BDPlayer.log(name() + " started " + where());
        }
    }

    /**
     * The time is ignored and playback starts at once, whereas JMF's syncStart waits until the
     * time base reaches the given time.
     */
    public void syncStart(Time at)
    {
        start();
    }

    public synchronized void stop()
    {
        if (state == Started)
        {
            base = time();
            state = Prefetched;
            running.removeElement(this);
            post(new StopByRequestEvent(this, Started, Prefetched, Prefetched, new Time(base)));
            if (sound == null)
            {
                BDPlayer.log(name() + " stopped " + where());
            }
        }
    }

    /**
     * Does nothing and posts no DeallocateEvent, where a JMF controller releases its resources and
     * falls back to Realized.
     */
    public void deallocate()
    {
    }

    public synchronized void close()
    {
        stop();
        if (!closed)
        {
            closed = true;
            post(new ControllerClosedEvent(this));
        }
    }

    public synchronized int getState()
    {
        return state;
    }

    public synchronized int getTargetState()
    {
        return state;
    }

    public float getRate()
    {
        return rate;
    }

    public synchronized float setRate(float newRate)
    {
        moveTo(time());
        rate = newRate;
        post(new RateChangeEvent(this, newRate));
        if (sound == null)
        {
            BDPlayer.log(name() + " rate " + newRate + " " + where());
        }
        return newRate;
    }

    /**
     * No MediaTimeSetEvent is posted, unlike JMF, which notifies listeners after each
     * setMediaTime.
     */
    public void setMediaTime(Time t)
    {
        moveTo(t.getSeconds());
        showChapter();
    }

    public Time getMediaTime()
    {
        return new Time(time());
    }

    public long getMediaNanoseconds()
    {
        return (long) (time() * 1000000000L);
    }

    public Time getDuration()
    {
        return new Time(duration);
    }

    public Control[] getControls()
    {
        return controls;
    }

    /**
     * The control that implements the interface of that fully qualified name, or null.
     */
    public Control getControl(String name)
    {
        for (int i = 0; i < controls.length; i++)
        {
            // Only the interfaces that each control class declares directly are matched, so asking
            // for a superinterface such as javax.media.Control gives null, where a JMF player
            // returns any control that is of the named type.
            Class[] types = controls[i].getClass().getInterfaces();
            for (int j = 0; j < types.length; j++)
            {
                if (types[j].getName().equals(name))
                {
                    return controls[i];
                }
            }
        }
        return null;
    }

    public Time getStartLatency()
    {
        return LATENCY_UNKNOWN;
    }

    /**
     * The master is ignored and getTimeBase hands out a fresh system time base on each call,
     * whereas a JMF player adopts the master it is given.
     */
    public void setTimeBase(TimeBase master)
    {
    }

    public TimeBase getTimeBase()
    {
        return new SystemTimeBase();
    }

    /**
     * The stop time is dropped and getStopTime always reports RESET, so playback never halts at a
     * set time with a StopAtTimeEvent as in JMF.
     */
    public void setStopTime(Time stopTime)
    {
    }

    public Time getStopTime()
    {
        return RESET;
    }

    public Time getSyncTime()
    {
        return getMediaTime();
    }

    public Time mapToTimeBase(Time t)
    {
        return t;
    }

    public Component getVisualComponent()
    {
        return null;
    }

    public GainControl getGainControl()
    {
        return null;
    }

    public Component getControlPanelComponent()
    {
        return null;
    }

    /**
     * Added controllers are not driven by this player, unlike JMF, where the player takes over
     * their state changes and timing.
     */
    public void addController(javax.media.Controller controller)
    {
    }

    public void removeController(javax.media.Controller controller)
    {
    }

    private abstract class PlayerControl implements Control
    {
        public Component getControlComponent()
        {
            return null;
        }
    }

    private class Marks extends PlayerControl implements PlaybackControl
    {
        public void skipToMark(int mark)
        {
            if (mark < 0 || mark >= marks())
            {
                throw new IllegalArgumentException("no mark " + mark + " in " + name());
            }
            moveTo(markTime(mark));
            showChapter();
        }
    }

    private class PlayListChange extends PlayerControl implements PlayListChangeControl
    {
        public void selectPlayList(BDLocator locator)
        {
            select(locator.toExternalForm());
            if (Playback.this == current)
            {
                RegisterAccess.getInstance().setPSR(6, playlist);
            }
            showChapter();
        }
    }

    // PSR 3: the angle, from 1.
    private class Angles extends PlayerControl implements AngleControl
    {
        public int getAvailableAngles()
        {
            return angles;
        }

        public int getCurrentAngle()
        {
            return RegisterAccess.getInstance().getPSR(3);
        }

        public void selectAngle(int angle)
        {
            if (angle < 1 || angle > angles)
            {
                throw new IllegalArgumentException("no angle " + angle + " in " + name());
            }
            RegisterAccess.getInstance().setPSR(3, angle);
        }

        public void selectDefaultAngle()
        {
            RegisterAccess.getInstance().setPSR(3, 1);
        }
    }

    // PSR 1: the primary audio stream, from 1.
    private class Audio extends PlayerControl implements PrimaryAudioControl
    {
        public int getCurrentStreamNumber()
        {
            return RegisterAccess.getInstance().getPSR(1);
        }

        public String[] listAvailableLanguages()
        {
            return new String[0];
        }

        public int[] listAvailableStreamNumbers()
        {
            return streams(audioStreams);
        }

        /**
         * A language request changes nothing and no languages are listed, unlike the Blu-ray
         * control, which selects a stream in that language.
         */
        public void selectLanguage(String language)
        {
        }

        public void selectStreamNumber(int num)
        {
            // Any number is written to PSR 1 without a check against audioStreams, whereas the
            // Blu-ray control rejects a stream that is not available.
            RegisterAccess.getInstance().setPSR(1, num);
        }
    }

    // PSR 2: bits 0-11 the subtitle stream, bit 31 set while subtitles are shown.
    private class Subtitles extends PlayerControl implements SubtitlingControl
    {
        /**
         * Subtitle listeners are dropped, so they never hear of changes to PSR 2, whether made
         * here or by the player's S key.
         */
        public void addSubtitleListener(SubtitleListener listener)
        {
        }

        public void removeSubtitleListener(SubtitleListener listener)
        {
        }

        public int getCurrentStreamNumber()
        {
            return RegisterAccess.getInstance().getPSR(2) & 0xFFF;
        }

        public int[] listAvailableStreamNumbers()
        {
            return streams(subtitleStreams);
        }

        public void selectStreamNumber(int num)
        {
            RegisterAccess r = RegisterAccess.getInstance();
            r.setPSR(2, (r.getPSR(2) & 0x80000000) | (num & 0xFFF));
        }

        public String selectDefaultLanguage()
        {
            return null;
        }

        public boolean isSubtitlingOn()
        {
            return RegisterAccess.getInstance().getPSR(2) < 0;
        }

        /**
         * Returns the state before the call.
         */
        public boolean setSubtitling(boolean on)
        {
            RegisterAccess r = RegisterAccess.getInstance();
            int v = r.getPSR(2);
            r.setPSR(2, on ? v | 0x80000000 : v & 0x7FFFFFFF);
            return v < 0;
        }

        public boolean isPipSubtitleMode()
        {
            return false;
        }

        public boolean setPipSubtitleMode(boolean mode)
        {
            return false;
        }
    }

    private class VideoSize extends PlayerControl implements AWTVideoSizeControl
    {
        public Dimension getSourceVideoSize()
        {
            return new Dimension(1920, 1080);
        }

        public boolean setSize(AWTVideoSize size)
        {
            // The size is stored and reported as accepted but affects nothing else here, and the
            // source size is fixed at 1920 by 1080.
            videoSize = size;
            return true;
        }
    }

    private static int[] streams(int n)
    {
        int[] s = new int[n];
        for (int i = 0; i < n; i++)
        {
            s[i] = i + 1;
        }
        return s;
    }
}
