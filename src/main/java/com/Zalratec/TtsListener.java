package com.Zalratec;

import com.IxriDor.TtsService.Tts;
import com.is90.reader.TextSource;

import java.util.concurrent.CountDownLatch;

/**
 * The reader's text source for reading aloud. The first text after a start (stopped set by
 * stopPlayback, or pageChanged cleared by AutoPlayTimer) is the page shown; each later call turns
 * to the next page and gives its text, null at the end of the book.
 */
final class TtsListener implements TextSource {
	final Reader reader;

	TtsListener(Reader reader) {
		this.reader = reader;
	}

	/**
	 * Called on the sentence thread. The page turn touches views and toasts, so it runs on the UI
	 * thread and this call waits for it; an interrupt while waiting gives null.
	 */
	@Override
	public final String nextText() {
		final String[] text = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		reader.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (reader.bookEngine == null || reader.ttsManager.getState() == Tts.TTS_STATE_STOPPED) {
						// the reader has closed or reading has stopped: no more text, and the
						// page shown stays for the next start
					} else if (reader.stopped || !reader.pageChanged) {
						reader.stopped = false;
						reader.pageChanged = true;
						text[0] = reader.bookEngine.getPageText();
					} else {
						text[0] = reader.nextPage();
					}
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return text[0];
	}
}
