/*
 * Supplies the text to speak: the edit box contents once after each play, then null.
 */
package com.is90.TTsSetting;

import com.is90.reader.TextSource;

final class TtsTextProvider implements TextSource {
    final TTsManagerActivity activity;

    TtsTextProvider(TTsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String nextText() {
        activity.textReadCount++;
        // The counter is raised first, so the first call after a reset sees 1 and gets the text;
        // later calls get null.
        return activity.textReadCount < 2 ? activity.textEdit.getText().toString() : null;
    }
}
