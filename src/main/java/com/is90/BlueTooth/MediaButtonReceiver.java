/*
 * Counts headset button releases from media-button broadcasts and reports single, double or triple
 * presses to the listener. The first release starts a 2-second PressTimerTask. A third release
 * inside that window fires onTripleClick at once and cancels the task; otherwise the task posts
 * the count to MediaHandler. For example, two releases within 2 s leave pressCount at 2, so the
 * task sends message 2 and onDoubleClick runs.
 */
package com.is90.BlueTooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;

public class MediaButtonReceiver extends BroadcastReceiver {

	/**
	 * Static and shared with PressTimerTask. It counts key-up events inside one 2-second window;
	 * both touch it only while holding MediaButtonReceiver.class.
	 */
	static int pressCount = 0;
	private static PressTimerTask pressTask = null;
	private Timer timer = new Timer(true);
	MediaButtonListener listener = null;
	/**
	 * The Handler binds to the Looper of the constructing thread, so click callbacks run there
	 * rather than on the Timer thread.
	 */
	Handler handler = new MediaHandler(this);

	public MediaButtonReceiver() {
		super();
		listener = HeadSetHelper.getInstance().getHeadSetListener();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ksdinf", "onReceive");
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent keyEvent = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			if (listener != null) {
				try {
					if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
						// 首次按下后 2 秒内统计按键次数，第三次按下立即触发
						synchronized (MediaButtonReceiver.class) {
							if (pressCount == 0) {
								pressCount++;
								pressTask = new PressTimerTask(this);
								timer.schedule(pressTask, 2000L);
							} else if (pressCount == 1) {
								pressCount++;

							} else if (pressCount == 2) {
								pressCount = 0;
								pressTask.cancel();
								listener.onTripleClick();
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}
		// Stops an ordered broadcast from reaching lower-priority receivers, and runs whether or
		// not the key was handled.
		abortBroadcast();
	}
}
