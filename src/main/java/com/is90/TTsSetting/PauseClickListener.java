/*
 * Pauses speech playback through the activity's TtsManager after showing a short notice.
 */
package com.is90.TTsSetting;

import android.view.View;
import android.widget.Toast;

final class PauseClickListener implements View.OnClickListener {
    final TTsManagerActivity activity;

    PauseClickListener(TTsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Toast.makeText(activity, "暂停", Toast.LENGTH_LONG).show();
        // Uses ttsManager directly; onBackPressed sets it to null.
        activity.ttsManager.pausePlayback();
    }
}
