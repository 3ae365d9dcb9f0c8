package com.fenbenia.animation;

import com.fenbenia.ui.components.Button;
import com.fenbenia.ui.components.Icon;

/**
 * Moves a target's alpha from startAlpha to endAlpha over animationTime milliseconds, then sets
 * endAlpha exactly.
 */
public class FadeAnimation extends Animation {
	
	// true if the fade is finished
	protected boolean finished = false;
	
	// the fade settings
	protected float startAlpha, endAlpha;
	
	// current values
	protected float currentAlpha;
	
	// time for animation to proceed in milliseconds
	protected long animationTime;
	
	// the target object to fade
	protected Icon target;
	
	/**
	 * Creates a new FadeAnimation which will fade the target between alpha
	 * values startAlpha and endAlpha over the course of animationTime
	 * milliseconds.
	 */
	public FadeAnimation(Icon icon, float startAlpha, float endAlpha,
	  long animationTime) {
		this.target = icon;
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
		this.animationTime = animationTime;
		this.currentAlpha = startAlpha;
	}
	
	public FadeAnimation(Button btn, float startAlpha, float endAlpha,
	  long animationTime) {
		this.target = btn;
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
		this.animationTime = animationTime;
		this.currentAlpha = startAlpha;
	}
	
	/**
	 * Advances the Icon to the next frame. Do not call this method to advance
	 * the Icon to the next frame. Use the AnimationManager.
	 */
	public void nextFrame(long timeDelta) {
		if (finished)
			return;
				
		// Linear step by elapsed time: going 0 to 1 over 500 ms, a 50 ms frame adds 0.1.
		currentAlpha += (endAlpha - startAlpha) * timeDelta / animationTime;
				
		// check if we're at the final alpha point; a fade with equal ends is there at once
		if ((startAlpha > endAlpha && currentAlpha <= endAlpha)
		  || (startAlpha < endAlpha && currentAlpha >= endAlpha)
		  || startAlpha == endAlpha) {
			target.setAlpha(endAlpha);
			finished = true;
		}
		else
			target.setAlpha(currentAlpha);
	}
	
	public boolean isFinished() {
		return finished;
	}
	
}
