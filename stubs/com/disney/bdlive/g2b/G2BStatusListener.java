// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package com.disney.bdlive.g2b;

import java.util.EventListener;

public interface G2BStatusListener extends EventListener
{
    public void statusChanged(G2BStatusEvent evt);
}
