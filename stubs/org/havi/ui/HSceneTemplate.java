// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.havi.ui;

public class HSceneTemplate
{
    public HSceneTemplate()
    {
    }

    /**
     * Ignored here; HAVi keeps each preference.
     */
    public void setPreference(int preference, Object object, int priority)
    {
    }
}
