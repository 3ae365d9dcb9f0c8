// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.application;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The player lists no application attributes.
 */
public class AppsDatabase
{
    private static AppsDatabase instance = new AppsDatabase();

    private AppsDatabase()
    {
    }

    public static AppsDatabase getAppsDatabase()
    {
        return instance;
    }

    public Enumeration getAppAttributes(AppsDatabaseFilter filter)
    {
        return new Vector().elements();
    }
}
