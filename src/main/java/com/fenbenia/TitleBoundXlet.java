package com.fenbenia;

import com.fenbenia.event.TitleChangeManager;
import com.fenbenia.util.BDProperties;
import com.fenbenia.util.Debugging;

import java.awt.Component;

import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextException;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import org.bluray.system.RegisterAccess;

/**
 * Title-bound xlet that records its title number in general purpose registers,
 * or changes title straight away when started in title 2.
 */

public class TitleBoundXlet extends Component implements Xlet, ServiceContextListener
{

	private static final long serialVersionUID = 0L;

	/**
	 * The XletContext handed down to us.
	 */
	private XletContext context;
	
	// org id
	private String org_id;

	// The thing to get to the menu xlet
	private String title_changer;

	private int myTitle = 0;
	
	/**
	 * This method is required by the <code>Xlet</code> interface.
	 * 
	 * @param unconditional Whether to release resources unconditionally.
	 * 
	 * @throws XletStateChangeException Thrown if the Xlet wishes to continue to run
	 * or if another exception occurs.
	 */    
	public void destroyXlet(boolean unconditional) throws XletStateChangeException
	{
		Debugging.dmsg("TitleBoundXlet.destroyXlet()");
		
		RegisterAccess.getInstance().setGPR(1998, 0);

	}


	/**
	 * This method is required by the <code>Xlet</code> interface.
	 * 
	 * @see Xlet
	 * 
	 * @param xletContext An XletContext that allows for inter-xlet communication.
	 * 
	 * @throws XletStateChangeException If an exception occurs while attempting to
	 * initialize the Xlet.
	 * 
	 */
	public void initXlet(XletContext xletContext) throws XletStateChangeException
	{
		Debugging.dmsg("TitleBoundXlet.initXlet()");
		
		// remember the context
		context = xletContext;
		
		// read the organisation id
		org_id = (String) context.getXletProperty("dvb.org.id");
		// Path of the menu xlet used for title changes, built from the organisation id and the
		// main app id, e.g. "/<org>/4000/MenuXlet" when no argument is given.
		title_changer = "/" + org_id + "/" + getMainApp() + "/MenuXlet";
	}

	/**
	 * This method is required by the <code>Xlet</code> interface.
	 * 
	 * @see Xlet
	 */
	public void pauseXlet() 
	{
	}

	/**
	 * This method is required by the <code>Xlet</code> interface.
	 *
	 * @throws XletStateChangeException If an exception occurs while attempting to
	 * start the Xlet.
	 */
	public void startXlet() throws XletStateChangeException
	{
		Debugging.dmsg("TitleBoundXlet.startXlet()");
		myTitle = BDProperties.getTitleNumber();
		
		
		
		// In title 2, this xlet clears GPR 1999 and changes title at once, so it never sets GPRs
		// 1997 or 1998.
		if(myTitle == 2)
		{
			Debugging.dmsg("jumping to title 0!!!!!");
			
			RegisterAccess.getInstance().setGPR(1999, 0);
			TitleChangeManager.changeTitleAsynchronous(context, 48);
			
			return;
		}
		
		// wait while GPR 1997 is still set
		try
		{
			// Polls every 200 ms while GPR 1997 holds 1. An interrupt or error ends the wait
			// early.
			while(RegisterAccess.getInstance().getGPR(1997) == 1)
				Thread.sleep(200);
		}catch(Exception e){}
		
		// GPR 1997 is set first, then 1998, then the title in 1999. GPR 1998 is cleared again in
		// destroyXlet.
		RegisterAccess.getInstance().setGPR(1997, 1);
		RegisterAccess.getInstance().setGPR(1998, 1);
		RegisterAccess.getInstance().setGPR(1999, myTitle);
		
	}


	/**
	 * This method will get the service context this xlet was launched from.
	 * The default service context is also returned if this xlet was not launched from
	 * an app.
	 * 
	 * @return ServiceContext The service context this xlet was started from.
	 * 
	 * @throws SecurityException If the caller does not have TitlePermission for the
	 * Title.
	 * @throws ServiceContextException If trying to ServiceContextFactory.getServiceContext.
	 */
	public ServiceContext getServiceContext() throws SecurityException, ServiceContextException
	{
		// obtain this xlet's default service context
		ServiceContextFactory scf = ServiceContextFactory.getInstance();
		return scf.getServiceContext(context);
	}

	/**
	 * Once an app starts, this will notify us via an event, once the disc has been selected.  We can
	 * then start to play the disc.
	 * 
	 * @param e The event that is received.
	 * 
	 */
	public void receiveServiceContextEvent(ServiceContextEvent e)
	{

		if(e instanceof NormalContentEvent)
		{
			synchronized(this)
			{
				this.notifyAll();
			}
		}
	}
	
	
	
	private String getMainApp()
	{
		try
		{
			String mainApp[] = (String[]) context.getXletProperty("javax.tv.xlet.args");
			// The first xlet argument names the main app. With no arguments the lookup throws and
			// "4000" is used.
			return mainApp[0];
		}catch(Exception E){return "4000";}
		
		
		 
	}
	
}
