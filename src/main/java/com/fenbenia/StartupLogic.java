/*
 * Defines the pluggable startup behaviour. MenuXlet runs it on its own thread and passes it title
 * changes, player events and remote key events, each key event on a fresh thread.
 */
package com.fenbenia;

import com.fenbenia.event.TitleChangeListener;
import com.fenbenia.media.PlayerListener;

import org.dvb.event.UserEventListener;

/**
 * Startup behaviour plugged into the MenuXlet.
 * 
 */

public interface StartupLogic
	extends TitleChangeListener, PlayerListener, UserEventListener, Runnable
{
	
	/**
	 * StartupLogicFactory calls this right after the no-argument constructor, before the instance
	 * is registered or run.
	 */
	public void setMenuXlet(MenuXlet menuXlet);
	
	public void setMenuLanguage(String lang, int id);
	
	/**
	 * MenuXlet.destroyXlet calls this first and swallows any exception it throws.
	 */
	public void destroy();
	
}
