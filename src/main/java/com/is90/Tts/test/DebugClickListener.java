/*
 * On click, asks the activity to start initialisation for voices 0 to 5, queuing voice 5 before
 * voice 4.
 */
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
		activity.startInit(0);
		activity.startInit(1);
		activity.startInit(2);
		activity.startInit(3);
		activity.startInit(5);
		activity.startInit(4);
	}
}
