package com.miritro.javafile;

import android.app.Activity;
import android.view.View;

import com.misarex.turaco_sounds.R;

/**
 * One listener serves both buttons of a list row. rawId is passed to the player or the downloader.
 */
public class ListviewBtnClickListner implements View.OnClickListener {

	int position,rawId;
	Activity activity;
	private RingtonePlayer player;

	public ListviewBtnClickListner(int rawId,int position,
			Activity activity) {
		super();
		this.position = position;
		this.activity = activity;
		this.rawId=rawId;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_play1:
			// Each play click replaces the stored player with a new one.
			player = new RingtonePlayer(rawId,activity);
			player.startPlaying();
			break;

		case R.id.btn_setting1:
			FileDownloader fileDownloader = new FileDownloader(activity,rawId);
			fileDownloader.startDownload();
			break;
		default:
			break;
		}
	}
}
