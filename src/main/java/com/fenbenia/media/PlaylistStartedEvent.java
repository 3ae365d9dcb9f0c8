/*
 * A PlayerEvent subtype with no state of its own, forwarding only its source.
 */
package com.fenbenia.media;

public class PlaylistStartedEvent extends PlayerEvent {
  public PlaylistStartedEvent(Object source) {
    super(source);
  }
}
