/*
 * Drives the Reader activity against two books written to emulated external storage before each
 * test: a UTF-8 book with one long paragraph followed by sixty numbered lines, and a GBK book with
 * one wide paragraph and a short second one. Helpers open a book through the "BookPath" extra, tap
 * the page view, press the menu key and reach private views by reflection. Assertions read the
 * saved offset under the book path plus "begin" in the "config" preferences, the text drawn on
 * Reader.frontCanvas and backCanvas, the static Reader.pageText, toasts, the clipboard, the window
 * brightness and the bookmark table.
 */
package com.Zalratec;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Zalratec.db.BookmarkDbHelper;
import com.is90.Reader3.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * The phrase is 12 characters, so LONG is 300 characters: one paragraph too long for a single
	 * screen line.
	 */
	static final String LONG = "夜来风雨声，花落知多少。".repeat(25);
	static String book;
	File a, g;

	/**
	 * The number is zero-padded to three digits, so every line is 18 characters, or 19 with its
	 * newline.
	 */
	static String line(int i) {
		return String.format("第%03d行：春眠不觉晓，处处闻啼鸟。", i);
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		StringBuilder b = new StringBuilder(LONG + "\n");
		// The book is LONG plus a newline (301 characters) and then 60 lines of 19, 1441
		// characters in all, so line(n) starts at 301 + 19·(n−1).
		for (int i = 1; i <= 60; i++) b.append(line(i)).append('\n');
		book = b.toString();
		a = new File(sd, "a.txt");
		g = new File(sd, "g.txt");
		Files.write(a.toPath(), book.getBytes("UTF-8"));
		// 20 characters repeated 15 times gives a 300-character paragraph; it is stored as GBK so
		// opening it tests charset detection as well as wrapping.
		Files.write(g.toPath(), ("春眠不觉晓处处闻啼鸟夜来风雨声花落知多少".repeat(15) + "\n第二段").getBytes(Charset.forName("GBK")));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	static Reader open(File f) {
		return Robolectric.buildActivity(Reader.class, new Intent().putExtra("BookPath", f.getPath())).setup().get();
	}

	/**
	 * A DOWN followed by an UP at the same point makes a tap. Idling the main looper runs the
	 * posted redraws and toasts before the caller asserts.
	 */
	static void tap(Reader r, float x, float y) {
		r.pageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		r.pageView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(getMainLooper()).idle();
	}

	static void next(Reader r) {
		// Taps in the right half at 80% of the page height flip forward, and taps in the left half
		// flip back; taps at 10% and 45% height are used below for the menu and for copying.
		tap(r, r.screenWidth * 3 / 4, r.pageHeight * 0.8f);
	}

	static void prev(Reader r) {
		tap(r, r.screenWidth / 4, r.pageHeight * 0.8f);
	}

	static void menu(Reader r) {
		r.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/**
	 * Reads a private member by reflection; the generic return lets callers assign it to a View,
	 * SeekBar or PopupWindow without a cast.
	 */
	static <T> T field(Reader r, String name) {
		return ReflectionHelpers.getField(r, name);
	}

	static void click(Reader r, String name) {
		((View) field(r, name)).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static int begin(Reader r) {
		return r.bookEngine.getBeginPosition();
	}

	@Test
	public void opensAtSavedOffsetAndDrawsThePage() {
		// line(20) starts at 301 + 19·19 = 662.
		int at = book.indexOf(line(20));
		prefs().edit().putInt(a.getPath() + "begin", at).commit();
		Reader r = open(a);
		assertEquals(at, begin(r));
		assertEquals(line(20), shadowOf(Reader.frontCanvas).getDrawnTextEvent(0).text);
		assertTrue(Reader.pageText.startsWith(line(20) + "\n" + line(21)));
	}

	@Test
	public void opensGbkBookAndBreaksLinesAtWidthAndLineEnds() {
		Reader r = open(g);
		String text = "春眠不觉晓处处闻啼鸟夜来风雨声花落知多少".repeat(15);
		// The assertions treat the usable width in pixels, the screen width minus both margins, as
		// the number of characters on a full line.
		int w = r.screenWidth - 2 * r.margin;
		ShadowCanvas c = shadowOf(Reader.frontCanvas);
		// Three drawn lines are expected: the paragraph split at w and the short second paragraph,
		// while getPageText keeps only the real newline and not the wrap.
		assertEquals(3, c.getTextHistoryCount());
		assertEquals(text.substring(0, w), c.getDrawnTextEvent(0).text);
		assertEquals(text.substring(w), c.getDrawnTextEvent(1).text);
		assertEquals("第二段", c.getDrawnTextEvent(2).text);
		assertEquals(text + "\n第二段", r.bookEngine.getPageText());
	}

	@Test
	public void tapsFlipForwardAndBackAndSaveTheOffset() {
		Reader r = open(a);
		String p1 = r.bookEngine.getPageText();
		next(r);
		int b2 = begin(r);
		// Offsets are counted in characters of the decoded text, so page two begins exactly where
		// page one's text ends.
		assertEquals(p1.length(), b2);
		String p2 = Reader.pageText;
		assertTrue(book.startsWith(p2, b2));
		next(r);
		assertEquals(b2 + p2.length(), begin(r));
		// Clearing the history means the check after the backward flip sees only what that flip
		// drew.
		shadowOf(Reader.backCanvas).resetCanvasHistory();
		prev(r);
		assertEquals(b2, begin(r));
		assertEquals(p2, Reader.pageText);
		// Each backward flip saves its new offset, down to 0 after returning to the first page.
		assertEquals(b2, prefs().getInt(a.getPath() + "begin", -1));
		assertEquals(p2.substring(0, p2.indexOf('\n')), shadowOf(Reader.backCanvas).getDrawnTextEvent(0).text);
		prev(r);
		assertEquals(0, prefs().getInt(a.getPath() + "begin", -1));
		assertEquals(p1, Reader.pageText);
	}

	@Test
	public void firstAndLastPagesToast() {
		Reader r = open(a);
		prev(r);
		assertEquals("当前是第一页", toast());
		assertEquals(0, begin(r));
		// The loop has a cap of 20 flips so the test ends even if the last-page toast never
		// appears.
		for (int i = 0; i < 20 && !"已经是最后一页了".equals(toast()); i++) next(r);
		assertEquals("已经是最后一页了", toast());
		assertEquals(book.length(), begin(r) + r.bookEngine.getPageText().length());
		assertTrue(Reader.pageText.endsWith(line(60) + "\n"));
	}

	@Test
	public void topBandAndMenuKeyToggleMenuAndBackClosesItThenLeaves() {
		Reader r = open(a);
		PopupWindow menu = field(r, "menuPopup");
		// A tap at 10% height toggles the menu, and while the menu is open a forward tap must not
		// move the page.
		tap(r, 10, r.pageHeight * 0.1f);
		assertTrue(r.menuShowing && menu.isShowing());
		next(r);
		assertEquals(0, begin(r));
		tap(r, 10, r.pageHeight * 0.1f);
		assertFalse(r.menuShowing || menu.isShowing());
		menu(r);
		assertTrue(r.menuShowing && menu.isShowing());
		// The first back press only closes the menu; only the second one finishes the activity.
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(r.menuShowing || menu.isShowing() || r.isFinishing());
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(r.isFinishing());
	}

	@Test
	public void middleBandCopiesThePage() {
		Reader r = open(a);
		next(r);
		// A tap at 45% height copies the current page, and the copied text must equal the book
		// slice from the current offset.
		tap(r, 10, r.pageHeight * 0.45f);
		ClipboardManager cm = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(Reader.pageText, cm.getText().toString());
		assertEquals(book.substring(begin(r), begin(r) + Reader.pageText.length()), Reader.pageText);
		assertEquals("本页内容已复制到粘贴板。", toast());
	}

	@Test
	public void fontSizeRelaysFromSameCharacterAndBrightnessSetsWindow() {
		Reader r = open(a);
		next(r);
		int b = begin(r);
		String before = Reader.pageText;
		menu(r);
		click(r, "textSizeBtn");
		((SeekBar) field(r, "fontSizeBar")).setProgress(15);
		assertEquals(60, prefs().getInt("size", 0));
		assertEquals(b, begin(r));
		String after = Reader.pageText;
		assertTrue(after.length() < before.length() && before.startsWith(after));
		assertEquals(60f, shadowOf(Reader.backCanvas).getDrawnTextEvent(0).paint.getTextSize(), 0);
		assertEquals(after, open(a).bookEngine.getPageText());

		SeekBar light = field(r, "brightnessBar");
		// Progress 3 gives a screen brightness of 0.3. Progress 0 gives 0.01 rather than 0, and a
		// fresh activity applies the saved value when it opens.
		light.setProgress(3);
		assertEquals(0.3f, r.getWindow().getAttributes().screenBrightness, 1e-6);
		assertEquals(3, prefs().getInt("light", -1));
		light.setProgress(0);
		assertEquals(0.01f, r.getWindow().getAttributes().screenBrightness, 1e-6);
		assertEquals(0.01f, open(a).getWindow().getAttributes().screenBrightness, 1e-6);
	}

	@Test
	public void jumpBarLandsAtPercentAndHundredShowsLastFullPage() {
		Reader r = open(a);
		menu(r);
		click(r, "jumpBtn");
		SeekBar jump = field(r, "jumpBar");
		ShadowCanvas back = shadowOf(Reader.backCanvas);
		back.resetCanvasHistory();
		jump.setProgress(37);
		int at = book.length() * 37 / 100;
		assertEquals(at, begin(r));
		assertEquals(at, prefs().getInt(a.getPath() + "begin", -1));
		assertTrue(book.startsWith(Reader.pageText, at));
		assertEquals("37%", ((TextView) field(r, "progressText")).getText().toString());
		int lines = back.getTextHistoryCount();
		back.resetCanvasHistory();
		jump.setProgress(100);
		assertEquals(lines, back.getTextHistoryCount());
		assertEquals(line(60), back.getDrawnTextEvent(lines - 1).text);
		assertEquals(book.length(), begin(r) + Reader.pageText.length());
		assertEquals(begin(r), Reader.charOffset);
		// reopening resumes on that last page
		assertEquals(begin(r), prefs().getInt(a.getPath() + "begin", -1));
		// opening the bar again a page back keeps the place
		menu(r);
		// The menu is closed first, because while it is open a page tap does not flip.
		prev(r);
		int b = begin(r);
		menu(r);
		click(r, "jumpBtn");
		assertEquals(b, begin(r));
		assertEquals(b, prefs().getInt(a.getPath() + "begin", -1));
	}

	@Test
	public void bookmarkIsAddedListedJumpedToAndDeleted() {
		int at = book.indexOf(line(20));
		prefs().edit().putInt(a.getPath() + "begin", at).commit();
		Reader r = open(a);
		String page = r.bookEngine.getPageText();
		menu(r);
		// Adding the same page twice is rejected with a different toast, so duplicates are not
		// stored.
		click(r, "bookmarkOpBtn");
		click(r, "addBookmarkBtn");
		assertEquals("书签添加成功", toast());
		click(r, "bookmarkOpBtn");
		click(r, "addBookmarkBtn");
		assertEquals("该书签已存在", toast());
		menu(r);
		// Flipping back twice moves away from the mark, so the later jump to it can be seen.
		prev(r);
		prev(r);
		menu(r);
		click(r, "bookmarkOpBtn");
		click(r, "listBookmarkBtn");
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.markid);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(page, ((TextView) row.findViewById(R.id.markText1)).getText().toString());
		// The second row text is "[offset/length] date time"; here it starts with "[662/1441]".
		assertTrue(((TextView) row.findViewById(R.id.markText2)).getText().toString()
				.matches("\\[" + at + "/" + book.length() + "\\] \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Picking a row closes the dialog, jumps to the marked offset and saves it as the reading
		// position.
		list.performItemClick(row, 0, 0);
		shadowOf(getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertEquals(at, begin(r));
		assertEquals(page, Reader.pageText);
		assertEquals(at, prefs().getInt(a.getPath() + "begin", -1));

		click(r, "bookmarkOpBtn");
		click(r, "listBookmarkBtn");
		d = ShadowDialog.getLatestDialog();
		list = d.findViewById(R.id.markid);
		// The second image in a row deletes that mark, so the "markhelper" table ends up empty.
		list.getAdapter().getView(0, null, list).findViewById(R.id.markImage2).performClick();
		assertFalse(d.isShowing());
		BookmarkDbHelper db = new BookmarkDbHelper(r);
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "markhelper"));
		db.close();
	}
}
