/*
 * Callback for title events; the manager calls it on a new thread per event.
 */
package com.fenbenia.event;

import java.util.EventListener;

public interface TitleChangeListener extends EventListener {

	void titleChangeEventReceived(TitleChangeEvent evt);

}
