/*
 * Tests the file explorer against a storage root holding the folders alpha and Books (with in.txt
 * inside), plus B.txt, note.doc and an EPUB built by epub(). Rows are checked through their
 * "filename" map values. Folders come first and case is ignored, and note.doc is not listed.
 * Tapping a txt imports it; tapping an EPUB writes its text under EpubActivity.outputFolder and
 * imports that path. The static epub() and books() helpers are shared with the reader tests.
 */
package com.is90.FileExplorer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.Zalratec.BookListActivity;
import com.Zalratec.db.LocalBookDbHelper;
import com.is90.Reader3.R;
import com.is90.convert.EpubActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {
	// The text of the EPUB that epub() builds: both chapters in spine order, without markup.
	public static final String TEXT = "第一章\n春眠不觉晓，\n处处闻啼鸟。\nNight & day\na\nb\n";
	File sd;
	FileExplorerActivity a;
	ListView list;

	/**
	 * The manifest lists c2 before c1 but the spine orders c1 then c2, so TEXT starting with
	 * chapter one shows the spine is followed. The head's title and style rule must not reach the
	 * text; &amp; must become "&", and <br/> must split "a" and "b" onto two lines.
	 */
	public static void epub(File f) throws Exception {
		String h = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>T</title><style>p{color:red}</style></head>\n<body>\n";
		String[] e = {"mimetype", "application/epub+zip",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"b.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
				"b.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata/><manifest><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
				"c1.xhtml", h + "<h1>第一章</h1>\n  <p>春眠不觉晓，</p>\n  <p>处处闻啼鸟。</p>\n</body></html>",
				"c2.xhtml", h + "<p>Night &amp; day</p><p>a<br/>b</p></body></html>"};
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		// The array holds pairs of entry name and content, with mimetype written as the first
		// entry.
		for (int i = 0; i < e.length; i += 2) {
			z.putNextEntry(new ZipEntry(e[i]));
			z.write(e[i + 1].getBytes(UTF_8));
		}
		// Closing writes the zip's central directory; without it the archive cannot be read.
		z.close();
	}

	public static List<String> books(Activity a) {
		List<String> paths = new ArrayList<>();
		// Returns paths in the order the query yields them, from table "localbook" in the database
		// of the same name.
		Cursor c = new LocalBookDbHelper(a, "localbook").getReadableDatabase().rawQuery("select path from localbook", null);
		while (c.moveToNext()) paths.add(c.getString(0));
		c.close();
		return paths;
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		new File(sd, "alpha").mkdirs();
		new File(sd, "Books").mkdirs();
		Files.write(new File(sd, "Books/in.txt").toPath(), "x".getBytes());
		Files.write(new File(sd, "B.txt").toPath(), "书".getBytes(UTF_8));
		Files.write(new File(sd, "note.doc").toPath(), "d".getBytes());
		epub(new File(sd, "a.epub"));
		a = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
		list = a.findViewById(R.id.files);
	}

	String rows() {
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Map) list.getAdapter().getItem(i)).get("filename"));
		return names.toString();
	}

	void assertBackToShelf(Activity a) {
		assertEquals(BookListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void listsEntersGoesUpAndLeaves() throws Exception {
		// alpha sorts before Books and a.epub before B.txt only because case is ignored.
		String root = "[alpha, Books, a.epub, B.txt]";
		assertEquals(root, rows());
		// Position 1 is Books; the parent button and the storage menu item each bring the list
		// back to the root.
		list.performItemClick(null, 1, 1);
		assertEquals("[in.txt]", rows());
		a.findViewById(R.id.btnParent).performClick();
		assertEquals(root, rows());
		list.performItemClick(null, 1, 1);
		shadowOf(a).clickMenuItem(R.id.menu_fe_sd);
		assertEquals(root, rows());
		// Back at the root, and the quit menu item, both start BookListActivity and finish the
		// explorer.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertBackToShelf(a);
		FileExplorerActivity b = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
		shadowOf(b).clickMenuItem(R.id.menu_fe_quit);
		assertBackToShelf(b);
	}

	@Test
	public void withNoStorageAndNoSavedFolderNothingIsListed() {
		// With storage removed and no saved folder, neither the storage item nor the parent button
		// sets an adapter.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.getSharedPreferences("DefaultFolderName", 0).edit().clear().commit();
		FileExplorerActivity b = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
		shadowOf(b).clickMenuItem(R.id.menu_fe_sd);
		b.findViewById(R.id.btnParent).performClick();
		assertNull(((ListView) b.findViewById(R.id.files)).getAdapter());
	}

	@Test
	public void tapOnTxtImportsIt() {
		// Position 3 is B.txt; importing stores its full path.
		list.performItemClick(null, 3, 3);
		assertEquals("已导入：B.txt", ShadowToast.getTextOfLatestToast());
		assertEquals("[" + new File(sd, "B.txt") + "]", books(a).toString());
	}

	@Test
	public void tapOnEpubWritesItsTextAndImportsIt() throws Exception {
		// A slow conversion: the file must be there when the tap returns.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
			try { Thread.sleep(300); } catch (InterruptedException e) { }
			r.run();
		}).start());
		list.performItemClick(null, 2, 2);
		// The output name is the EPUB's base name with .txt, under the storage path plus
		// outputFolder.
		File txt = new File(FileExplorerActivity.getSdCardPath() + EpubActivity.outputFolder + "a.txt");
		assertEquals(TEXT, new String(Files.readAllBytes(txt.toPath()), UTF_8));
		assertEquals("[" + txt + "]", books(a).toString());
	}

	@Test
	public void comparatorPutsFoldersFirstIgnoringCase() {
		FileNameComparator c = new FileNameComparator(a);
		File dir = new File(sd, "Books"), file = new File(sd, "a.epub");
		// A negative result puts the first argument first: Books precedes a.epub even though "b"
		// sorts after "a".
		assertTrue(c.compare(dir, file) < 0);
		assertTrue(c.compare(file, dir) > 0);
		assertTrue(c.compare(new File(sd, "alpha"), dir) < 0);
		assertTrue(c.compare(new File(sd, "B.txt"), file) > 0);
	}
}
