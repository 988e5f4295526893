/*
 * Pauses speech playback while a call rings or is answered, and resumes it when the phone goes
 * idle. pausedForCall records that this listener did the pausing. Because the reader's play state
 * is flipped through togglePlay, playback resumes only when that flag is set.
 */
package com.Zalratec;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.IxriDor.TtsService.Tts;

final class PhoneCallListener extends PhoneStateListener {
	final Reader reader;
	private boolean pausedForCall;
	
	PhoneCallListener(Reader reader) {
		pausedForCall = false;
		this.reader = reader;
	}

	// 状态值 256 表示正在播放
	private boolean isPlaying() {
        // A missing speech manager counts as not playing, so no pause is recorded.
        return reader.ttsManager != null && reader.ttsManager.getState() == Tts.TTS_STATE_RUNNING;
    }

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:// 振铃
			Log.e("Reader", "振铃（RINGING）");
			if (isPlaying()) {
				Log.e("Reader", "暂停播放");
				pausedForCall = true;
				reader.togglePlay();
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
			Log.e("Reader", "摘机（OFFHOOK）");
			if (isPlaying()) {
				Log.e("Reader", "暂停播放");
				pausedForCall = true;
				reader.togglePlay();
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:// 空闲
			Log.e("Reader", "空闲（IDLE）");
			// Resumes only a pause this listener caused, so a user who paused by hand stays paused
			// after the call.
			if (pausedForCall) {
				Log.e("Reader", "恢复播放");
				pausedForCall = false;
				reader.togglePlay();
			}
			break;
		}
	}
}
