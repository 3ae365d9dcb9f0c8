/*
 * Reads and changes the multi-angle selection of a JMF Player through the Blu-ray AngleControl.
 * Each method looks the control up by class name, caching the Class object in a shared static on
 * first use, and logs any Exception through Debugging.dmsg instead of passing it on. On failure
 * the getters fall back to 1.
 */
package com.fenbenia.util;

import javax.media.Player;

import org.bluray.media.AngleControl;

public class AngleChangeUtility {
    
    /**
     * Filled lazily by whichever method runs first; its name is the key handed to
     * Player.getControl.
     */
    static Class angleControlClass;
    
    /**
     * Selects the specified angle.
     * @param angle_id
     * @param player
     */
    public static void setAngle(int angle_id, Player player){
        try {
            // If getControl yields null or another type, the next line or the cast throws, and the
            // catch logs it.
            AngleControl ac = (AngleControl) player.getControl((angleControlClass == null ? angleControlClass = classForName("org.bluray.media.AngleControl") : angleControlClass).getName());
            ac.selectAngle(angle_id);
        } catch (Exception e) {
            Debugging.dmsg("setAngle(int angle_id, Player player) "+e);
        }
    }
    
    public static int getCurrentAngle(Player player){
        try {
            AngleControl ac = (AngleControl) player.getControl((angleControlClass == null ? angleControlClass = classForName("org.bluray.media.AngleControl") : angleControlClass).getName());
            return ac.getCurrentAngle();
        } catch (Exception e) {
            Debugging.dmsg("getCurrentAngle(Player player) "+e);
        }
        // Reached only after the lookup or query threw, so 1 is reported as the current angle.
        return 1;
    }
    
    public static int getAvailableAngles(Player player){
        // Starts at 1 so that a failed lookup reports a single angle.
        int angles=1;
        try {
            AngleControl ac = (AngleControl) player.getControl((angleControlClass == null ? angleControlClass = classForName("org.bluray.media.AngleControl") : angleControlClass).getName());
            angles=ac.getAvailableAngles();
        } catch (Exception e) {
            Debugging.dmsg("getAvailableAngles(Player player) "+e);
        }
        return angles;
    }
    
    public static void setDefaultAngle(Player player){
        try {
            AngleControl ac = (AngleControl) player.getControl((angleControlClass == null ? angleControlClass = classForName("org.bluray.media.AngleControl") : angleControlClass).getName());
            ac.selectDefaultAngle();
        } catch (Exception e) {
            Debugging.dmsg("setDefaultAngle(Player player) "+e);
        }
    }
    
    /**
     * A missing class becomes NoClassDefFoundError, an Error that the callers' catch (Exception)
     * blocks do not catch.
     */
    static Class classForName(String cs) {
        try {
            return Class.forName(cs);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
      }
}
