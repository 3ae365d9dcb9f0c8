// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.dvb.media;

import java.util.EventListener;

public interface SubtitleListener extends EventListener
{
}
