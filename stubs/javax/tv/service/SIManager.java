// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.service;

import javax.tv.locator.Locator;

import bdstub.Xlets;

public abstract class SIManager
{
    protected SIManager()
    {
    }

    public static SIManager createInstance()
    {
        return new SIManager()
        {
            // Every title number is a title; any other locator gives null.
            public Service getService(Locator locator)
            {
                // An unknown locator gives null here, unlike JavaTV, which throws
                // InvalidLocatorException.
                return Xlets.getTitle(locator.toExternalForm());
            }
        };
    }

    public abstract Service getService(Locator locator) throws SecurityException;
}
