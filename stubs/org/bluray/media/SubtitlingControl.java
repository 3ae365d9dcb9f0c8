// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

import javax.media.Control;

import org.dvb.media.SubtitleListener;

public interface SubtitlingControl extends Control
{
    public void addSubtitleListener(SubtitleListener listener);

    public void removeSubtitleListener(SubtitleListener listener);

    public int getCurrentStreamNumber();

    public int[] listAvailableStreamNumbers();

    public void selectStreamNumber(int num) throws StreamNotAvailableException;

    public String selectDefaultLanguage();

    public boolean isSubtitlingOn();

    public boolean setSubtitling(boolean on);

    public boolean isPipSubtitleMode();

    public boolean setPipSubtitleMode(boolean mode);
}
