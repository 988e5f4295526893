package com.is90.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.IxriDor.TtsService.TtsPlayer;

/**
 * Plays the synthesized PCM audio through an AudioTrack.
 * 
 */
public class AudioPlayer implements TtsPlayer {
	private AudioTrack track;
	private final String tag = AudioPlayer.class.getSimpleName();

	@Override
	public void onStateChange(int state) {
		Log.i(tag, "onStateChange = " + state);
	}

	@Override
	public void pause() {
		// Flushing before pausing discards audio that has been written but not yet played.
		if (null != track) {
			try {
				track.flush();
				track.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void play(byte[] data) {
		// An empty array is logged and still written. Only null returns early.
		if (null == data || data.length == 0) {
			Log.e(tag, "null == data || data.length == 0");
			if (null == data) {
				return;
			}
		}
		if (null == track) {
			// Created on the first play as 16 kHz mono 16-bit PCM in stream mode, with the
			// smallest buffer the device reports.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					AudioTrack.getMinBufferSize(16000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT),
					AudioTrack.MODE_STREAM);
		}

		// retry until the data has been written
		while (true) {
			// Any other Throwable restarts the attempt. So this call returns only after a write and
			// play succeed, or once the speaking thread is interrupted (pause, stop); the interrupt
			// stays set for that thread to see.
			try {
				while (track.getState() != AudioTrack.STATE_INITIALIZED) {
					Thread.sleep(200);
				}
				track.write(data, 0, data.length);
				track.play();
				return;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			} catch (Throwable e) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
			}
		}
	}

	@Override
	public void release() {
		if (null != track) {
			track.flush();
			track.release();
			// After release the track cannot be reused. Nulling it makes the next play build a new
			// one.
			track = null;
		}
	}

	@Override
	public void stop() {
		if (null != track) {
			try {
				track.flush();
				track.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
