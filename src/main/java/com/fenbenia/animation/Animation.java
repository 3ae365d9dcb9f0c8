/*
 * Base for timed animations: nextFrame advances by elapsed milliseconds; isFinished reports
 * completion.
 */
package com.fenbenia.animation;

public abstract class Animation {
	
	public abstract void nextFrame(long timeDelta);
	
	public abstract boolean isFinished();
	
}
