package com.fenbenia.animation;

import java.util.EventListener;

/**
 * An object implementing this interface should receive events when an animation
 * is completed.
 * @see AnimationManager
 * @see Animation
 * @see AnimationEvent
 */
public interface AnimationListener extends EventListener {

	/**
	 * Indicates that an event has been received.
	 * @param evt The AnimationEvent which occurred.
	 */
	public void animationEventReceived(AnimationEvent evt);

}
