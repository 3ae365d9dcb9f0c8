package com.fenbenia.animation;

import com.fenbenia.MenuXlet;

import java.util.ArrayList;

/**
 * The AnimationManager provides a simple interface via which to run animations
 * in the MenuViewers.
 *
 * The AnimationManager can be in one of two states. The first state is
 * 'unstarted'. The constructor will create a new AnimationManager
 * in this mode. In this mode, the AnimationManager is dormant. It does not
 * advance the animation frames at all. The second state is 'started'. To
 * start the AnimationManager running, call startAnimation().
 *
 * You can also run animations synchronously by calling
 * runAnimationSynchronously().
 */
public class AnimationManager {

	private static final long minimumFrameDuration = 16L;

	protected MenuXlet menuXlet;

	protected ArrayList listeners = new ArrayList();
	protected ArrayList animations = new ArrayList();

	protected boolean animationStarted = false;

	// time of the last rendered frame
	protected long lastFrameTime;

	/**
	 * Constructs a new AnimationManager. The manager is initially unstarted.
	 * @param menuXlet The menuXlet.
	 */
	public AnimationManager(MenuXlet menuXlet) {
		this.menuXlet = menuXlet;
	}

	/**
	 * Starts the animation. The animation may not be running synchronously
	 * with this method. The AnimationEvent which occurs when the animation
	 * is complete can be listened to using the AnimationListener interface.
	 */
	public void startAnimation() {
		animationStarted = true;
		// -1 marks "no frame yet", so the first nextFrame passes a delta of 0 instead of time
		// since some old frame.
		lastFrameTime = -1L;
	}

	/**
	 * Runs an animation synchronously.
	 */
	public void runAnimationSynchronously() {
		startAnimation();

		// start our own event loop here
		long startTime;
		// Blocks the calling thread until every animation finishes, since nextFrame clears
		// animationStarted then.
		while (animationStarted) {
			startTime = System.currentTimeMillis();
			nextFrame();

			menuXlet.getLayoutManager().paintScreen();
			// The modulo keeps the sleep between 1 and 16 ms even when a frame overruns: a 37 ms
			// frame gives 37 % 16 = 5, so it sleeps 11 ms.
			long frameDuration = (System.currentTimeMillis() - startTime) % minimumFrameDuration;
			try {
				Thread.sleep(minimumFrameDuration - frameDuration);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * Adds an animation to be run.
	 */
	public void addAnimation(Animation animation) {
		animations.add(animation);
	}

	/**
	 * Tells the animations that another timer tick has expired, and therefore
	 * they should advance to the next frame. If the manager is not started,
	 * calling this method will have no effect.
	 */
	public void nextFrame() {
		if (!animationStarted)
			return;

		long currentTime = System.currentTimeMillis();
		// Elapsed milliseconds since the previous frame, or 0 on the first frame after
		// startAnimation.
		long timeDelta = (lastFrameTime == -1L ? 0L : currentTime
				- lastFrameTime);

		boolean allAnimationsDone = true;
		for (int i = 0; i < animations.size(); i++) {
			Animation animation = (Animation) animations.get(i);
			animation.nextFrame(timeDelta);

			// only let the animation end once all the animations are done
			if (!animation.isFinished())
				allAnimationsDone = false;
		}

		lastFrameTime = currentTime;

		// With no animations added this is true on the first frame, so the manager ends and fires
		// the event at once.
		if (allAnimationsDone) {
			// clear the animations
			animations.clear();

			// we're no longer in the started state; this comes before the event, so a listener
			// that starts a new animation from it is not stopped here
			animationStarted = false;

			// create and send the animation event
			AnimationEvent evt = new AnimationEndedEvent(this);
			fireAnimationEvent(evt);
		}
	}

	public void addAnimationListener(AnimationListener listener) {
		listeners.add(listener);
	}

	public void removeAnimationListener(AnimationListener listener) {
		listeners.remove(listener);
	}

	void fireAnimationEvent(AnimationEvent evt) {
		// Wakes any thread waiting on this manager's monitor before listeners are told.
		synchronized (this) {
			// notify all the threads which are waiting for an event to occur
			this.notifyAll();
		}
		// notify listeners about event
		for (int i = 0; i < listeners.size(); i++) {
			// Each listener runs on its own new thread, so listeners may run concurrently and
			// after this method returns.
			Thread thread = new Thread(new EventRunnable(evt,
					(AnimationListener) listeners.get(i)));
			thread.start();
		}
	}

	protected class EventRunnable implements Runnable {
		AnimationEvent evt;
		AnimationListener listener;

		EventRunnable(AnimationEvent evt, AnimationListener listener) {
			this.evt = evt;
			this.listener = listener;
		}

		public void run() {
			listener.animationEventReceived(evt);
		}
	}

}
