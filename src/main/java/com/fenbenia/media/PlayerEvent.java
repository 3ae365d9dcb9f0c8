/*
 * Abstract base for player events, carrying a Playlist that stays null until setPlaylist is
 * called.
 */
package com.fenbenia.media;

import java.util.EventObject;

public abstract class PlayerEvent extends EventObject {
	protected Playlist playlist;

	public PlayerEvent(Object source) {
		super(source);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist pl) {
		playlist = pl;
	}

}
