/*
 * Runs on the Looper of the thread that built the receiver and maps message codes 1, 2 and 3 to
 * the listener's single, double and triple click callbacks.
 */
package com.is90.BlueTooth;

import android.os.Handler;
import android.os.Message;

final class MediaHandler extends Handler {
	final MediaButtonReceiver receiver;

	MediaHandler(MediaButtonReceiver receiver) {
		this.receiver = receiver;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == 1) {
			receiver.listener.onSingleClick();
		} else if (msg.what == 2) {
			receiver.listener.onDoubleClick();
		} else if (msg.what == 3) {
			receiver.listener.onTripleClick();

		}
	}
}
