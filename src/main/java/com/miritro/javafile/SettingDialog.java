/*
 * Shows the options from the setting_dialog string array in a dialog list and acts on the tapped
 * row by its position: three rows register the copied file in MediaStore and make it the default
 * ringtone, alarm or notification sound, one opens a contact picker and one shares the file. The
 * file path is kept in a static field that the constructor overwrites. As a result, the most
 * recently built instance decides which file every instance acts on. The dialog is dismissed after
 * every tap, whether or not the position matched an action.
 */
package com.miritro.javafile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.misarex.turaco_sounds.R;

import java.io.File;

public class SettingDialog implements AdapterView.OnItemClickListener {
	private Dialog dialog;
	private Activity act;
	private String[] optionArray;
	/**
	 * Static, so every new SettingDialog replaces the path for all instances.
	 */
	public static String filePath;
	/**
	 * Request code for the contact pick; the result is delivered to the activity's
	 * onActivityResult, not to this class.
	 */
	public final static int CONTACT_CHOOSER_ACTIVITY_CODE = 0x00012001;

	public SettingDialog(Activity activity, String filepath) {
		super();
		this.act = activity;
		filePath = filepath;
		dialog = new Dialog(act);
		dialog.setTitle("Save As a");
	}
	
	public void showDialog(){
		dialog.setContentView(R.layout.layout_listview);
		ListView listview=dialog.findViewById(R.id.main_grid_view);
		optionArray=act.getResources().getStringArray(R.array.setting_dialog);
		listview.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, optionArray));
		listview.setOnItemClickListener(this);
		listview.setBackgroundColor(Color.WHITE);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Arguments are (ring, notification, alarm), so position 1 sets the alarm and position 2
		// sets the notification sound.
		switch (position) {
		case 0:
			useToneAs(true, false, false);
			break;
		case 1:
			useToneAs(false, false, true);
			break;
		case 2:
			useToneAs(false, true, false);
			break;
		case 3:
			contactRingtone();
			break;
		case 4:
			shareRingtone();
			break;
		}
		dialog.dismiss();
	}

	public void shareRingtone() {
		File shareFile=new File(filePath);
		Uri oURI= Uri.fromFile(shareFile);
		Intent shareIntent=new Intent(Intent.ACTION_SEND);
		shareIntent.setType("audio/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM,oURI);
		act.startActivity(Intent.createChooser(shareIntent, "Share Via"));
		
	}

	public void contactRingtone() {
		
		Intent it= new Intent(Intent.ACTION_PICK);
		// MIME type that asks for a list of contacts.
		it.setType("vnd.android.cursor.dir/contact");
		act.startActivityForResult(it, CONTACT_CHOOSER_ACTIVITY_CODE);
		
	}

	/**
	 * The flags are tested in the order ring, notification, alarm, and the first true one wins;
	 * with all false the row is still inserted and "Set" is still shown.
	 */
	public void useToneAs(boolean ring, boolean notification, boolean alarm) {

		File ringFile = new File(filePath);
		if (ringFile.exists()) {
			ContentValues content = new ContentValues();
			content.put(MediaStore.MediaColumns.DATA,
					ringFile.getAbsolutePath());
			content.put(MediaStore.MediaColumns.TITLE, "ring");
			content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			content.put(MediaStore.MediaColumns.SIZE, ringFile.length());
			content.put(MediaStore.Audio.Media.ARTIST, "tone"+SystemClock.elapsedRealtime());
			// The row is marked as ringtone, notification and alarm alike, whichever flag was
			// chosen.
			content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			content.put(MediaStore.Audio.Media.IS_ALARM, true);
			content.put(MediaStore.Audio.Media.IS_MUSIC, false);

			// Picks the internal or external audio collection Uri according to where the path
			// lives.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile
					.getAbsolutePath());
			Uri newUri = act.getContentResolver().insert(uri, content);
			// A row that was not inserted, or a failure while setting the default, shows an error
			// instead of "Set".
			try {
				if (newUri == null) {
					// Turns a failed insert into an exception so the catch below shows the error
					// toast instead of "Set".
					throw new IllegalStateException("No media row for " + ringFile.getAbsolutePath());
				}
				if (ring) {
					RingtoneManager.setActualDefaultRingtoneUri(act,
							RingtoneManager.TYPE_RINGTONE, newUri);
					Log.i("ring_path", ringFile.getAbsolutePath());
				} else if (notification) {
					RingtoneManager.setActualDefaultRingtoneUri(act,
							RingtoneManager.TYPE_NOTIFICATION, newUri);
					Log.i("notification_path", ringFile.getAbsolutePath());
				} else if (alarm) {
					RingtoneManager.setActualDefaultRingtoneUri(act,
							RingtoneManager.TYPE_ALARM, newUri);
					Log.i("alarm_path", ringFile.getAbsolutePath());
				}
				Toast.makeText(act, "Set", Toast.LENGTH_SHORT).show();
			} catch (Throwable t) {
				t.printStackTrace();
				Toast.makeText(act, "Error : " + t, Toast.LENGTH_SHORT).show();
			}
		} else {
			// A missing file skips the MediaStore insert entirely.
			Log.i("file path", ringFile.getAbsolutePath());
			Toast.makeText(act, "Error--404", Toast.LENGTH_SHORT).show();
		}
	}
}
