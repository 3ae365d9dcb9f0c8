// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.system;

import bdstub.Settings;

/**
 * The player's register file: 4096 general purpose registers, all 0 at power-on (the first
 * getInstance call), and the player status registers, initialised from the settings. One file
 * for the whole disc session, shared by every xlet.
 */
public class RegisterAccess
{
    private static RegisterAccess instance;

    private int[] gpr = new int[4096];
    private int[] psr = new int[128];

    private RegisterAccess()
    {
        // A region A player: parental level 255 (no limit), menu language "eng", region 1.
        psr[1] = 1;
        psr[2] = 1;
        psr[3] = 1;
        psr[4] = 0xFFFF;
        psr[13] = 255;
        psr[18] = 0x656E67;
        psr[20] = 1;
        for (int i = 0; i < psr.length; i++)
        {
            psr[i] = (int) Settings.getLong("bdplayer.psr." + i, psr[i]);
        }
    }

    public static synchronized RegisterAccess getInstance()
    {
        if (instance == null)
        {
            instance = new RegisterAccess();
        }
        return instance;
    }

    public synchronized int getGPR(int num)
    {
        return gpr[num];
    }

    public synchronized void setGPR(int num, int value)
    {
        gpr[num] = value;
    }

    public synchronized int getPSR(int num)
    {
        return psr[num];
    }

    /**
     * Only the player writes player status registers.
     */
    public synchronized void setPSR(int num, int value)
    {
        // The real RegisterAccess has no setPSR, so xlets can only read player status registers.
        psr[num] = value;
    }
}
