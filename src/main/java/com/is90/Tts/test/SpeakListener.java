/*
 * On click, resolves the string resource R.string.WEIYU through the activity and passes it to
 * JniSpeak on the Tts from getInstance().
 */
package com.is90.Tts.test;

import android.view.View;
import android.view.View.OnClickListener;

import com.IxriDor.TtsService.Tts;
import com.is90.Reader3.R;

final class SpeakListener implements OnClickListener {
	final TestActivity activity;

	SpeakListener(TestActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onClick(View v) {
		final Tts tts=Tts.getInstance();
		tts.JniSpeak(activity.getString(R.string.WEIYU));
	}
}
