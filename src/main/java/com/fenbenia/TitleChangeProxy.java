package com.fenbenia;

import java.rmi.RemoteException;

/**
 * This is the Proxy class for the TitleChange proxies to reference.  This implements
 * the TitleChangeHandler interface and is registered as the remote object for the 
 * RMI calls.
 * 
 *
 */
public class TitleChangeProxy
	implements TitleChangeHandler
{
	
	private MenuXlet menuXlet;
	
	/**
	 * Leaves menuXlet null, so both callbacks do nothing.
	 */
	public TitleChangeProxy()
	{
		// nothing!
	}
	
	public TitleChangeProxy(MenuXlet xlet)
	{
		menuXlet = xlet;
	}
	
	public void titleStarted(int title_id)
		throws RemoteException
	{
		if(menuXlet != null)
			menuXlet.notifyTitleStarted(title_id);
	}
	
	public void titleStopped(int title_id)
		throws RemoteException
	{
		// Forwards to notifyTitleStopped, whose body is empty.
		if(menuXlet != null)
			menuXlet.notifyTitleStopped(title_id);
	}
}
