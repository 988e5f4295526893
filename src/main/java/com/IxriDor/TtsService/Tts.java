/*
 * Java front for a native speech synthesis engine, kept as a lazily made singleton. JniCreate
 * builds an AudioPlayer, hands it and the resource paths to nativeCreate, and on success moves
 * ttsState from DESTROY to CREATED. speak marks RUNNING around each blocking nativeSpeak. While
 * ttsState is DESTROY, most public calls return TTS_ERROR_NOT_READY without touching native code.
 * JniDestory and both state blocks in speak share this object's monitor, so a destroy that arrives
 * mid-synthesis is stored in canDestroy and carried out when speak finishes.
 */
package com.IxriDor.TtsService;

import android.os.Looper;
import android.util.Log;

import com.is90.engine.AudioPlayer;

import java.util.HashMap;

public final class Tts {
	public static final int TTS_ERROR_HEADFILE = 32779;
	public static final int TTS_ERROR_HEAP_ALLOC = 32782;
	public static final int TTS_ERROR_INSUFFICIENT_HEAP = 32772;
	public static final int TTS_ERROR_INVALID_CSSML = 32783;
	public static final int TTS_ERROR_INVALID_HANDLE = 32770;
	public static final int TTS_ERROR_INVALID_ISAMPA = 32781;
	public static final int TTS_ERROR_INVALID_PARAMETER = 32771;
	public static final int TTS_ERROR_INVALID_PARAM_ID = 32774;
	public static final int TTS_ERROR_INVALID_PARAM_VALUE = 32775;
	public static final int TTS_ERROR_LBENDIAN = 32778;

	/**
	 * This is a Java-side code, unlike the native ones above, and it is returned while ttsState is
	 * DESTROY.
	 */
	public static final int TTS_ERROR_NOT_READY = -1;
	public static final int TTS_ERROR_OK = 0;
	public static final int TTS_ERROR_RESOURCE = 32776;
	public static final int TTS_ERROR_RESOURCE_READ = 32777;
	public static final int TTS_ERROR_SIZE_EXCEED_BUFFER = 32780;
	public static final int TTS_ERROR_STATE_REFUSE = 32773;
	public static final int TTS_ERROR_UNIMPEMENTED = 32768;
	public static final int TTS_ERROR_UNSUPPORTED = 32769;
	public static final int TTS_ERR_NON = 32767;
	public static final int TTS_STATE_CREATED = 259;
	public static final int TTS_STATE_DESTROY = 260;
	public static final int TTS_STATE_INVALID_DATA = 258;
	public static final int TTS_STATE_PAUSED = 261;
	public static final int TTS_STATE_RUNNING = 256;
	public static final int TTS_STATE_STOPPED = 257;

	private static volatile Tts instance = null;
	/**
	 * Static and shared by all instances; each constructor puts the same entries again, which only
	 * overwrites them.
	 */
	public static HashMap<Integer, String> errMap = new HashMap<Integer, String>();

	private String TAG = "TTS";
	/**
	 * Made by JniCreate on each call from DESTROY; the teardown branch of JniDestory releases it
	 * and sets it to null, so the null checks cover the destroyed state.
	 */
	private TtsPlayer mPlayer;

	private long mPtr;

	/**
	 * Set by JniDestory while a synthesis runs, read by speak when it ends, and cleared by every
	 * JniSpeak call that gets past the DESTROY check.
	 */
	private volatile boolean canDestroy = false;

	/**
	 * Starts at DESTROY, so until JniCreate succeeds the guarded methods return NOT_READY or
	 * false.
	 */
	private volatile int ttsState = TTS_STATE_DESTROY;

	static {
		System.loadLibrary("SvoxMobile");
	}

	public Tts() {

		TAG = "TTS";
		ttsState = TTS_STATE_DESTROY;
		canDestroy = false;
		InitHashMap();

	}

