package com.is90.engine;

import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.IxriDor.TtsService.Tts;
import com.is90.buffer.TextStack;
import com.is90.param.RoleParams;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps the SVOX TTS engine: loads the voice library and speaks the text taken from a {@link TextStack}.
 * 
 */
public final class TtsEngine {

	// set while speaking is being stopped
	volatile boolean stopping = false;
	// set while speaking is paused
	volatile boolean paused = false;

	// engine state: 0 while creating, 2 when ready, 3 on error
	static volatile int state = 0;
	public static String currentVoicePath = null;

	public static boolean prepare(RoleParams role) {
		return initEngine(role);
	}

	/**
	 * Serializes engine creation and parameter changes with JniSpeak in SpeakThread.
	 */
	static ReentrantLock engineLock = new ReentrantLock();

	/**
	 * Creates the engine with VOICE00.DAT and the role's voice file; if that voice is
	 * already loaded only the role's parameters are applied.
	 */
	public static boolean initEngine(RoleParams role) {
		// The finally below unlocks on every exit, an exception's included.
		engineLock.lock();
		try {
			state = 0;
			String path = libraryPath();
			// With no storage mounted there is no voice library to load.
			if (path == null) {
				state = 3;
				return false;
			}
			String voice00 = path + "VOICE00.DAT";

			String voiceRole = path
					+ String.format("VOICE0%d.DAT", role.getRole());

			// The first call records the role's path. A path equal to the loaded one only
			// reapplies parameters. A different path stops and destroys the running engine before
			// a new one is created.
			if (currentVoicePath == null) {
				currentVoicePath = voiceRole;
			} else if (currentVoicePath.equals(voiceRole)) {
				applyParams(role);
				state = 2;
				return true;
			} else {
				Tts.getInstance().JniStop();
				Tts.getInstance().JniDestory();
				currentVoicePath = voiceRole;
			}
			
			File file = new File(voiceRole);
			// A missing voice file clears currentVoicePath, so the next call creates the engine
			// from scratch.
			if (!file.exists()) {
				state = 3;
				currentVoicePath = null;
				return false;
			}
			
			int createState = Tts.getInstance().JniCreate(voice00, voiceRole,
					path);
			// These result codes count as failure, and any other value is taken as success.
			if (createState == Tts.TTS_ERROR_INVALID_PARAMETER
					|| createState == Tts.TTS_ERROR_INSUFFICIENT_HEAP
					|| createState == Tts.TTS_ERROR_RESOURCE || createState == Tts.TTS_ERROR_RESOURCE_READ
					|| createState == Tts.TTS_ERROR_LBENDIAN || createState == Tts.TTS_ERROR_HEADFILE) {
				state = 3;
				currentVoicePath = null;
				return false;
			} else {
				applyParams(role);
				state = 2;
				return true;
			}
		} finally {
			engineLock.unlock();
		}
	}

	/**
	 * Returns the voice library folder on the external storage, or null when none is mounted.
	 */
	public static String libraryPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		
		// With storage at /sdcard this returns "/sdcard/TtsReader/Library/". Callers append file
		// names directly and rely on the trailing slash.
		return sdDir == null ? null : sdDir.toString() + libraryDir;
	}

	private static String libraryDir         = "/TtsReader/Library/";

	/**
	 * Sets the engine parameters for the role; the ids are SVOX parameter numbers.
	 */
	private static void applyParams(RoleParams role) {
		// The parameters are applied in this order. 0x0504 is set twice, and the role's volume,
		// written last, is the value that remains.
		Tts.getInstance().setParam(0x0500, 0x37);
		Tts.getInstance().setParam(0x0504, 0x00007fff);
		Tts.getInstance().setParam(0x0100, 1);
		Tts.getInstance().setParam(0x0502, role.getSpeed());
		Tts.getInstance().setParam(0x0503, role.getPitch());
		Tts.getInstance().setParam(0x0504, role.getVolume());
		int ret = Tts.getInstance().setParam(0x0701, 0x0002);
		Log.i("DEBUG ", "SET USERMODE:" + ret);
	}

	/**
	 * Stops speaking; on the UI thread the engine is stopped from a new thread.
	 */
	public final void stop() {
		// On the main thread, JniStop runs on a StopThread so the main thread does not wait on the
		// native call. stopping is set first so a running SpeakThread leaves its loop. Off the
		// main thread, stopping is not set.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			stopping = true;
			interruptSpeaker();
			new StopThread(this).start();
		} else {
			try {
				if (Tts.getInstance().JniIsCreated()) {
					Tts.getInstance().JniStop();
				}
			} catch (Exception e) {
			}
		}
	}
	
	TextStack textSource = null;

	// One thread takes text at a time: pause and stop interrupt it and let it go, so one waiting
	// in take() ends, and one still speaking ends after that text, instead of taking text beside
	// the next one.
	volatile SpeakThread speaker = null;

	private void interruptSpeaker() {
		if (speaker != null) {
			speaker.interrupt();
			speaker = null;
		}
	}

	/**
	 * @param textSource
	 *            the buffer the text to speak is taken from
	 */
	public final void setTextSource(TextStack textSource) {
		this.textSource = textSource;
	}
	
	public final void startSpeaking(){
		stopping = false;
		// A thread starts only when the engine is ready and no speaker is left that still takes
		// text (one waiting in take() after its text ran out goes on with the new text).
		if (state == 2 && (speaker == null || !speaker.isAlive() || speaker.isInterrupted())) {
			speaker = new SpeakThread(this);
			speaker.start();
		}
	}
	
	public final void pause(){
		Log.i("DEBUG", "按下暂停");
		// This only keeps SpeakThread from taking more text. The text already passed to JniSpeak
		// is not halted here.
		paused = true;
		interruptSpeaker();
	}

	public final void resume(){
		Log.i("DEBUG", "按下继续");
		paused = false;
		startSpeaking();
	}
	
}
