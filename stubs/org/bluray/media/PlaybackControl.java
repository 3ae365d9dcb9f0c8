// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

import javax.media.Control;

public interface PlaybackControl extends Control
{
    public void skipToMark(int mark) throws IllegalArgumentException;
}
