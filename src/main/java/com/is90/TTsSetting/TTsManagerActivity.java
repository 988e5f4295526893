/*
 * Screen for choosing a voice role, setting pitch, speed and volume, and hearing a sample text.
 * Each bar runs 0..20 and maps to a stored value of progress*1000-10000, that is -10000..10000 in
 * steps of 1000. Settings move through ParameterStore: loadSettings runs on create and resume, and
 * saveSettings runs on pause, on play and on an early back press. The listener classes in this
 * package read and change the package-visible fields directly. The TtsManager takes its text from
 * a TtsTextProvider over textEdit.
 */
package com.is90.TTsSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.is90.Reader3.R;
import com.is90.engine.TtsManager;
import com.is90.init.VoiceInitializer;
import com.is90.param.ParameterStore;
import com.is90.param.RoleParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TTsManagerActivity extends Activity {
    TtsManager ttsManager;

    Button playButton = null;
    Button pauseButton = null;
    Button resumeButton = null;
    Button stopButton = null;
    Button cleanButton = null;

    EditText textEdit = null;
    EditText extraEdit = null;

    SeekBar pitchBar = null;
    SeekBar speedBar = null;
    SeekBar volumeBar = null;

    Spinner roleSpinner = null;

    /**
     * Counts nextText calls since the last play; PlayClickListener resets it to 0.
     */
    int textReadCount = 0;

    /**
     * Maps a role id to its spinner index; it is static, so it is shared by all instances and
     * filled in onCreate.
     */
    public static HashMap<Integer, Integer> roleIndexMap = new HashMap<Integer, Integer>();
    private long lastPressTime = 0;

    /**
     * An id missing from the map makes get return null, and unboxing that throws; the catch then
     * leaves index 0. For example, role 3 gives 1 and role 7 gives 0.
     */
    private static int roleIndexOf(int role) {
        int roleIndex = 0;
        try {
            roleIndex = roleIndexMap.get(role);
        } catch (Exception e) {
        }
        return roleIndex;
    }

    final RoleParams currentSettings() {
        ParameterStore ps = new ParameterStore(this.getApplicationContext());
        RoleParams params = ps.loadCurrent();
        return params;
    }

    private void loadSettings() {
        ParameterStore store = new ParameterStore(this.getApplicationContext());
        RoleParams params = store.loadCurrent();
        // Inverse of saveSettings: stored 0 gives progress 10, and -10000 gives 0.
        this.pitchBar.setProgress((params.getPitch() + 10000) / 1000);
        this.speedBar.setProgress((params.getSpeed() + 10000) / 1000);
        this.volumeBar.setProgress((params.getVolume() + 10000) / 1000);

        int roleIndex = roleIndexOf(params.getRole());
        // Setting the selection fires RoleSelectedListener, which reloads the bars from that
        // role's own stored values.
        this.roleSpinner.setSelection(roleIndex, true);
    }

    final void saveSettings() {
        RoleParams params = new RoleParams();
        int role = ((TtsRole) this.roleSpinner.getSelectedItem()).getRoleId();
        // Progress 0..20 becomes -10000..10000; progress 13 gives 3000.
        int pitch = this.pitchBar.getProgress() * 1000 - 10000;
        int speed = this.speedBar.getProgress() * 1000 - 10000;
        int volume = this.volumeBar.getProgress() * 1000 - 10000;
        params.setRole(role);
        params.setPitch(pitch);
        params.setSpeed(speed);
        params.setVolume(volume);

        new ParameterStore(this.getApplicationContext()).saveParams(params);
    }

    /**
     * Becomes false as the last step of onCreate.
     */
    private boolean initializing = true;

    @Override
    public void onBackPressed() {
        // Stops speech and drops the manager before the activity closes, then returns RESULT_OK
        // with an empty intent.
        ttsManager.stop();
        ttsManager = null;
        Intent i = new Intent();
        this.setResult(RESULT_OK, i);
        super.onBackPressed();//调用此函数继续以后的步骤
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_manager_semple);

        pitchBar = (SeekBar) findViewById(R.id.seekBarVoicePitch);//语调
        pitchBar.setMax(20);
        speedBar = (SeekBar) findViewById(R.id.seekBarVoiceSpeed);//语速
        speedBar.setMax(20);
        volumeBar = (SeekBar) findViewById(R.id.seekBarVoiceVolume);//音量
        volumeBar.setMax(20);

        // List order 4, 3, 1 must match the indexes 0, 1, 2 put into roleIndexMap below.
        List<TtsRole> roleList = new ArrayList<TtsRole>();
        roleList.add(new TtsRole(4, getString(R.string.TTS_ROLE_NAME_04)));
        roleList.add(new TtsRole(3, getString(R.string.TTS_ROLE_NAME_03)));
        roleList.add(new TtsRole(1, getString(R.string.TTS_ROLE_NAME_01)));
        ArrayAdapter<TtsRole> roleAdapter = new ArrayAdapter<TtsRole>(this, android.R.layout.simple_spinner_item, roleList);
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        roleSpinner = (Spinner) findViewById(R.id.spinnerRole);//发音人在此修改
        roleSpinner.setAdapter(roleAdapter);
        roleSpinner.setOnItemSelectedListener(new RoleSelectedListener(this));

        playButton = (Button) findViewById(R.id.button_playTTS);
        playButton.setOnClickListener(new PlayClickListener(this));

        pauseButton = (Button) findViewById(R.id.button_pauseTTS);
        pauseButton.setOnClickListener(new PauseClickListener(this));

        stopButton = (Button) findViewById(R.id.button_stopTTS);
        stopButton.setOnClickListener(new StopClickListener(this));

        resumeButton = (Button) findViewById(R.id.button_resumeTTS);
        resumeButton.setOnClickListener(new ResumeClickListener(this));

        cleanButton = (Button) findViewById(R.id.button_clean);
        cleanButton.setOnClickListener(new CleanClickListener(this));

        String testSample = getString(R.string.WEIYU);
        textEdit = (EditText) findViewById(R.id.ttsservicedemo_edt_text);
        textEdit.setText(testSample);//默认显示内容用于语音播报
        // Filled before loadSettings, which looks up the spinner index here.
        roleIndexMap.put(4, 0);
        roleIndexMap.put(3, 1);
        roleIndexMap.put(1, 2);

        loadSettings();

        // Setup is started with 0 first and then with the stored role.
        VoiceInitializer.newInstance(this).startInit(0);
        VoiceInitializer.newInstance(this).startInit(currentSettings().getRole());

        ttsManager = TtsManager.create(this.getApplicationContext(), new TtsTextProvider(this));

        initializing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only while initializing is still true, that is, before onCreate has finished; it
        // saves settings and ends the process.
        if (initializing && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            saveSettings();
            this.finish();
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Saving on pause and loading on resume keep the bars and the store in step across leaving
        // and coming back.
        saveSettings();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
    }
}
