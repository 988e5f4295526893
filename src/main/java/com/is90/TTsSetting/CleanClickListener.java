/*
 * Resets the pitch, speed and volume bars of TTsManagerActivity to their middle position.
 */
package com.is90.TTsSetting;

import android.view.View;

final class CleanClickListener implements View.OnClickListener {
    final TTsManagerActivity activity;

    CleanClickListener(TTsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Progress 10 of a maximum of 20 is what saveSettings turns into 10*1000-10000 = 0.
        activity.pitchBar.setProgress(10);
        activity.speedBar.setProgress(10);
        activity.volumeBar.setProgress(10);
    }
}