	private void InitHashMap() {
		errMap.put(TTS_ERROR_NOT_READY, "tts error not ready");
		errMap.put(TTS_ERR_NON, "no error");
		errMap.put(TTS_ERROR_UNIMPEMENTED, " unimplemented function ");
		errMap.put(TTS_ERROR_UNSUPPORTED, " unsupported on this platform ");
		errMap.put(TTS_ERROR_INVALID_HANDLE, " invalid handle ");
		errMap.put(TTS_ERROR_INVALID_PARAMETER, " invalid parameter(s) ");
		errMap.put(TTS_ERROR_INSUFFICIENT_HEAP, " insufficient heap size  ");
		errMap.put(TTS_ERROR_STATE_REFUSE, " refuse to do in current state  ");
		errMap.put(TTS_ERROR_INVALID_PARAM_ID, " invalid parameter ID ");
		errMap.put(TTS_ERROR_INVALID_PARAM_VALUE, " invalid parameter value ");
		errMap.put(TTS_ERROR_RESOURCE, " Resource is error ");
		errMap.put(TTS_ERROR_RESOURCE_READ, " read resource error ");
		errMap.put(
				TTS_ERROR_LBENDIAN,
				" the Endian of SDK  is error or ReadResCB function is error ");
		errMap.put(TTS_ERROR_HEADFILE,
				" the HeadFile is different of the SDK ");
		errMap.put(TTS_ERROR_SIZE_EXCEED_BUFFER,
				" get data size exceed the data buffer ");
		errMap.put(
				TTS_ERROR_INVALID_ISAMPA,
				" !Invalid iSampa format or input iSampa text contain invalid alphabet");
		errMap.put(TTS_ERROR_HEAP_ALLOC, " heap alloc failed ");
		errMap.put(TTS_ERROR_INVALID_CSSML, "!Invalid cssml format ");
	}

	/**
	 * Returns null for any code missing from errMap, TTS_ERROR_OK (0) included.
	 */
	public static String getErrMsg(int i) {
		return errMap.get(i);
	}

	public static Tts getInstance() {
		if (instance == null)
			instance = new Tts();
		return instance;
	}

	/**
	 * Receives the resource array {appPath, dataFileName} and, in the appPath parameter, the
	 * engine file name that JniCreate passes.
	 */
	private final native int nativeCreate(TtsPlayer ttsPlayer,
			String[] resource, String appPath);

	private final native int nativeDestroy();

	private final native int nativeGetParam(int id);

	private final native int nativeGetVersion();

	private final native boolean nativeIsCreated();

	private final native int nativeIsPlaying();

	private final native int nativeSetParam(int id, int value);

	private final native int nativeSpeak(String text);

	private final native int nativeStop();

	/**
	 * Called by SpeakTask on a worker thread, or directly by JniSpeak off the main thread; it
	 * blocks for the whole native synthesis and reports failure only through the log.
	 */
	final void speak(String text) {

		// RUNNING makes a concurrent JniDestory only set canDestroy instead of tearing down the
		// engine mid-synthesis. A JniDestory that came before this thread got here has torn the
		// engine down already: nothing is spoken then.
		synchronized (this) {
			if (ttsState == TTS_STATE_DESTROY) {
				return;
			}
			ttsState = TTS_STATE_RUNNING;
		}

		int tts_speak_res = nativeSpeak(text);
		if (tts_speak_res != TTS_ERROR_OK) {
			String tt_msg = errMap.get(tts_speak_res);
			Log.e(TAG, "Speak():" + tt_msg);
		}

		synchronized (this) {
			// CREATED is set before calling JniDestory so that call takes the teardown branch;
			// left at RUNNING it would only set canDestroy again. The monitor is reentrant, so
			// calling the synchronized JniDestory from here does not block.
			ttsState = TTS_STATE_CREATED;
			if (canDestroy) {
				JniDestory();
			}
		}

	}

	/**
	 * Pauses the player. A speak() still running keeps RUNNING, so a later JniDestory still waits
	 * for it.
	 */
	public final int JniPause() {
		if (ttsState == TTS_STATE_DESTROY) {
			return TTS_ERROR_NOT_READY;
		} else {
			if (ttsState != TTS_STATE_RUNNING) {
				ttsState = TTS_STATE_CREATED;
			}

			if (mPlayer != null) {
				mPlayer.pause();
				Log.i("DEBUG", "JniPause()");
			}

			return TTS_ERROR_OK;
		}

	}

	/**
	 * Acts only from DESTROY; on a created engine it returns TTS_ERROR_OK and does nothing. A
	 * failing nativeCreate leaves ttsState at DESTROY, so a later call tries again with a new
	 * player.
	 */
	public final int JniCreate(String appPath, String dataFileName,
			String engineFileName) {
		int tts_create_res = TTS_ERROR_OK;

		Log.i(TAG, "JniCreate start");

		if (ttsState == TTS_STATE_DESTROY) {
			mPlayer = new AudioPlayer();
			tts_create_res = nativeCreate(mPlayer, new String[] { appPath,
					dataFileName }, engineFileName);
			if (tts_create_res != TTS_ERROR_OK) {
				String tt_msg = errMap.get(tts_create_res);
				Log.e(TAG, "create():" + tt_msg);
			} else {
				ttsState = TTS_STATE_CREATED;
			}
			Log.i(TAG, "JniCreate end");
		}
		return tts_create_res;
	}

