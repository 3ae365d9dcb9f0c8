// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.media;

import javax.media.Control;

public interface AngleControl extends Control
{
    public int getAvailableAngles();

    public int getCurrentAngle();

    public void selectAngle(int angle);

    public void selectDefaultAngle();
}
