// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.havi.ui;

import java.awt.Container;

/**
 * A container on the player's screen (see HSceneFactory).
 */
public class HScene extends Container
{
    HScene()
    {
    }

    public void dispose()
    {
        if (getParent() != null)
        {
            getParent().remove(this);
        }
    }
}