	/**
	 * Tears the engine down at once unless a synthesis is RUNNING; in that case it returns
	 * TTS_ERROR_OK and leaves speak to finish the job. From DESTROY it still takes the teardown
	 * branch and calls nativeDestroy.
	 */
	public final synchronized int JniDestory() {
		int tts_destory_res = TTS_ERROR_OK;

		if (ttsState == TTS_STATE_RUNNING) {

			// 正在合成时，待 speak() 结束后再销毁
			canDestroy = true;

		} else {
			// The state flips first so that methods reading the volatile ttsState without the
			// monitor report NOT_READY while the teardown is in progress.
			ttsState = TTS_STATE_DESTROY;

			tts_destory_res = nativeDestroy();
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = null;

			if (tts_destory_res != TTS_ERROR_OK) {
				String tt_msg = errMap.get(tts_destory_res);
				Log.e(TAG, "destroy():" + tt_msg);
			}

		}

		return tts_destory_res;

	}

	public final boolean JniIsCreated() {
		if (ttsState == TTS_STATE_DESTROY) {
			return false;
		} else {
			return nativeIsCreated();
		}

	}

	public final int JniIsPlaying() {
		if (ttsState == TTS_STATE_DESTROY) {
			return TTS_ERROR_NOT_READY;
		} else {
			return nativeIsPlaying();
		}
	}

	/**
	 * Returns -2 for null text and TTS_ERROR_OK otherwise; synthesis errors only reach the log, so
	 * the result never reflects nativeSpeak.
	 */
	public final int JniSpeak(String text) {
		int tts_speak_res = text == null ? -2 : TTS_ERROR_OK;

		if (ttsState == TTS_STATE_DESTROY) {
			return TTS_ERROR_NOT_READY;
		} else {

			// A new request cancels a pending deferred destroy: if JniDestory set canDestroy
			// during a synthesis and JniSpeak runs before that synthesis ends, speak sees false
			// and the engine stays up.
			canDestroy = false;

			// Synthesis blocks, so on the main thread it is moved to a new thread. Null text reaches
			// the native call on neither path.
			boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();

			// 主线程中另起线程合成，其他线程中直接阻塞合成
			if (isMainThread) {
				Log.e(TAG, "线程 Speak");
				new Thread(new SpeakTask(this, text)).start();
			} else if (text != null) {
				Log.e(TAG, "阻塞 Speak");
				speak(text);
			}
		}
		return tts_speak_res;
	}

	/**
	 * Acts only in a state other than CREATED: for example, RUNNING becomes CREATED, nativeStop
	 * runs and the player stops. From CREATED it returns TTS_ERROR_OK with no native call.
	 */
	public final int JniStop() {
		int tts_stop_res = TTS_ERROR_OK;

		if (ttsState == TTS_STATE_DESTROY) {
			return TTS_ERROR_NOT_READY;
		} else if (ttsState == TTS_STATE_CREATED) {

		} else {
			ttsState = TTS_STATE_CREATED;

			tts_stop_res = nativeStop();
			if (tts_stop_res != TTS_ERROR_OK) {
				String tt_msg = errMap.get(tts_stop_res);
				Log.e(TAG, "stop():" + tt_msg);
			}
			if (mPlayer != null) {
				mPlayer.stop();
			}

		}
		return tts_stop_res;
	}

	public final int getParam(int paramId) {
		if (ttsState == TTS_STATE_DESTROY) {
			return TTS_ERROR_NOT_READY;
		} else {
            return nativeGetParam(paramId);
		}
	}

	public final int getVersion() {
		if (ttsState == TTS_STATE_DESTROY) {
			return TTS_ERROR_NOT_READY;

		} else {
            return nativeGetVersion();

		}
	}

	public final int setParam(int paramId, int paramValue) {
		int res = TTS_ERROR_OK;

		if (ttsState == TTS_STATE_DESTROY) {
			return TTS_ERROR_NOT_READY;
		} else {
			res = nativeSetParam(paramId, paramValue);
			if (res != TTS_ERROR_OK) {
				String errMsg = errMap.get(res);
				Log.e(TAG, errMsg);

			}

		}
		return res;
	}

}
