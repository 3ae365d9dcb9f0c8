// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

import javax.media.Control;

public interface PrimaryAudioControl extends Control
{
    public int getCurrentStreamNumber();

    public String[] listAvailableLanguages();

    public int[] listAvailableStreamNumbers();

    public void selectLanguage(String language);

    public void selectStreamNumber(int num) throws StreamNotAvailableException;
}
