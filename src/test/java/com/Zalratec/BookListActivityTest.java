/*
 * Drives the shelf activity under Robolectric. setUp writes two one-character UTF-8 books to the
 * mounted SD card and adds their localbook rows with the file browser's insert. It then launches
 * the app's launcher activity and idles the main looper, so every test starts from a shelf of two
 * rows. Tests act through the list, the tabs, the context menu and the options menu, then read the
 * screen through shelf(), which joins the title, the count and the row texts. By pinyin 白 (bai)
 * sorts before 猫 (mao), so 白.txt is row 0 and 猫.txt is row 1.
 */
package com.Zalratec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Zalratec.db.LocalBookDbHelper;
import com.Zalratec.pinyin.PinyinComparator;
import com.is90.FileExplorer.FileExplorerActivity;
import com.is90.FileExplorer.FileExplorerActivityTest;
import com.is90.Reader3.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {
	// 猫 (mao) comes before 白 (bai) by code point, after it by pinyin.
	File cat, white;
	ActivityController<BookListActivity> shown;
	BookListActivity a;
	Intent launch;
	ListView list;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		cat = new File(sd, "猫.txt");
		white = new File(sd, "白.txt");
		Context c = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new LocalBookDbHelper(c, "localbook").getWritableDatabase();
		for (File f : new File[]{cat, white}) {
			// Each book holds one character so it is not empty;
			// tapOnEmptyFileToastsInsteadOfOpening empties one of them to reach the other path.
			Files.write(f.toPath(), "书".getBytes("UTF-8"));
			// The file browser's insertBook SQL.
			db.execSQL("insert into localbook (parent,path, type,now,ready) values(?,?,1,0,null);",
					new Object[]{f.getParent(), f.toString()});
		}
		db.close();
		launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// The launcher intent must name the shelf, so the shelf is the screen the app opens on.
		assertEquals(BookListActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume, and onResume's loadChannel fills the list from
		// the two rows.
		shown = Robolectric.buildActivity(BookListActivity.class, launch).setup();
		a = shown.get();
		shadowOf(Looper.getMainLooper()).idle();
		list = a.findViewById(R.id.bookList);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	// Title, count and the rows the list shows.
	String shelf() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i)));
		return text(a.findViewById(R.id.titleText)) + " " + text(a.findViewById(R.id.countText)) + " " + rows;
	}

	@Test
	public void listsBooksByPinyinWithCountAndReloadsOnReturn() {
		assertEquals("我的书架 (2) [白.txt, 猫.txt]", shelf());
		// A book imported elsewhere shows up when the shelf comes back to the front.
		new LocalBookDbHelper(a, "localbook").getWritableDatabase().execSQL(
				"insert into localbook (parent,path, type,now,ready) values(?,?,1,0,null);", new Object[]{"/x", "/x/a.txt"});
		// The stop and restart lead back to onResume, which reloads. a.txt comes first because its
		// letter a sorts before the pinyin bai.
		shown.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的书架 (3) [a.txt, 白.txt, 猫.txt]", shelf());
	}

	@Test
	public void tapOpensReaderWithBookPath() {
		// Position 1 is 猫.txt after sorting, so the reader gets the cat file's path as BookPath.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Reader.class.getName(), i.getComponent().getClassName());
		assertEquals(cat.toString(), i.getStringExtra("BookPath"));
	}

	@Test
	public void tapOnEmptyFileToastsInsteadOfOpening() throws Exception {
		// Row 0 is 白.txt. With zero bytes, a tap on it shows the empty-file toast and starts
		// nothing.
		Files.write(white.toPath(), new byte[0]);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("该文件为空文件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void contextMenuRemovesOneRowButKeepsTheFile() {
		// The long press on row 0 opens the context menu as a dialog. Its item 0 removes 白.txt's
		// row, and the shelf reloads to one book.
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的书架 (1) [猫.txt]", shelf());
		// Only cat's localbook row is left, while white's file stays on the card.
		assertEquals("[" + cat + "]", FileExplorerActivityTest.books(a).toString());
		assertTrue(white.exists());
	}

	@Test
	public void tabTwoShowsFavouritesAndTabOneTheShelf() {
		GridView tabs = a.findViewById(R.id.tabButton);
		// Tab 2 swaps in the favourites list, which is empty here; tab 1 brings back the shelf
		// with both books.
		tabs.performItemClick(tabs.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的收藏 (0) []", shelf());
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的书架 (2) [白.txt, 猫.txt]", shelf());
	}

	// Opens the menu with the on-screen button and taps the item with this title in its panel.
	static void pick(BookListActivity x, String title) {
		// The on-screen button opens the options menu. The item is then found by its title text in
		// any window, and the view just under the panel's ListView is clicked at its own position.
		x.findViewById(R.id.menuButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> hit = new ArrayList<>();
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String root : wm.getViewRootNames())
			wm.getRootView(root).findViewsWithText(hit, title, View.FIND_VIEWS_WITH_TEXT);
		// hit.get(0) throws if no window shows the title, which fails the test.
		View row = hit.get(0);
		while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
		ListView panel = (ListView) row.getParent();
		panel.performItemClick(row, panel.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuOpensFileBrowserAndAbout() {
		pick(a, "导入书籍");
		assertEquals(FileExplorerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Under Robolectric the menu opens once per activity, so a fresh shelf shows the about box.
		pick(Robolectric.buildActivity(BookListActivity.class, launch).setup().get(), "关于");
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The three texts come from the app name, the package's versionName and the fixed line set
		// in onOptionsItemSelected.
		assertEquals("有声阅读", text(about.findViewById(R.id.aboutText1)));
		assertEquals("版本 1.0", text(about.findViewById(R.id.aboutText2)));
		assertEquals("朗读 txt 和 epub 电子书的阅读器", text(about.findViewById(R.id.aboutText3)));
	}

	@Test
	public void pinyinOrderMixesChineseAndAsciiNames() {
		List<HashMap> names = new ArrayList<>();
		for (String n : new String[]{"猫.txt", "cat.txt", "白猫.txt", "白马.txt", "apple.txt"}) {
			HashMap m = new HashMap();
			m.put("com", n);
			names.add(m);
		}
		// Names compare by pinyin letters, and ASCII names by their own letters: apple, bai ma,
		// bai mao, cat, mao. 白马 comes before 白猫 because ma is a prefix of mao.
		Collections.sort(names, new PinyinComparator());
		List<Object> sorted = new ArrayList<>();
		for (HashMap m : names) sorted.add(m.get("com"));
		assertEquals("[apple.txt, 白马.txt, 白猫.txt, cat.txt, 猫.txt]", sorted.toString());
	}
}
