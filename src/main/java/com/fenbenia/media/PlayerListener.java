package com.fenbenia.media;

import java.util.EventListener;

/**
 * A listener for player events.
 */
public interface PlayerListener extends EventListener {
	/**
	 * Receives each player event carrying the playlist given to setPlaylist.
	 */
	public void playerEventReceived(PlayerEvent evt);
}
