/*
 * Copies voice files from the app's assets into the library folder while a spinner dialog is
 * shown. startInit opens the dialog unless one is already showing, counts one more pending task
 * and starts an InitTask for the voice. Each InitTask may call copyAssetIfNeeded, and its
 * completion lowers the count and dismisses the dialog when none remain.
 */
package com.is90.init;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the voice library files from the assets to the library folder.
 * 
 */
public final class VoiceInitializer {
	Context context = null;

	public VoiceInitializer() {
	}

	public VoiceInitializer(Context context) {
		this.context = context;
	}

	/**
	 * Tasks started by startInit and not yet finished.
	 */
	int pendingTasks = 0;
	private ProgressDialog progressDialog;

	public static VoiceInitializer newInstance(Context c) {
		return new VoiceInitializer(c);
	}

	final void copyAssetIfNeeded(String sFileName, String sPath, String dFileName) {
		String fileName = sPath + "/" + dFileName;
		File path = new File(sPath);

		if (!path.exists()) {
			// Creates any missing parent folders so the output stream can open the file.
			path.mkdirs();
		}

		try {
			File file = new File(fileName);
			long fileSize = 0;

			if ((!file.exists()) || (fileSize == 0L)) {
				// Both streams are closed however the copy ends.
				try (InputStream inputStream = context.getResources().getAssets().open(sFileName);
						FileOutputStream outputStream = new FileOutputStream(fileName)) {
					try {
						// Copies in 64 KiB chunks; read returns -1 at the end of the asset, which
						// ends the loop.
						byte[] buffer = new byte[1024 * 64];
						while (true) {
							int readLen = inputStream.read(buffer);
							if (readLen <= 0) {
								break;
							}
							outputStream.write(buffer, 0, readLen);
						}
						outputStream.flush();
					} catch (IOException e) {
						// A copy that fails part way leaves no partial voice file for the engine.
						file.delete();
						throw e;
					}
				}
				Log.i(" InitializeTTsFile", "语音库更新完毕");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DEBUG", "" + e.toString());
		}
	}

	public final void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Must be called on the UI thread, since it shows a dialog and starts an AsyncTask.
	 */
	public final synchronized void startInit(int voice) {
		// A dialog already showing is reused, so several voices share one spinner.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("初始化语音引擎，请稍等……");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		pendingTasks++;
		new InitTask(this).execute(voice);
	}
}
