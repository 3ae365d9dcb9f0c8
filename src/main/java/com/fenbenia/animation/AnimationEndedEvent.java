/*
 * Concrete animation event, raised with its source once every queued animation finishes.
 */
package com.fenbenia.animation;

public class AnimationEndedEvent extends AnimationEvent {

	public AnimationEndedEvent(Object source) {
		super(source);
	}

}
