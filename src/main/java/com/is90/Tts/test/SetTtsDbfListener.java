/*
 * Click handler attached to buttonSetTtsDbf; pressing it has no effect.
 */
package com.is90.Tts.test;

import android.view.View;
import android.view.View.OnClickListener;

final class SetTtsDbfListener implements OnClickListener {
	final TestActivity activity;

	SetTtsDbfListener(TestActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onClick(View v) {
	}
}
