// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.davic.net;

public class InvalidLocatorException extends Exception
{
    public InvalidLocatorException()
    {
    }

    public InvalidLocatorException(String s)
    {
        super(s);
    }
}
