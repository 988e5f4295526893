package com.is90.Tts.test;

import android.view.View;
import android.view.View.OnClickListener;

final class DebugClickListener implements OnClickListener {

	final TestActivity activity;

	DebugClickListener(TestActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.startSynthesis(0);
		activity.startSynthesis(1);
		activity.startSynthesis(2);
		activity.startSynthesis(3);
		activity.startSynthesis(5);
		activity.startSynthesis(4);
	}
}
