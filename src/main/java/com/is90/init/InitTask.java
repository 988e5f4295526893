/*
 * Copies one voice file into the library folder in the background when the stored copy does not
 * match the expected size. doInBackground builds the file name from the voice number, reads the
 * expected size from string resources and compares it with the file on storage. onPostExecute runs
 * on the UI thread and reports completion to the owning VoiceInitializer, which keeps the task
 * count and the dialog.
 */
package com.is90.init;

import android.os.AsyncTask;
import android.util.Log;

import com.is90.Reader3.R;
import com.is90.engine.TtsEngine;

import java.io.File;
import java.io.FileInputStream;

final class InitTask extends AsyncTask<Integer, Void, Void> {

	final VoiceInitializer owner;

	InitTask(VoiceInitializer voiceInitializer) {
		owner = voiceInitializer;
	}

	@Override
	protected final Void doInBackground(Integer... params) {
		// The voice number names the file, e.g. 3 gives VOICE03.DAT.
		int voice = params[0];
		long defaultSize = 0;
		// A fresh initializer over the owner's context does the copy, leaving the owner's count
		// and dialog untouched.
		VoiceInitializer voiceInitializer = new VoiceInitializer(owner.context);
		String sFileName = String.format("VOICE0%d.DAT", voice);
		String dPath = TtsEngine.libraryPath();
		// With no storage mounted there is nowhere to copy to.
		if (dPath == null) {
			return null;
		}
		String dFileName = String.format("VOICE0%d.DAT", voice);
		
		String fileName = dPath + dFileName;
		
		// expected file size for the voice
		long size = 0;
		// Each listed voice has its expected byte count stored as a string resource.
		switch (voice) {
		case 0:
			size = Long.parseLong(voiceInitializer.context.getString(R.string.TTS_SIZE_00));
			break;
		case 1:
			size = Long.parseLong(voiceInitializer.context.getString(R.string.TTS_SIZE_01));
			break;
		case 3:
			size = Long.parseLong(voiceInitializer.context.getString(R.string.TTS_SIZE_03));
			break;
		case 4:
			size = Long.parseLong(voiceInitializer.context.getString(R.string.TTS_SIZE_04));
			break;
		default:
			break;
		}
		
		try {
			File file = new File(fileName);
			if (file.exists()) {
				FileInputStream fInputStream = new FileInputStream(file);
				// A missing file leaves defaultSize at 0.
				defaultSize = fInputStream.available();
				fInputStream.close();
			} else {
				Log.e("\ufffd\ufffd\u0221\ufffd\u013c\ufffd\ufffd\ufffd\u0421", "\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// copy again when the stored file is missing or has the wrong size
		if (defaultSize != size) {
			voiceInitializer.copyAssetIfNeeded(sFileName, dPath, dFileName);
		}
		return null;
	}

	@Override
	protected final synchronized void onPostExecute(Void init) {
		// Each finished task undoes one increment made by startInit; the dialog closes only when
		// the last pending task finishes.
		owner.pendingTasks--;
		if (owner.pendingTasks <= 0) {
			owner.dismissDialog();
		}
		super.onPostExecute(init);
	}

}
