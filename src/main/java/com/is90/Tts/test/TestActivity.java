/*
 * Test screen that wires eight buttons to listeners, each holding this activity. The create,
 * speak, stop and destroy buttons call Tts directly. The debug button queues voice initialisation
 * through startInit, which shares progressDialog and pendingTasks with SpeakTask.
 */
package com.is90.Tts.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;

import com.is90.Reader3.R;

public class TestActivity extends Activity {
	
	/**
	 * One dialog serves every queued task; SpeakTask dismisses it when pendingTasks falls back to
	 * zero.
	 */
	ProgressDialog progressDialog=null;
	int pendingTasks=0;
	
	/**
	 * Creates a new dialog only when none exists or the last one was dismissed, and otherwise
	 * reuses the one showing. The count is raised before execute so that each task's own decrement
	 * in onPostExecute matches it.
	 */
	public final synchronized void startInit(int voice){
		if(progressDialog==null||!progressDialog.isShowing()){
			progressDialog=ProgressDialog.show(this, getString(R.string.app_name), "");
		}
		pendingTasks++;
		new SpeakTask(TestActivity.this).execute(voice);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		final Button buttonCreateA = (Button) findViewById(R.id.buttonCreateA);
		buttonCreateA.setOnClickListener(new CreateVoiceAListener(TestActivity.this));

		final Button buttonCreateB = (Button) findViewById(R.id.buttonCreateB);
		buttonCreateB.setOnClickListener(new CreateVoiceBListener(TestActivity.this));

		final Button buttonCreateC = (Button) findViewById(R.id.buttonCreateC);
		buttonCreateC.setOnClickListener(new CreateVoiceCListener(TestActivity.this));

		final Button buttonSpeak = (Button) findViewById(R.id.buttonSpeak);
		buttonSpeak.setOnClickListener(new SpeakListener(TestActivity.this));

		final Button buttonStop = (Button) findViewById(R.id.buttonStop);
		buttonStop.setOnClickListener(new StopListener(TestActivity.this));

		final Button buttonSetTtsDbf = (Button) findViewById(R.id.buttonSetTtsDbf);
		buttonSetTtsDbf.setOnClickListener(new SetTtsDbfListener(TestActivity.this));

		final Button buttonDestory = (Button) findViewById(R.id.buttonDestory);
		buttonDestory.setOnClickListener(new DestroyListener(TestActivity.this));
		
		final Button buttonDebug = (Button) findViewById(R.id.buttonDebug);
		buttonDebug.setOnClickListener(new DebugClickListener(TestActivity.this));
	}
}
