/*
 * Resumes paused speech playback through the activity's TtsManager after a short notice.
 */
package com.is90.TTsSetting;

import android.view.View;
import android.widget.Toast;

final class ResumeClickListener implements View.OnClickListener {
    final TTsManagerActivity activity;

    ResumeClickListener(TTsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Toast.makeText(activity, "继续", Toast.LENGTH_LONG)
                .show();
        activity.ttsManager.resumePlayback();
    }

}
