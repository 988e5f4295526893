/*
 * Holds the one headset-button listener and registers MediaButtonReceiver with AudioManager as the
 * media-button receiver. setHeadSetListener must come before register, and before any
 * MediaButtonReceiver is constructed, because the receiver copies the listener once in its
 * constructor.
 */
package com.is90.BlueTooth;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public final class HeadSetHelper {

	private static HeadSetHelper instance;
	private MediaButtonListener headSetListener = null;

	public static HeadSetHelper getInstance() {
		if (instance == null) {
			instance = new HeadSetHelper();
		}
		return instance;
	}

	public final void register(Context context) {
		if (headSetListener == null) {
			// Fails fast, because a receiver without a listener ignores every key event.
			throw new IllegalStateException("please set headSetListener");
		}

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		ComponentName componentName = new ComponentName(
				context.getPackageName(), MediaButtonReceiver.class.getName());
		audioManager
				.registerMediaButtonEventReceiver(componentName);
		Log.i("ksdinf", "open");
	}

	public final void setHeadSetListener(MediaButtonListener listener) {
		headSetListener = listener;
	}

	protected final MediaButtonListener getHeadSetListener() {
		return headSetListener;
	}
}
