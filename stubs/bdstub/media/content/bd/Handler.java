// Part of the stand-in Blu-ray player (stubs/): JMF's Player handler for bd:// content.
package bdstub.media.content.bd;

import bdstub.Playback;

public class Handler extends Playback
{
    public Handler()
    {
    }
}
