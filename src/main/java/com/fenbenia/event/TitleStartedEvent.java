/*
 * Fired by the manager when the polled title register changes; it carries the new title.
 */
package com.fenbenia.event;

public class TitleStartedEvent extends TitleChangeEvent {

	public TitleStartedEvent(Object source) {
		super(source);
	}
}
