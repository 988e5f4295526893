package com.is90.engine;

import android.content.Context;

import com.IxriDor.TtsService.Tts;
import com.is90.buffer.TextStack;
import com.is90.param.ParameterStore;
import com.is90.param.RoleParams;
import com.is90.reader.SentenceReader;
import com.is90.reader.TextSource;

/**
 * Controls reading text aloud through the TTS engine.
 * 
 */
public final class TtsManager {

    /**
     * Only one manager is live. Creating a new one first stops the previous one's reader, engine
     * and buffer.
     */
    public final static TtsManager create(Context c, TextSource listener) {
        if (instance != null) {
            instance.stop();
        }
        instance = new TtsManager();
        
        instance.context = c;
        instance.listener = listener;
        
        instance.textStack = new TextStack();
        instance.reader = new SentenceReader();
        // The reader puts text into textStack and the engine takes it out. The one-slot buffer
        // keeps reading at most one text ahead of speech.
        instance.reader.setSink(instance.textStack);
        instance.reader.setSource(instance.listener);
        instance.engine = new TtsEngine();
        // The stored role is loaded synchronously here. The result is ignored, so state becomes
        // CREATED even if loading failed.
        TtsEngine.prepare(new ParameterStore(instance.context).loadCurrent());
        
        instance.engine.setTextSource(instance.textStack);
        
        instance.state = Tts.TTS_STATE_CREATED;
        return instance;
    }


    /**
     * 开始或继续阅读
     */
    public final void startReading() {
        // resumePlayback also reaches startSpeaking, through the engine's resume.
        state = Tts.TTS_STATE_RUNNING;
        if (reader != null) {
            // A put that stop() woke may have left a sentence of the old page behind.
            textStack.clear();
            reader.start();
            if (engine != null) {
                engine.startSpeaking();
            }
        }
    }

    /**
     * Prepares the engine for the given role.
     */
    public final boolean prepareVoice(RoleParams role) {
        // An unchanged voice file only reapplies the role's parameters. Otherwise the engine is
        // recreated under engineLock.
        return TtsEngine.initEngine(role);
    }

    /**
     * 暂停阅读（即暂停转换为语音）
     */
    public final void pausePlayback() {
        state = Tts.TTS_STATE_PAUSED;
        engine.pause();
    }

    /**
     * 继续阅读
     */
    public final void resumePlayback() {
        state = Tts.TTS_STATE_RUNNING;
        engine.resume();
    }

    /**
     * 停止转换为语音和阅读
     */
    public final void stop() {
        // The reader is stopped first so it stops filling the buffer, then the engine is stopped.
        // Clearing the buffer last also wakes one put blocked on the full slot.
        state = Tts.TTS_STATE_STOPPED;
        if (reader != null) {
            reader.requestStop();
        }
        engine.stop();
        textStack.clear();
    }

    public final int getState() {
        return state;
    }
    
    private TtsManager(){
    	
    }
    private Context context = null;
    
    private static TtsManager instance = null;
    
    // 249 new, then CREATED once prepared, RUNNING, PAUSED or STOPPED
    private volatile int state = 249;
    
    private SentenceReader reader = null;
    private TtsEngine engine = null;
    private TextSource listener = null;
    
    //单例类传递内容的媒介
    TextStack textStack = null;

}
