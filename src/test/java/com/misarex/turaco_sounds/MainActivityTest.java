/*
 * Robolectric tests that drive MainActivity through its own views. Each test starts with the list
 * already holding twenty tones, clicks row buttons or Save-as rows, and checks the shadows
 * Robolectric keeps for media players, the content resolver, system settings, toasts and started
 * intents. Loading and copying run on real threads that post back to the main looper, so every
 * wait goes through idleUntil. Several tests save the first tone more than once, and the
 * resolver's recorded inserts and updates pile up over a test.
 */
package com.misarex.turaco_sounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.miritro.javafile.SettingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private ListView tones;

	@Before
	public void launch() {
		// setup() runs the activity through create, start and resume, so onCreate has already
		// started the tone loader.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tones = activity.findViewById(R.id.main_grid_view);
		// The list fills only when the loader's results reach onResultLoad, so setup waits for all
		// twenty rows before any test body runs.
		idleUntil(() -> tones.getCount() == 20);
	}

	@Test
	public void launchListsTheTwentyTonesAndClosesLoadingDialog() {
		// The latest dialog should be the loader's progress dialog. It may still be open, so the
		// test waits for it to close.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading...", ((ShadowProgressDialog) shadowOf(loading)).getMessage());
		idleUntil(() -> !loading.isShowing());
		for (int i = 0; i < 20; i++) {
			// row(i) builds position i afresh, and position 0 is expected to read "Turaco 1".
			TextView title = row(i).findViewById(R.id.tv_title);
			assertEquals("Turaco " + (i + 1), title.getText().toString());
			// The README's start command shows the list through this line.
			System.out.println("row " + (i + 1) + ": " + title.getText());
		}
	}

	@Test
	public void playButtonsPlayTheirRowsTone() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created from here on adds its shadow to players, in creation order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Each source gets a 1000 ms duration and no preparation delay, so MediaPlayer.create can
		// prepare it and start reaches STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(0).findViewById(R.id.btn_play1).performClick();
		row(19).findViewById(R.id.btn_play1).performClick();
		assertEquals(2, players.size());
		// Row 0 plays ringtone_1 and row 19 plays ringtone_20, so a row's resource number is its
		// position plus one.
		assertEquals(R.raw.ringtone_1, players.get(0).getSourceResId());
		assertEquals(R.raw.ringtone_20, players.get(1).getSourceResId());
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		}
	}

	@Test
	public void saveCopiesTheToneBehindProgressDialogThenOffersSaveAs() throws Exception {
		ListView saveAs = saveFirstTone();
		File file = new File(SettingDialog.filePath);
		// The copy must sit directly in external storage and be named tone followed by digits, for
		// example tone3.mp3.
		assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
		assertTrue(file.getName().matches("tone\\d+\\.mp3"));
		try (InputStream raw = activity.getResources().openRawResource(R.raw.ringtone_1)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// In the order of SettingDialog's switch.
		String[] options = {"Ringtone", "Alarm", "Notification", "Contact Ringtone", "Share"};
		assertEquals(5, saveAs.getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(options[i], saveAs.getItemAtPosition(i));
		}
	}

	@Test
	public void failedCopyClosesProgressShowsErrorToastAndNoSaveAs() throws Exception {
		File plainFile = File.createTempFile("plain", ".txt");
		// External storage now points beneath a regular file, so the sd directory cannot be
		// created and the copy fails.
		ShadowEnvironment.setExternalStorageDirectory(new File(plainFile, "sd").toPath());
		row(0).findViewById(R.id.btn_setting1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : "));
		// No dialog opens after the progress dialog, and that dialog holds no list, so no Save-as
		// list is offered.
		assertEquals(progress, ShadowDialog.getLatestDialog());
		assertNull(progress.findViewById(R.id.main_grid_view));
		assertFalse(progress.isShowing());
	}

	@Test
	public void saveAsRowsSetRingtoneAlarmAndNotification() {
		// Setting keys in the order of the first three Save-as rows, indexed by the clicked
		// position.
		String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT,
				Settings.System.NOTIFICATION_SOUND};
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		for (int position = 0; position < 3; position++) {
			clickSaveAs(saveFirstTone(), position);
			// Inserts accumulate over the loop, so the last one belongs to the click just made.
			ContentValues row = resolver.getInsertStatements()
					.get(resolver.getInsertStatements().size() - 1).getContentValues();
			assertEquals(SettingDialog.filePath, row.getAsString(MediaStore.MediaColumns.DATA));
			String uri = Settings.System.getString(activity.getContentResolver(), settings[position]);
			// Each setting must hold the media content URI for the file's path, followed by a
			// slash and a further segment.
			assertTrue(uri, uri.startsWith(
					MediaStore.Audio.Media.getContentUriForPath(SettingDialog.filePath) + "/"));
			assertEquals("Set", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, resolver.getInsertStatements().size());

		// A media store that keeps no row: the ringtone stays and "Set" is not shown.
		String ringtone = Settings.System.getString(activity.getContentResolver(), settings[0]);
		// Replaces the media store with a provider that keeps nothing and whose insert returns
		// null.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		clickSaveAs(saveFirstTone(), 0);
		assertEquals(ringtone, Settings.System.getString(activity.getContentResolver(), settings[0]));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : "));
	}

	@Test
	public void saveAsOnGoneFileGivesError404AndInsertsNothing() {
		ListView saveAs = saveFirstTone();
		// The file is removed after the Save-as list opens, so the click works on a path that no
		// longer exists.
		assertTrue(new File(SettingDialog.filePath).delete());
		clickSaveAs(saveAs, 0);
		assertEquals("Error--404", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void shareRowStartsChooserWithTheFile() {
		clickSaveAs(saveFirstTone(), 4);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(new File(SettingDialog.filePath)),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void contactRowGivesPickedContactTheToneAndCancelChangesNothing() {
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		clickSaveAs(saveFirstTone(), 3);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A canceled pick with null data must not update any contact.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(resolver.getUpdateStatements().isEmpty());

		// A fresh save is needed because clicking a row closes the Save-as list.
		clickSaveAs(saveFirstTone(), 3);
		pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals(1, resolver.getUpdateStatements().size());
		ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
		assertEquals(contact, update.getUri());
		assertEquals(Uri.fromFile(new File(SettingDialog.filePath)).toString(),
				update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
	}

	/** The activity's own adapter builds the row, as the list does for a visible one. */
	private android.view.View row(int position) {
		// A null convertView makes the adapter inflate a new row on each call, with listeners
		// bound to this position.
		return tones.getAdapter().getView(position, null, tones);
	}

	/** Saves row 1's tone and returns the Save-as list, once the progress dialog is closed. */
	private ListView saveFirstTone() {
		row(0).findViewById(R.id.btn_setting1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The copy runs off the main thread, so the test waits for it to close the progress
		// dialog.
		idleUntil(() -> !progress.isShowing());
		TextView text = progress.findViewById(R.id.cur_pg_tv);
		// The progress text must have reached 100% before closing. The text itself serves as the
		// failure message.
		assertTrue(text.getText().toString(), text.getText().toString().endsWith("(100%)"));
		// The Save-as dialog is now the latest one, and its list shares the id main_grid_view with
		// the activity's list.
		return ShadowDialog.getLatestDialog().findViewById(R.id.main_grid_view);
	}

	private void clickSaveAs(ListView saveAs, int position) {
		saveAs.performItemClick(saveAs.getAdapter().getView(position, null, saveAs), position,
				position);
		// A click on any Save-as row must also close the Save-as list.
		assertFalse(saveAs.isShown());
	}

	/** AsyncTask and FileDownloader work on real threads and post back to the main looper. */
	private static void idleUntil(BooleanSupplier done) {
		// Deadline ten seconds out, so a stuck background task fails with "timed out" instead of
		// hanging.
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs everything already posted to the main looper, such as results and dismissals
			// from the worker threads.
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the worker threads a chance to post more before the next check.
			Thread.yield();
		}
	}
}
