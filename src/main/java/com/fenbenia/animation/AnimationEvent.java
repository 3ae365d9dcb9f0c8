/*
 * Abstract base for animation events; it only keeps the source object through EventObject.
 */
package com.fenbenia.animation;

import java.util.EventObject;

public abstract class AnimationEvent extends EventObject {
	public AnimationEvent(Object source) {
		super(source);
	}
}
