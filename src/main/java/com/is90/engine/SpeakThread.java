/*
 * Runs the speaking loop for a TtsEngine: while it is still the engine's speaker and nothing
 * paused, stopped or interrupted it, it takes sentences from the engine's text buffer and speaks
 * each under the shared engine lock.
 */
package com.is90.engine;

import com.IxriDor.TtsService.Tts;

final class SpeakThread extends Thread{
	
	final TtsEngine engine;
	
	SpeakThread(TtsEngine engine){
		this.engine = engine;
	}
	
	@Override
	public final void run() {
		while (engine.speaker == this && !(engine.paused || engine.stopping || Thread.currentThread().isInterrupted())){
			try {
				if (TtsEngine.state == 2 || TtsEngine.state <= 0) {
					if (TtsEngine.state == 2 && engine.textSource != null) {
						String text = engine.textSource.take();
						// A null from take() means the wait was interrupted, so the thread ends.
						if (text != null) {
							TtsEngine.engineLock.lock();
							try {
								Tts.getInstance().JniSpeak(text);
							} finally {
								TtsEngine.engineLock.unlock();
							}
						} else {
							break;
						}
					} else {
						break;
					}
				} else {
					// engine is still being set up
					sleep(500);
				}
			} catch (Exception e) {}
		}
	}
	
}
