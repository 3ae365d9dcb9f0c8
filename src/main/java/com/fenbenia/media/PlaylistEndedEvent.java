/*
 * A PlayerEvent subtype that adds nothing and only passes its source upward.
 */
package com.fenbenia.media;

public class PlaylistEndedEvent extends PlayerEvent {
  public PlaylistEndedEvent(Object source) {
    super(source);
  }
}
