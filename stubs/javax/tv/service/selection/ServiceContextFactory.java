// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package javax.tv.service.selection;

import javax.tv.xlet.XletContext;

import bdstub.Xlets;

public abstract class ServiceContextFactory
{
    private static ServiceContextFactory instance = new ServiceContextFactory()
    {
        // The player has one title context, shared by every xlet.
        public ServiceContext getServiceContext(XletContext ctx)
        {
            return Xlets.getTitleContext();
        }
    };

    protected ServiceContextFactory()
    {
    }

    public static ServiceContextFactory getInstance()
    {
        return instance;
    }

    public abstract ServiceContext getServiceContext(XletContext ctx) throws SecurityException, ServiceContextException;
}
