/*
 * Stops speech playback through the activity's TtsManager after a short notice.
 */
package com.is90.TTsSetting;

import android.view.View;
import android.widget.Toast;

final class StopClickListener implements View.OnClickListener {
    final TTsManagerActivity activity;

    StopClickListener(TTsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Toast.makeText(activity, "停止", Toast.LENGTH_LONG).show();
        activity.ttsManager.stop();
    }

}
