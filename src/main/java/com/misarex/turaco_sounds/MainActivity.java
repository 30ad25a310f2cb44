/*
 * Fills the list as LoadRingtonThread hands batches to onResultLoad, and finishes the
 * contact-ringtone pick that SettingDialog starts. The contact gets whatever path
 * SettingDialog.filePath holds when the result arrives.
 */
package com.misarex.turaco_sounds;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miritro.javafile.ListviewBtnClickListner;
import com.miritro.javafile.ResultLoadListner;
import com.miritro.javafile.RingtoneDetails;
import com.miritro.javafile.SettingDialog;
import com.miritro.javathread.LoadRingtonThread;

import java.io.File;

/**
 * Lists the bundled tones as LoadRingtonThread publishes them. Each row's play and save buttons
 * share one ListviewBtnClickListner.
 */
public class MainActivity extends Activity implements ResultLoadListner {

	private ArrayAdapter<RingtoneDetails> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		adapter = new ArrayAdapter<RingtoneDetails>(this, R.layout.layout_listview_row) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one. Both listeners are replaced
				// below, so a reused row never keeps an earlier position's tone.
				View row = convertView != null ? convertView : getLayoutInflater()
						.inflate(R.layout.layout_listview_row, parent, false);
				RingtoneDetails details = getItem(position);
				((TextView) row.findViewById(R.id.tv_title)).setText(details.getTitle());
				// A fresh listener is built on every getView call. It carries this row's raw id
				// and position to both buttons.
				ListviewBtnClickListner listner = new ListviewBtnClickListner(
						details.getRingtoneid(), position, MainActivity.this);
				row.findViewById(R.id.btn_play1).setOnClickListener(listner);
				row.findViewById(R.id.btn_setting1).setOnClickListener(listner);
				return row;
			}
		};
		((ListView) findViewById(R.id.main_grid_view)).setAdapter(adapter);
		// Started only after the adapter is attached, because each result batch is appended to
		// adapter.
		new LoadRingtonThread(this).execute();
	}

	@Override
	public void onResultLoad(RingtoneDetails... details) {
		// Appends after the existing items, so tones appear in the order the batches arrive. An
		// empty call adds nothing.
		adapter.addAll(details);
	}

	/**
	 * Takes the contact that SettingDialog's contact pick returns and gives it the saved tone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled pick or a result with no data leaves the contact unchanged.
		if (requestCode == SettingDialog.CONTACT_CHOOSER_ACTIVITY_CODE
				&& resultCode == RESULT_OK && data != null) {
			ContentValues values = new ContentValues();
			// Stored as a file URI string rather than a plain path.
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
					Uri.fromFile(new File(SettingDialog.filePath)).toString());
			getContentResolver().update(data.getData(), values, null, null);
		}
	}
}
