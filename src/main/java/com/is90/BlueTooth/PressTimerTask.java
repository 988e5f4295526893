package com.is90.BlueTooth;

import java.util.TimerTask;

final class PressTimerTask extends TimerTask {
	final MediaButtonReceiver receiver;

	PressTimerTask(MediaButtonReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Runs on the Timer thread 2 seconds after the first press. It posts the result to the handler
	 * and resets the count for the next sequence.
	 */
	public final void run() {
		// The count is read and reset under the lock that onReceive counts under.
		synchronized (MediaButtonReceiver.class) {
			try {
				if (MediaButtonReceiver.pressCount == 1) {

					receiver.handler.sendEmptyMessage(1);
				} else if (MediaButtonReceiver.pressCount == 2) {

					receiver.handler.sendEmptyMessage(2);

				}
				MediaButtonReceiver.pressCount = 0;
			} catch (Exception e) {

			}
		}
	}
}
