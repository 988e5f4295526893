package com.IxriDor.TtsService;

/**
 * The audio sink given to the native engine at creation. Tts calls pause, stop and release on it.
 */
public abstract interface TtsPlayer {
	public abstract void onStateChange(int state);

	public abstract void pause();

	public abstract void play(byte[] data);

	public abstract void release();

	public abstract void stop();
}
