/*
 * Audio output that Tts hands the native engine, then pauses, stops and releases.
 */
package com.IxriDor.TtsService;

public interface TtsPlayer {
	void onStateChange(int state);

	void pause();

	void play(byte[] data);

	void release();

	void stop();
}
