/*
 * Drives TestActivity under Robolectric by clicking its buttons, then checks the created and
 * playing state of the shared Tts instance, polling with until for background work. Before each
 * test ReadAloudTest.host() runs, and after each test a fresh ReadAloudTest runs after(). chunks
 * is compared with the length of the WEIYU string, and gate is a latch the test installs before
 * speaking.
 */
package com.is90.Tts.test;

import static com.Zalratec.ReadAloudTest.chunks;
import static com.Zalratec.ReadAloudTest.until;
import static org.junit.Assert.*;

import com.IxriDor.TtsService.Tts;
import com.Zalratec.ReadAloudTest;
import com.is90.Reader3.R;
import com.is90.engine.TtsEngine;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	@Before
	public void before() {
		ReadAloudTest.host();
	}

	@After
	public void after() {
		new ReadAloudTest().after();
	}

	@Test
	public void debugInstallsTheVoicesThenCreateSpeakStopDestroy() throws Exception {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		Tts tts = Tts.getInstance();
		a.findViewById(R.id.buttonDebug).performClick();
		// Waits until the dialog has closed and the voice files 0, 1, 3 and 4 are each 6 bytes
		// long; no file 2 is awaited.
		until(() -> !a.progressDialog.isShowing() && IntStream.of(0, 1, 3, 4)
				.allMatch(n -> new File(TtsEngine.libraryPath() + "VOICE0" + n + ".DAT").length() == 6));
		a.findViewById(R.id.buttonCreateA).performClick();
		assertTrue(tts.JniIsCreated());
		// Installed before Speak and counted down only after Stop, so Stop is clicked while chunks
		// is still 1.
		ReadAloudTest.gate = new CountDownLatch(1);
		a.findViewById(R.id.buttonSpeak).performClick();
		until(() -> chunks.get() == 1);
		a.findViewById(R.id.buttonStop).performClick();
		ReadAloudTest.gate.countDown();
		until(() -> tts.JniIsPlaying() == 0);
		Thread.sleep(300);
		// A count below the text length shows Stop cut the speech short.
		assertTrue(chunks.get() < a.getString(R.string.WEIYU).length());
		a.findViewById(R.id.buttonDestory).performClick();
		assertFalse(tts.JniIsCreated());
		// there is no voice B file: the engine refuses it
		a.findViewById(R.id.buttonCreateB).performClick();
		assertFalse(tts.JniIsCreated());
		a.findViewById(R.id.buttonCreateC).performClick();
		assertTrue(tts.JniIsCreated());
		// Reset so that the full-length wait below counts only this new speech.
		chunks.set(0);
		a.findViewById(R.id.buttonSpeak).performClick();
		until(() -> chunks.get() == a.getString(R.string.WEIYU).length());
	}

	@Test
	public void destroyRightAfterSpeakLeavesAnEngineThatCanBeCreatedAgain() throws Exception {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		Tts tts = Tts.getInstance();
		a.findViewById(R.id.buttonDebug).performClick();
		until(() -> !a.progressDialog.isShowing() && new File(TtsEngine.libraryPath() + "VOICE03.DAT").length() == 6);
		a.findViewById(R.id.buttonCreateC).performClick();
		// the speaking thread may not have started when the destroy comes
		tts.JniSpeak(a.getString(R.string.WEIYU));
		tts.JniDestory();
		// The sleep gives any thread started by JniSpeak time to see the destroy before the
		// playing flag is polled.
		Thread.sleep(300);
		until(() -> tts.JniIsPlaying() != 1);
		a.findViewById(R.id.buttonCreateC).performClick();
		assertTrue(tts.JniIsCreated());
		chunks.set(0);
		a.findViewById(R.id.buttonSpeak).performClick();
		until(() -> chunks.get() == a.getString(R.string.WEIYU).length());
	}
}
