/*
 * On click, creates the engine from VOICE00.DAT plus VOICE02.DAT found in TtsEngine.libraryPath().
 * It logs the paths, whether the first file exists and the JniCreate result, then makes five
 * setParam calls.
 */
package com.is90.Tts.test;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.IxriDor.TtsService.Tts;
import com.is90.engine.TtsEngine;

import java.io.File;

final class CreateVoiceBListener implements OnClickListener {
	final TestActivity activity;

	CreateVoiceBListener(TestActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onClick(View v) {
		final Tts tts = Tts.getInstance();

		String path1 = TtsEngine.libraryPath() + "VOICE00.DAT";

		String path2 = TtsEngine.libraryPath() + "VOICE02.DAT";
		String libraryPath = TtsEngine.libraryPath();

		Log.i("MainActivity", path1);
		Log.i("MainActivity", path2);
		Log.i("MainActivity", libraryPath);
		if (new File(path1).exists())
		{
			Log.i("MainActivity", path1 + "\ufffd\ufffd\ufffd\ufffd");

		} else
		{
			Log.i("MainActivity", path1 + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		}
		
		// Concatenating with "" turns JniCreate's return value into the String that Log.i takes;
		// the setParam calls that follow run whatever it returned.
		Log.i("MainActivity", ""
				+ tts.JniCreate(path1, path2, libraryPath));
		// Engine parameters applied after creation
		tts.setParam(0x701, 0);
		tts.setParam(0x500, 55);
		tts.setParam(0x504, 32768 - 1);
		tts.setParam(0x502, 0x0);
		tts.setParam(0x100, 1);
	}
}
