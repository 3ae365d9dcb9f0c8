// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

public class StreamNotAvailableException extends Exception
{
    public StreamNotAvailableException()
    {
    }

    public StreamNotAvailableException(String s)
    {
        super(s);
    }
}
