/*
 * On click, calls JniDestory only when JniIsCreated reports an engine exists and logs its result;
 * otherwise it logs that nothing was created.
 */
package com.is90.Tts.test;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.IxriDor.TtsService.Tts;

final class DestroyListener implements OnClickListener {
	final TestActivity activity;

	DestroyListener(TestActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (Tts.getInstance().JniIsCreated())
		{
			Log.i("MainActivity", "JniDestory : " + Tts.getInstance().JniDestory());

		} else
		{
			Log.i("MainActivity", "JniDestory :  not  Created");
		}
	}
}
