/*
 * Turns speech playback off when a sleep delay runs out: it clears the reader's page-change and
 * sleep flags, stops speech and shows the play icon.
 */
package com.Zalratec;

import android.os.CountDownTimer;

import com.is90.Reader3.R;

final class AutoPlayTimer extends CountDownTimer {
	final Reader reader;

	public AutoPlayTimer(Reader reader, long millisInFuture) {
		// Ticks once a second, but onTick does nothing, so only onFinish has an effect.
		super(millisInFuture, 1000);
		this.reader = reader;
	}

	@Override
	public final void onFinish() {
		reader.pageChanged = false;
		reader.sleepTimerOn = false;
		reader.ttsManager.stop();
		reader.playButton.setImageResource(R.drawable.play_play);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
