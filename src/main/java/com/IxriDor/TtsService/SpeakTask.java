/*
 * Runnable that passes one text to Tts.speak on whatever thread runs it, and skips null or empty
 * text.
 */
package com.IxriDor.TtsService;

import android.text.TextUtils;

final class SpeakTask implements Runnable {
	final Tts tts;
	private String text;

	public SpeakTask(Tts tts, String text) {
		this.tts = tts;
		this.text = text;
	}

	public final void run() {
		if (TextUtils.isEmpty(text))
			return;
		tts.speak(text);
	}
}
