/*
 * Tests reading aloud end to end under Robolectric. Before each test, host() clears the speech
 * engine and adds an audio listener that counts writes. While gate is closed, that listener holds
 * the speaking thread inside its write, so a test can pause, stop or flip in mid-sentence.
 * reader() lets the shelf install the voice files, then opens the 270-character book, whose pages
 * start at offsets 0, 117 and 234. Tests poll with until(), which keeps the main looper running so
 * the reader's UI-thread work can go on.
 */
package com.Zalratec;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.IxriDor.TtsService.Tts;
import com.is90.BlueTooth.MediaButtonReceiver;
import com.is90.Reader3.R;
import com.is90.buffer.TextStack;
import com.is90.engine.TtsEngine;
import com.is90.reader.SentenceReader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
	/** Writes to the audio track: the engine gives one a character. */
	public static final AtomicInteger chunks = new AtomicInteger();
	/** While set, the speaking thread waits in its write until the test opens it. */
	public static volatile CountDownLatch gate;
	// 30 lines of 9 characters: pages of 13 lines, so 117 + 117 + 36 characters
	static final String book = IntStream.rangeClosed(1, 30).mapToObj(i -> String.format("这是第%02d句话。\n", i))
			.collect(Collectors.joining());

	@Before
	public void before() {
		host();
	}

	@After
	public void after() {
		// Opens any gate left closed, so a held speaking thread ends its write at once, and the
		// next test starts with no gate.
		if (gate != null) gate.countDown();
		gate = null;
	}

	/** Mounts the SD card and counts the writes to the audio track. */
	public static void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the engine outlives a test: each starts without one
		Tts.getInstance().JniDestory();
		TtsEngine.currentVoicePath = null;
		chunks.set(0);
		// The listener runs on the writing thread. It counts first and then waits, so chunks
		// already includes a write that the gate is holding.
		ShadowAudioTrack.addAudioDataListener((t, d, f) -> {
			chunks.incrementAndGet();
			CountDownLatch g = gate;
			if (g != null) Uninterruptibles.awaitUninterruptibly(g, 10, TimeUnit.SECONDS);
		});
	}

	/**
	 * Runs up to 1000 rounds of idling the main looper and sleeping 10 ms, then asserts. Without
	 * the idling, work that other threads post to the main looper would never run, such as the
	 * page text TtsListener waits for.
	 */
	public static void until(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(c.getAsBoolean());
	}

	/** The reader opens the book as a tap on the shelf does. */
	static ActivityController<Reader> open() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "book.txt");
		Files.write(f.toPath(), book.getBytes(UTF_8));
		return Robolectric.buildActivity(Reader.class, new Intent().putExtra("BookPath", f.toString())).setup();
	}

	/** The shelf installs the voice files, then the reader opens the book. */
	public static Reader reader() throws Exception {
		Robolectric.buildActivity(BookListActivity.class).setup();
		// Waits until both voice files the shelf installs are 6 bytes long before the reader
		// opens.
		until(() -> new File(TtsEngine.libraryPath() + "VOICE00.DAT").length() == 6
				&& new File(TtsEngine.libraryPath() + "VOICE04.DAT").length() == 6);
		Reader r = open().get();
		chunks.set(0);
		return r;
	}

	@Test
	public void withNoStorageTheReaderOpensAndOnceMountedReadsAloud() throws Exception {
		// With storage removed, the reader still opens and lays out the first page of 117
		// characters. Once storage is mounted, a fresh shelf and reader speak all 270.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(BookListActivity.class).setup();
		Reader r = open().get();
		assertEquals(book.substring(0, 117), r.bookEngine.getPageText());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		r = reader();
		r.playButton.performClick();
		until(() -> chunks.get() == book.length());
	}

	static void is(Reader r, int state, int icon, String toast) {
		assertEquals(state, r.ttsManager.getState());
		assertEquals(icon, shadowOf(r.playButton.getDrawable()).getCreatedFromResId());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playReadsEveryPageOnceTurningPagesAndStopsAtTheEnd() throws Exception {
		Reader r = reader();
		r.playButton.performClick();
		is(r, 256, R.drawable.play_pause, "播放");
		until(() -> chunks.get() == book.length() && "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		// 234 is the start of the third and last page, where the reader stays at the end.
		assertEquals(234, Reader.charOffset);
		// Waiting again shows that nothing more is spoken after the end.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals(book.length(), chunks.get());
	}

	@Test
	public void pauseResumeAndAFlipStopThenPlayStartsAtThePageShown() throws Exception {
		Reader r = reader();
		// With the gate closed, the first character's write is held, so chunks == 1 means the
		// first sentence has just started.
		gate = new CountDownLatch(1);
		r.playButton.performClick();
		until(() -> chunks.get() == 1);
		r.playButton.performClick();
		is(r, 261, R.drawable.play_play, "暂停");
		gate.countDown();
		// the sentence being spoken ends, no other is taken
		until(() -> chunks.get() == 8);
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		// 8 is the length of the first sentence, 这是第01句话。, without its line end.
		assertEquals(8, chunks.get());
		gate = new CountDownLatch(1);
		r.playButton.performClick();
		is(r, 256, R.drawable.play_pause, "播放");
		until(() -> chunks.get() == 9);
		// A tap down and up at x 300 flips to the next page while a write is held. Reading stops
		// and the offset moves to 117.
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			r.pageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 300, 400, 0));
		is(r, 257, R.drawable.play_play, "停止");
		assertEquals(117, Reader.charOffset);
		gate.countDown();
		until(() -> Tts.getInstance().JniIsPlaying() == 0);
		chunks.set(0);
		// Play starts from the page shown, so pages two and three are read: 270 - 117 = 153
		// writes, with the offset ending at 234.
		r.playButton.performClick();
		until(() -> chunks.get() >= book.length() - 117 && Reader.charOffset == 234);
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals(book.length() - 117, chunks.get());
	}

	@Test
	public void pauseAndResumeWhileASentenceIsSpokenReadsOnOnce() throws Exception {
		Reader r = reader();
		gate = new CountDownLatch(1);
		r.playButton.performClick();
		until(() -> chunks.get() == 1);
		// Pause and resume both land while the first write is held. The state is back to playing,
		// and the whole book is then read exactly once.
		r.playButton.performClick();
		r.playButton.performClick();
		is(r, 256, R.drawable.play_pause, "播放");
		gate.countDown();
		until(() -> chunks.get() == book.length());
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals(book.length(), chunks.get());
	}

	@Test
	public void aRingingCallPausesAndIdleResumes() throws Exception {
		Reader r = reader();
		r.playButton.performClick();
		TelephonyManager tm = (TelephonyManager) r.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses and a later idle resumes; a second idle leaves the reading as it is.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		until(() -> r.ttsManager.getState() == 261);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		until(() -> r.ttsManager.getState() == 256);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(getMainLooper()).idle();
		is(r, 256, R.drawable.play_pause, "播放");
		until(() -> chunks.get() == book.length());
	}

	/**
	 * Each press is a headset-hook key down then up, sent as an ordered media-button broadcast,
	 * with the main looper idled after each one.
	 */
	static void click(Context c, int n) {
		for (int i = 0; i < n; i++)
			for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				c.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
						.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(a, KeyEvent.KEYCODE_HEADSETHOOK)), null);
				shadowOf(getMainLooper()).idle();
			}
	}

	@Test
	public void headsetClicksPlayTurnThePageAndStop() throws Exception {
		Reader r = reader();
		gate = new CountDownLatch(1);
		// the system makes the receiver when a button is pressed, after the reader has set its listener
		Application app = r.getApplication();
		for (BroadcastReceiver b : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)))
			app.unregisterReceiver(b);
		app.registerReceiver(new MediaButtonReceiver(), new IntentFilter(Intent.ACTION_MEDIA_BUTTON), Context.RECEIVER_EXPORTED);
		// One click plays, two turn the page while reading goes on, and three stop, as
		// BluetoothListener maps them.
		click(r, 1);
		until(() -> r.ttsManager.getState() == 256);
		until(() -> chunks.get() == 1);
		click(r, 2);
		until(() -> Reader.charOffset == 117);
		assertEquals(256, r.ttsManager.getState());
		click(r, 3);
		is(r, 257, R.drawable.play_play, "停止");
		// the third click ends the count at once: nothing follows
		Thread.sleep(2500);
		shadowOf(getMainLooper()).idle();
		// After 2.5 seconds the state is still stopped and the offset still 117, so the clicks
		// caused nothing later.
		assertEquals(257, r.ttsManager.getState());
		assertEquals(117, Reader.charOffset);
	}

	/**
	 * Presses the menu key to open the toolbar popup, clicks the button with this id, and returns
	 * the content of the latest popup shown after that click.
	 */
	public static View tool(Reader r, int id) {
		r.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(r.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		return shadowOf(r.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void sleepTimerOnForEachDurationOffAndItsEndStopsReading() throws Exception {
		Reader r = reader();
		gate = new CountDownLatch(1);
		r.playButton.performClick();
		View pop = tool(r, R.id.bookBtnTimeStop);
		SeekBar bar = pop.findViewById(R.id.seekBarSleepTime);
		ImageButton sw = pop.findViewById(R.id.imageBtnSleep);
		// Progress 1 and two switch clicks turn the timer on and then off, so after 61 minutes
		// reading still goes on.
		bar.setProgress(1);
		sw.performClick();
		sw.performClick();
		assertEquals("休眠倒计时", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.reader_switch_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(61));
		assertEquals(256, r.ttsManager.getState());
		for (int p = 3; p >= 0; p--) {
			// Progress p gives 15 * (p + 1) minutes, so 3, 2, 1 and 0 give 60, 45, 30 and 15; for
			// example, p = 2 shows the toast 45分钟后停止.
			int min = 15 * (p + 1);
			bar.setProgress(p);
			sw.performClick();
			assertEquals(min + "分钟后停止", ShadowToast.getTextOfLatestToast());
			assertEquals(R.drawable.reader_switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
			// Two seconds before the time the timer is still on. One second after, it is off,
			// reading has stopped and the play icon is back.
			shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(min).minusSeconds(2));
			assertTrue(r.sleepTimerOn);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertFalse(r.sleepTimerOn);
			assertEquals(257, r.ttsManager.getState());
			assertEquals(R.drawable.play_play, shadowOf(r.playButton.getDrawable()).getCreatedFromResId());
		}
		// the next play starts again at the page shown
		gate.countDown();
		until(() -> Tts.getInstance().JniIsPlaying() == 0);
		chunks.set(0);
		r.playButton.performClick();
		until(() -> chunks.get() == book.length());
	}

	@Test
	public void aClosedReaderHearsNoCallNorHeadsetAndItsSleepTimerIsOff() throws Exception {
		ActivityController<Reader> c = open();
		Reader r = c.get();
		tool(r, R.id.bookBtnTimeStop).findViewById(R.id.imageBtnSleep).performClick();
		c.pause().stop().destroy();
		TelephonyManager tm = (TelephonyManager) r.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads, by reflection, the call-state listeners that the shadow telephony manager still
		// holds; none may be left.
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		assertFalse(listeners.iterator().hasNext());
		// A receiver made now, as the system makes one for a press, finds no listener set.
		assertNull(ReflectionHelpers.getField(new MediaButtonReceiver(), "listener"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(16));
		assertTrue(r.sleepTimerOn);
	}

	static List<String> take(TextStack s, int n) throws Exception {
		List<String> out = new ArrayList<>();
		// The takes run on another thread, so a missing item cannot hang the test: after a
		// 2-second join the thread must have ended, and the join makes its list writes visible
		// here.
		Thread t = new Thread(() -> {
			for (int i = 0; i < n; i++) out.add(s.take());
		});
		t.start();
		t.join(2000);
		assertFalse(t.isAlive());
		return out;
	}

	@Test
	public void sentencesSplitAtMarksButNotAtADotAfterADigitAndTheBufferHoldsOne() throws Exception {
		TextStack s = new TextStack();
		SentenceReader sr = new SentenceReader();
		// The expected sentences split after '.', ',' and '!', but not at the dot in 3.14. The
		// empty text adds none, and 完 and 尾巴 end where their text ends.
		Iterator<String> texts = Arrays.asList("圆周率约3.14是个数.完", "", "前方500米,请注意!尾巴").iterator();
		sr.setSink(s);
		sr.setSource(() -> texts.hasNext() ? texts.next() : null);
		sr.start();
		assertEquals(Arrays.asList("圆周率约3.14是个数.", "完", "前 方500 米,", "请 注意!", "尾巴"), take(s, 5));
		// a second start ends the worker still waiting on the full slot and drops what it left there
		AtomicInteger calls = new AtomicInteger();
		Iterator<String> again = Arrays.asList("甲,乙,丙.", "丁,戊.").iterator();
		sr.setSource(() -> calls.getAndIncrement() < 2 ? again.next() : null);
		sr.start();
		// calls reaching 1 means the first worker has taken 甲,乙,丙. After the second start, the
		// next call gives 丁,戊. and the third gives null.
		until(() -> calls.get() == 1);
		sr.start();
		assertEquals(Arrays.asList("丁,", "戊."), take(s, 2));
		// one slot: the second put waits for a take; an interrupted take gives null
		Thread t = new Thread(() -> {
			s.put("a");
			s.put("b");
		});
		t.start();
		until(() -> t.getState() == Thread.State.WAITING);
		assertEquals(Arrays.asList("a", "b"), take(s, 2));
		// With the interrupt flag already set, the take gives null. Thread.interrupted() then
		// checks that the flag is still set and clears it for later tests.
		Thread.currentThread().interrupt();
		assertNull(s.take());
		assertTrue(Thread.interrupted());
	}
}
