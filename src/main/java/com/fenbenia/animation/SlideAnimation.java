package com.fenbenia.animation;

import com.fenbenia.ui.components.Button;
import com.fenbenia.ui.components.Icon;

/**
 * Moves a target from (startX, startY) to (endX, endY) over animationTime milliseconds in a
 * straight line.
 */
public class SlideAnimation extends Animation {
	
	// true if the slide is finished
	protected boolean finished = false;
	
	// the slide settings
	protected int startX, endX, startY, endY;
	
	// current values
	protected float currentX;
	protected float currentY;
	
	// time for animation to proceed in milliseconds
	protected long animationTime;
	
	// the target object to slide
	protected Icon target;
	
	/**
	 * Creates a new SlideAnimation
	 */
	public SlideAnimation(Icon icon, int startX, int startY, int endX, int endY,
	  long animationTime) {
		this.target = icon;
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
		this.animationTime = animationTime;
		this.currentX = startX;
		this.currentY = startY;
	}
	
	public SlideAnimation(Button btn, int startX, int startY, int endX, int endY,
	  long animationTime) {
		this.target = btn;
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
		this.animationTime = animationTime;
		this.currentX = startX;
		this.currentY = startY;
	}
	
	/**
	 * Advances the Icon to the next frame. Do not call this method to advance
	 * the Icon to the next frame. Use the AnimationManager.
	 */
	public void nextFrame(long timeDelta) {
		if (finished)
			return;
		
		// move towards the next position
		currentX += ((float)endX - startX) * timeDelta / animationTime;
		currentY += ((float)endY - startY) * timeDelta / animationTime;
				
		// check if we're at the final position; a slide with equal ends is there at once
		if ((startX > endX && currentX <= endX)
		  || (startX < endX && currentX >= endX)
		  || (startY > endY && currentY <= endY)
		  || (startY < endY && currentY >= endY)
		  || (startX == endX && startY == endY)) {
			target.setPosition(endX, endY);
			finished = true;
		}
		else
			target.setPosition((int)currentX, (int)currentY);
	}
	
	public boolean isFinished() {
		return finished;
	}
	
}
