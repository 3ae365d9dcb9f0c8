/*
 * Plain holder for an item's audio and subtitle stream counts; both start at zero, and the setters
 * store any value unchecked.
 */
package com.fenbenia.media;

//- Playitem - object.
public class Playitem
{
	// - fields
	private int audioStreams = 0;
	private int subtitleStreams = 0;

	public void setAudioStreams(int as) {
		audioStreams = as;
	}
	
	public void setSubtitleStreams(int sts) {
		subtitleStreams = sts;
	}

	// - get
	public int getAudioStreams() {
		return audioStreams;
	}
	
	public int getSubtitleStreams() {
		return subtitleStreams;
	}

	
	
} //--- end - Playitem
