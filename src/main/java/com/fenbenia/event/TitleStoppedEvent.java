/*
 * Fired by the manager when register 1998 stops reading 1; it carries the title current then.
 */
package com.fenbenia.event;

public class TitleStoppedEvent extends TitleChangeEvent {

	public TitleStoppedEvent(Object source) {
		super(source);
	}
}
