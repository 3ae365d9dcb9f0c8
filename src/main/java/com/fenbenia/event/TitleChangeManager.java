/*
 * Polls Blu-ray general purpose registers on a timer thread and turns their changes into title
 * started and title stopped events for registered listeners. All state is static, so every
 * instance from getInstance shares one listener list, one timer and one cached title, and events
 * only flow after the first getInstance call. Each tick compares register 1999 with the cached
 * title and register 1998 with the cached active flag. changeTitle starts a jump, mutes listener
 * events for it and blocks until the polled title matches or its waits run out.
 */
package com.fenbenia.event;

import com.fenbenia.util.Debugging;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.tv.service.SIManager;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

public class TitleChangeManager {
	/**
	 * Raw list of TitleChangeListener, and every access here synchronizes on the list itself.
	 */
	protected static ArrayList listeners = new ArrayList();
	protected static Timer titleCheckerTimer = null;
	protected static TitleCheckerTask titleCheckerTask;
	/**
	 * While true, fireTitleChangeEvent skips listeners but still wakes changeTitle.
	 */
	protected static boolean knownTitleJump = false;
	protected static boolean tbxActive = false;
	protected static boolean titleReloading;

	protected static int titleNumber;

	public static TitleChangeManager getInstance() {
		// Only the first call resets the registers and starts the poller; later calls just return
		// a new object over the same static state.
		if (titleCheckerTimer == null) {

			RegisterAccess.getInstance().setGPR(1997, 0);	// tbx_trigger
			RegisterAccess.getInstance().setGPR(1998, 0);	// tbx_active
			titleReloading = (RegisterAccess.getInstance().getGPR(2000) == 1);
			// When register 2000 reads 1, the title already stored in register 1999 is kept
			// instead of being reset to 65535.
			if (titleReloading) {
				titleNumber = RegisterAccess.getInstance().getGPR(1999);
			} else {
				RegisterAccess.getInstance().setGPR(1999, 65535);
				titleNumber = 65535;
			}
			titleCheckerTimer = new Timer();
			titleCheckerTask = new TitleCheckerTask();
			// First poll after 1000 ms, then every 100 ms.
			titleCheckerTimer.schedule(titleCheckerTask, 1000, 100);
		}

		return new TitleChangeManager();
	}

	// The list is used under its own lock, since listeners come and go on other threads while the
	// timer thread fires events.
	public void addTitleChangeListener(TitleChangeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	public void removeTitleChangeListener(TitleChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	static void fireTitleChangeEvent(TitleChangeEvent evt) {
		Debugging.dmsg("fireTitleChangeEvent");
		if (!knownTitleJump)
		{
		synchronized (listeners) {
		for (int i = 0; i < listeners.size(); i++) {
			// Each listener gets its own new thread, so listeners may run concurrently and in any
			// order, and a slow one does not hold up the timer.
			Thread thread = new Thread(new EventRunnable(evt,
					(TitleChangeListener) listeners.get(i)));
			thread.start();
		}
		}
		}
		else
		{
			Debugging.dmsg("known title jump ignored");
		}
		//inform changeTitle() about the jump
		synchronized (titleChangeLock) {
			titleChangeLock.notifyAll();
		}
	}

	protected static class TitleCheckerTask extends TimerTask {
		public void run() {
			boolean newTbxActive = (RegisterAccess.getInstance().getGPR(1998) == 1);
			int newTitleNumber = RegisterAccess.getInstance().getGPR(1999);

			// tbx just has been deactivated
			if (!newTbxActive && tbxActive) {
				// clear tbx_trigger (gpr[1997])
				RegisterAccess.getInstance().setGPR(1997, 0);
				// A stop is fired before any start in the same tick and carries the title cached
				// before this tick's read.
				TitleStoppedEvent evt = new TitleStoppedEvent(new Object());
				evt.setTitle(titleNumber);
				fireTitleChangeEvent(evt);
			}
			tbxActive = newTbxActive;

			// Example: cached 65535 and register value 3 fire a started event with title 3; the
			// next tick sees 3 equal to 3 and fires nothing.
			if (titleNumber != newTitleNumber) {
				titleNumber = newTitleNumber;
				TitleStartedEvent evt = new TitleStartedEvent(new Object());
				evt.setTitle(titleNumber);
				fireTitleChangeEvent(evt);
			}
		}
	}

	protected static class EventRunnable implements Runnable {
		TitleChangeEvent evt;
		TitleChangeListener listener;

		EventRunnable(TitleChangeEvent evt, TitleChangeListener listener) {
			this.evt = evt;
			this.listener = listener;
		}
		public void run() {
			listener.titleChangeEventReceived(evt);
		}
	}

	public static void changeTitleAsynchronous(XletContext xtc, int t)
{
       	ServiceContextFactory factory = ServiceContextFactory.getInstance();

       	try{
       		// Any failure here, including a failed cast, is swallowed, so the caller only notices
       		// it because the polled title never changes.
       		TitleContext tc = (TitleContext)factory.getServiceContext(xtc);

       		SIManager manager = SIManager.createInstance();

       		BDLocator loc = new BDLocator(null, t, -1);

       		Title title = (Title)manager.getService(loc);

       		if (title != null){
       			tc.start(title, true);
       		}
       	}catch (Throwable e){
       		// failures are ignored
       	}
        }



	protected static final Object titleChangeLock = new Object();

	// Set while changeTitle makes its one retry.
	protected static boolean retryingTitleChange = false;

	
	public static void changeTitle(XletContext xtc, int title) {

		if (title == getTitleNumber())
			return;

		knownTitleJump = true;

		// the title change is asynchronous, so we
		// need to hang here waiting for confirmation about
		// title change.
		changeTitleAsynchronous(xtc, title);

		int remainingRetries = 15;
		// Up to 15 waits of at most 1000 ms each; a notify from any fired event ends a wait early
		// so the title is rechecked.
		while (getTitleNumber() != title && remainingRetries > 0) {
			synchronized (titleChangeLock) {
				try {
					titleChangeLock.wait(1000);
				} catch (InterruptedException ee) {
					// we were interrupted, just continue
				}
				remainingRetries--;
			}
		}

		// let's not ignore failures completely, but retry only once, so that a title that never
		// arrives returns to the caller after two rounds of waits
		if (remainingRetries == 0 && !retryingTitleChange) {
			Debugging.dmsg("changeTitle failed or interrupted, retrying...");
			retryingTitleChange = true;
			// The nested call makes its own 15 waits and returns at once if the title has arrived
			// meanwhile; the flag stops any deeper nesting.
			changeTitle(xtc, title);
			retryingTitleChange = false;
		}

		// Reached after the retry as well, so listener events resume even when the title never
		// arrived.
		knownTitleJump = false;
	}

	public static int getTitleNumber() {
		return titleNumber;
	}

	public static boolean getTitleReloading() {
		return titleReloading;
	}

	public static void setTitleReloading() {
		// Only writes the register; titleReloading itself is read just once, in the first
		// getInstance call.
		RegisterAccess.getInstance().setGPR(2000, 1);
	}
}
