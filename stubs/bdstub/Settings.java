// Part of the stand-in Blu-ray player (stubs/): the player's settings, read from system properties.
package bdstub;

/**
 * Settings are system properties named bdplayer.*; a per-playlist value is the same name
 * followed by "." and the playlist number, e.g. bdplayer.duration.5.
 */
public class Settings
{
    public static String get(String key, String def)
    {
        String v = System.getProperty(key);
        return v == null ? def : v.trim();
    }

    /**
     * Decimal, or hexadecimal with a leading "0x".
     */
    public static long getLong(String key, long def)
    {
        String v = get(key, null);
        if (v == null)
        {
            return def;
        }
        if (v.toLowerCase().startsWith("0x"))
        {
            return Long.parseLong(v.substring(2), 16);
        }
        return Long.parseLong(v);
    }

    public static double getDouble(String key, double def)
    {
        String v = get(key, null);
        return v == null ? def : Double.parseDouble(v);
    }

    static double forPlaylist(String key, int playlist, double def)
    {
        return getDouble(key + "." + playlist, getDouble(key, def));
    }
}
