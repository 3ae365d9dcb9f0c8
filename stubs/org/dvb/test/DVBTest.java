// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.test;

import java.io.IOException;

public class DVBTest
{
    public static void log(String id, String message) throws IOException
    {
        System.out.println(id + message);
    }
}
