package com.fenbenia;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface defines the expected methods that Remote objects must implement in order
 * to listen for TitleChange events
 * 
 *
 */
public interface TitleChangeHandler 
	extends Remote
{
	/**
	 * Called remotely over RMI, so every method must declare RemoteException.
	 */
	public void titleStarted(int title_id) throws RemoteException;
	public void titleStopped(int title_id) throws RemoteException;
		
}
