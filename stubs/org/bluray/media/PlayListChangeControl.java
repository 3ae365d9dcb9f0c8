// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

import javax.media.Control;

import org.bluray.net.BDLocator;

public interface PlayListChangeControl extends Control
{
    public void selectPlayList(BDLocator locator);
}
