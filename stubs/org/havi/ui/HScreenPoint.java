// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.havi.ui;

public class HScreenPoint
{
    /**
     * Values are dropped here; HAVi stores them in x and y.
     */
    public HScreenPoint(float x, float y)
    {
    }
}
