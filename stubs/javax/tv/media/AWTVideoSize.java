// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.media;

import java.awt.Rectangle;

public class AWTVideoSize
{
    private Rectangle source;
    private Rectangle dest;

    public AWTVideoSize(Rectangle source, Rectangle dest)
    {
        this.source = source;
        this.dest = dest;
    }
}
