package com.Zalratec;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs work on the reader's UI thread. Message 0 from MarkListDialog jumps to the bookmark's
 * offset in arg1, as the jump bar does.
 */
final class UiHandler extends Handler {
	private final Reader reader;

	UiHandler(Reader reader) {
		super(Looper.getMainLooper());
		this.reader = reader;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			Reader.charOffset = msg.arg1;
			reader.prefsEditor.putInt(reader.bookPath + "begin", msg.arg1).commit();
			reader.bookEngine.setBeginPosition(msg.arg1);
			reader.bookEngine.setEndPosition(msg.arg1);
			reader.postInvalidateUI();
		}
	}
}
