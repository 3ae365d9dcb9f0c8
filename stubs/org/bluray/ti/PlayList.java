// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.ti;

public interface PlayList
{
    public int getId();

    public PlayItem[] getPlayItems();
}
