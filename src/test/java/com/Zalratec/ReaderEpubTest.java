/*
 * Opens an EPUB and a plain text file in the Reader activity through ACTION_VIEW intents with file
 * URIs. The EPUB must start at offset 0 and show the extracted text that
 * FileExplorerActivityTest.epub produces, while the text file shows its own content. Afterwards
 * the local book table must hold the converted text path and then the txt path.
 */
package com.Zalratec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.is90.FileExplorer.FileExplorerActivityTest;
import com.is90.convert.EpubActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderEpubTest {
	/**
	 * setup() drives the activity through its start-up lifecycle, so bookEngine has already loaded
	 * the first page when this returns.
	 */
	Reader open(File f) {
		return Robolectric.buildActivity(Reader.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
	}

	@Test
	public void opensEpubAndTxtHandedOverAndListsThem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory(), epub = new File(sd, "a.epub"), txt = new File(sd, "b.txt");
		FileExplorerActivityTest.epub(epub);
		Files.write(txt.toPath(), "另一本书".getBytes(UTF_8));
		Reader r = open(epub);
		assertEquals(0, r.bookEngine.getBeginPosition());
		assertEquals(FileExplorerActivityTest.TEXT, r.bookEngine.getPageText());
		assertEquals("另一本书", open(txt).bookEngine.getPageText());
		// The EPUB is recorded by the path of its converted text file under
		// EpubActivity.outputFolder, not by the .epub path, and the assertion expects its row
		// before the txt row.
		assertEquals(Arrays.asList(sd + EpubActivity.outputFolder + "a.txt", txt.toString()), FileExplorerActivityTest.books(r));
	}
}
