// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.ti;

public interface Disc
{
    public String getId();
}
