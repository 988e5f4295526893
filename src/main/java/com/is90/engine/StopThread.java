/*
 * Stops the native engine off the UI thread, only if it was created; exceptions are dropped.
 */
package com.is90.engine;

import com.IxriDor.TtsService.Tts;

final class StopThread extends Thread{
	final TtsEngine engine;
	
	StopThread(TtsEngine engine){
		this.engine = engine;
	}
	
	@Override
	public final void run() {
		try {
			if (Tts.getInstance().JniIsCreated()) {
				Tts.getInstance().JniStop();
			}
		} catch (Exception e) {
		}
	}
}
