package com.miritro.javafile;

import android.app.Activity;
import android.view.View;

import com.misarex.turaco_sounds.R;

/**
 * One listener serves both buttons of a list row. url holds the raw resource id that is passed to
 * the player or the downloader.
 */
public class ListviewBtnClickListner implements View.OnClickListener {

	int position,url;
	Activity activity;
	private RingtonePlayer player;

	public ListviewBtnClickListner(int mediaUrl,int position,
			Activity activity) {
		super();
		this.position = position;
		this.activity = activity;
		url=mediaUrl;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_play1:
			// Each play click replaces the stored player with a new one.
			player = new RingtonePlayer(url,activity);
			player.startPlaying();
			break;

		case R.id.btn_setting1:
			FileDownloader fileDownloader = new FileDownloader(activity,url);
			fileDownloader.startDownload();
			break;
		default:
			break;
		}
	}
}
