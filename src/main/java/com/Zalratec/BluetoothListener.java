package com.Zalratec;

import com.is90.BlueTooth.MediaButtonListener;

/**
 * Headset button clicks in the reader: one plays or pauses, two turn the page, three stop.
 */
final class BluetoothListener implements MediaButtonListener {
	final Reader reader;

	BluetoothListener(Reader reader) {
		this.reader = reader;
	}

	@Override
	public final void onSingleClick() {
		reader.togglePlay();
	}

	@Override
	public final void onDoubleClick() {
		reader.nextPage();
	}

	@Override
	public final void onTripleClick() {
		reader.stopPlayback();
	}
}
