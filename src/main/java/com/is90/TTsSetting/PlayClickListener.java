/*
 * Starts reading the sample text with the settings currently shown on screen.
 */
package com.is90.TTsSetting;

import android.view.View;
import android.widget.Toast;

final class PlayClickListener implements View.OnClickListener {
    final TTsManagerActivity activity;

    PlayClickListener(TTsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Toast.makeText(activity, "播放", Toast.LENGTH_LONG).show();
        // The bar positions are stored before currentSettings reads the parameter store.
        activity.saveSettings();
        activity.ttsManager.prepareVoice(activity.currentSettings());
        // Resetting the counter makes TtsTextProvider hand out the text again on its next call.
        activity.textReadCount = 0;
        activity.ttsManager.startReading();
    }
}
