/*
 * Copies one raw audio resource into a new mp3 file at the root of external storage, on a worker
 * thread, while a progress dialog shows bytes copied. startDownload builds the dialog first, and
 * only then starts the thread, because every UI update the worker posts uses the dialog, progress
 * bar and label that showProgress stores in fields. The worker shares downloadedSize and totalSize
 * with those posted runnables. When the copy ends it closes the dialog and opens SettingDialog
 * with the new file's path; any exception instead closes the dialog and shows a toast.
 */
package com.miritro.javafile;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misarex.turaco_sounds.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileDownloader {

	TextView cur_val;
	Dialog dialog;
	ProgressBar pb;
	/**
	 * Only grows during the copy; each posted runnable reads it when it runs on the UI thread, so
	 * the label can show a later count than the one at the moment of posting.
	 */
	int downloadedSize = 0;
	int totalSize = 0;
	String downloadedFileName;
	Activity context;
	String localStoreFilePath;
	int dwnload_file_id;

	public FileDownloader(Activity context, int file_id) {
		super();
		this.context = context;
		this.dwnload_file_id = file_id;
	}

	public void startDownload() {
		// Runs on the caller's thread, which must be the UI thread because it creates and shows a
		// Dialog.
		showProgress(dwnload_file_id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFile();
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	void downloadFile() {
		try {
			File SDCardRoot = Environment.getExternalStorageDirectory();

			// The name comes from milliseconds since boot, e.g. 123456 gives "tone123456.mp3", so
			// copies made at different moments get separate files.
			downloadedFileName = "tone"+ SystemClock.elapsedRealtime() + ".mp3";
			File file = new File(SDCardRoot, downloadedFileName);

			localStoreFilePath = file.getAbsolutePath();

			FileOutputStream fileOutput = new FileOutputStream(file);

			InputStream inputStream = context.getResources().openRawResource(
					dwnload_file_id);
			AssetFileDescriptor fd = context.getResources()
					.openRawResourceFd(dwnload_file_id);

			// The byte length comes from the resource's file descriptor, not from the stream, and
			// is cast to int for the progress bar maximum.
			totalSize = (int) fd.getLength();
			context.runOnUiThread(new Runnable() {
				public void run() {
					pb.setMax(totalSize);
				}
			});

			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// read returns -1 at end of stream; the loop also stops on a zero-length read.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				// update the progressbar //
				context.runOnUiThread(new Runnable() {
					public void run() {
						pb.setProgress(downloadedSize);
						// For 51200 of 102400 bytes this gives 50.0, and the label reads
						// "Downloaded 50KB / 100KB (50%)"; KB values use integer division, so 1500
						// bytes shows as 1KB.
						float per = ((float) downloadedSize / totalSize) * 100;
						cur_val.setText("Downloaded " + downloadedSize / 1024
								+ "KB / " + totalSize / 1024 + "KB (" + (int) (per)
								+ "%)");
					}
				});
			}
			// close the streams when complete //
			fileOutput.close();
			inputStream.close();
			// The next dialog is created on the UI thread because Dialog must be built there.
			context.runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
					SettingDialog setting = new SettingDialog(context,
							localStoreFilePath);
					setting.showDialog();
				}
			});
		} catch (final Exception e) {
			// Any failure in the copy, including opening the output file, ends here: the progress
			// dialog closes and a long toast shows the error.
			showError("Error : Please check your internet connection " + e);
		}
	}

	/**
	 * Called from the worker thread, so both the dismiss and the toast are posted to the UI
	 * thread.
	 */
	void showError(final String err) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(context, err, Toast.LENGTH_LONG).show();

			}
		});
	}

	void showProgress(int file_id) {

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.setTitle("Download Progress");

		// Not cancelable: only the end of the copy or an error closes it.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tv1)).setText("Downloading... ");
		cur_val = dialog.findViewById(R.id.cur_pg_tv);
		cur_val.setText("Starting download...");
		dialog.show();

		pb = dialog.findViewById(R.id.progress_bar);
		pb.setProgress(0);
		pb.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.green_progress));

	}
}
