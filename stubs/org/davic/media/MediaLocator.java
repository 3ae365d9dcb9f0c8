// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.davic.media;

import org.davic.net.Locator;

/**
 * Hands the locator's external form ("bd://...") to JMF, which takes the protocol from it.
 */
public class MediaLocator extends javax.media.MediaLocator
{
    public MediaLocator(Locator locator)
    {
        super(locator.toExternalForm());
    }
}
