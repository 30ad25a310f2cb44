/*
 * Each startPlaying call creates a new MediaPlayer for the stored raw resource and starts it at
 * once, keeping no reference to it.
 */
package com.miritro.javafile;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Plays one bundled raw resource.
 */
public class RingtonePlayer {

	int rawId;
	Activity activity;

	public RingtonePlayer(int rawId, Activity activity) {
		super();
		this.rawId = rawId;
		this.activity = activity;
	}

	public void startPlaying() {
		MediaPlayer.create(activity, rawId).start();
	}
}
