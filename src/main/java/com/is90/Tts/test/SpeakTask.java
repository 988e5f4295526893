/*
 * Task that hands one voice number to VoiceInitializer on the UI thread. When it finishes, it
 * decrements the activity's pendingTasks and dismisses the shared progress dialog once the count
 * reaches zero.
 */
package com.is90.Tts.test;

import android.os.AsyncTask;

import com.is90.init.VoiceInitializer;

final class SpeakTask extends AsyncTask<Integer, Void, Void> {
	
	final TestActivity activity;

	SpeakTask(TestActivity activity) {
		this.activity=activity;
	}
	
	@Override
	protected final Void doInBackground(final Integer... params) {
		// startInit shows a dialog and starts an AsyncTask, which only the UI thread may do.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				VoiceInitializer.newInstance(activity).startInit(params[0].intValue());
			}
		});
		return null;
	}
	
	@Override
	protected final synchronized void onPostExecute(Void result) {
		// With three tasks queued, the dialog stays up until the third decrement brings the count
		// to zero.
		activity.pendingTasks--;
		if (activity.pendingTasks == 0 && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		super.onPostExecute(result);
	}
}
