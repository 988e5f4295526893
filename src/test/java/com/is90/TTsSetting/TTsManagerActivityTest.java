/*
 * Tests the speech settings screen using ReadAloudTest's hosting, cleanup, polling helper "until",
 * the chunk counter and its gate latch. Opening the screen installs voice files from the assets
 * into TtsEngine.libraryPath(). Play, pause, resume and stop change the manager's state and the
 * count of chunks. The pitch, speed and volume bars are kept in ParameterStore, and the role
 * chosen here reaches the Reader through an activity result.
 */
package com.is90.TTsSetting;

import static com.Zalratec.ReadAloudTest.chunks;
import static com.Zalratec.ReadAloudTest.until;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.IxriDor.TtsService.Tts;
import com.Zalratec.ReadAloudTest;
import com.Zalratec.Reader;
import com.is90.Reader3.R;
import com.is90.engine.TtsEngine;
import com.is90.param.ParameterStore;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TTsManagerActivityTest {
	@Before
	public void before() {
		ReadAloudTest.host();
	}

	@After
	public void after() {
		new ReadAloudTest().after();
	}

	static File voice(int n) {
		// For example, voice(4) names VOICE04.DAT in the engine's library folder.
		return new File(TtsEngine.libraryPath() + "VOICE0" + n + ".DAT");
	}

	/** The screen as the reader's menu opens it, once the files of the stored role are in. */
	static ActivityController<TTsManagerActivity> open(Intent i) throws Exception {
		ActivityController<TTsManagerActivity> c = Robolectric.buildActivity(TTsManagerActivity.class, i).setup();
		// Waits until both default voice files reach 6 bytes, then zeroes the counter so each test
		// counts only its own chunks.
		until(() -> voice(0).length() == 6 && voice(4).length() == 6);
		chunks.set(0);
		return c;
	}

	/**
	 * Clicks a button and checks that its toast text appeared.
	 */
	static void tap(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installsTheVoiceFilesOnlyWhenMissingOrOfAnotherSize() throws Exception {
		voice(0).getParentFile().mkdirs();
		// VOICE00 already has 6 bytes and is left as it is, while the 3-byte VOICE04 is replaced
		// with the asset. Waiting until no dialog is showing lets the copy finish, and a dialog
		// must have been shown during it.
		Files.write(voice(0).toPath(), "xxxxxx".getBytes(UTF_8));
		Files.write(voice(4).toPath(), "xxx".getBytes(UTF_8));
		TTsManagerActivity a = open(null).get();
		until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("xxxxxx", new String(Files.readAllBytes(voice(0).toPath()), UTF_8));
		assertArrayEquals(a.getAssets().open("VOICE04.DAT").readAllBytes(), Files.readAllBytes(voice(4).toPath()));
		assertEquals(Long.parseLong(a.getString(R.string.TTS_SIZE_04)), voice(4).length());
		assertFalse(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void playSpeaksTheBoxWithTheChosenRole() throws Exception {
		TTsManagerActivity a = open(null).get();
		// Spinner position 2 loads VOICE01 and stores role 1; "你好。" then yields three chunks.
		a.roleSpinner.setSelection(2);
		until(() -> voice(1).length() == 6);
		a.textEdit.setText("你好。");
		tap(a, R.id.button_playTTS, "播放");
		assertEquals(voice(1).toString(), TtsEngine.currentVoicePath);
		assertEquals(1, new ParameterStore(a).loadCurrent().getRole());
		until(() -> chunks.get() == 3);
	}

	@Test
	public void aMissingVoiceFileMakesTheEngineRefuse() throws Exception {
		TTsManagerActivity a = open(null).get();
		// Without VOICE00 the engine is not created, no voice path is set and nothing is spoken.
		voice(0).delete();
		a.roleSpinner.setSelection(2);
		until(() -> voice(1).length() == 6);
		tap(a, R.id.button_playTTS, "播放");
		assertFalse(Tts.getInstance().JniIsCreated());
		assertNull(TtsEngine.currentVoicePath);
		assertEquals(0, chunks.get());
	}

	@Test
	public void pauseResumeStopResetAndTheBarsAreKept() throws Exception {
		ActivityController<TTsManagerActivity> c = open(null);
		TTsManagerActivity a = c.get();
		a.textEdit.setText("一二三，四五六。");
		// The latch holds playback after the first chunk; while paused the state is 261.
		ReadAloudTest.gate = new CountDownLatch(1);
		tap(a, R.id.button_playTTS, "播放");
		until(() -> chunks.get() == 1);
		tap(a, R.id.button_pauseTTS, "暂停");
		assertEquals(261, a.ttsManager.getState());
		ReadAloudTest.gate.countDown();
		// Once the latch is released, chunks reach 4 and still stand at 4 after 300 ms, so pausing
		// stops further output.
		until(() -> chunks.get() == 4);
		Thread.sleep(300);
		assertEquals(4, chunks.get());
		tap(a, R.id.button_resumeTTS, "继续");
		// Resuming sets state 256 and the eight characters run on to 8 chunks.
		assertEquals(256, a.ttsManager.getState());
		until(() -> chunks.get() == 8);
		ReadAloudTest.gate = new CountDownLatch(1);
		tap(a, R.id.button_playTTS, "播放");
		until(() -> chunks.get() == 9);
		tap(a, R.id.button_stopTTS, "停止");
		// Stop sets state 257, and once playback ends at most 12 chunks have been counted.
		assertEquals(257, a.ttsManager.getState());
		ReadAloudTest.gate.countDown();
		until(() -> Tts.getInstance().JniIsPlaying() == 0);
		Thread.sleep(300);
		assertTrue(chunks.get() <= 12);
		a.pitchBar.setProgress(13);
		a.speedBar.setProgress(0);
		c.pause();
		// Pausing saves the bars: pitch progress 13 is stored as 3000. Resuming reloads 13 over
		// the unsaved 20, and the clean button resets all three bars to 10.
		assertEquals(3000, new ParameterStore(a).loadCurrent().getPitch());
		a.pitchBar.setProgress(20);
		c.resume();
		assertEquals(13, a.pitchBar.getProgress());
		a.findViewById(R.id.button_clean).performClick();
		assertArrayEquals(new int[] { 10, 10, 10 },
				new int[] { a.pitchBar.getProgress(), a.speedBar.getProgress(), a.volumeBar.getProgress() });
	}

	@Test
	public void backReturnsOkAndTheReaderReloadsTheVoice() throws Exception {
		Reader r = ReadAloudTest.reader();
		// The reader's voice button starts the settings screen for a result. Position 1 installs
		// VOICE03, and returning RESULT_OK makes the reader load that file.
		ReadAloudTest.tool(r, R.id.bookBtnVoice);
		Intent i = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(TTsManagerActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<TTsManagerActivity> c = open(i);
		c.get().roleSpinner.setSelection(1);
		until(() -> voice(3).length() == 6);
		c.get().onBackPressed();
		c.pause().stop().destroy();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		shadowOf(r).receiveResult(i, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
		assertEquals(voice(3).toString(), TtsEngine.currentVoicePath);
	}
}
