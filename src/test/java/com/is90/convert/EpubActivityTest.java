/*
 * Tests EPUB-to-text conversion: extractText on a small HTML page, and convert on a missing input
 * and on an input whose name has no dot, all in the application's cache directory.
 */
package com.is90.convert;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.content.Context;

import com.is90.FileExplorer.FileExplorerActivityTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpubActivityTest {
	@Test
	public void extractTextDropsMarkupKeepsLineEndsAndDecodesEntities() {
		// Title and both style blocks leave no text, and the newline inside the first paragraph
		// comes out as a space. br splits x and y, and &nbsp; becomes U+00A0. Entities decode only
		// once, so &amp;lt; ends as &lt;.
		assertEquals("题\n一 <二> & \"三\"\u00a0&lt;\nx\ny\n", EpubActivity.extractText(
				"<html><head><title>T</title>\n<style>p{}</style></head>\n<body><style type=\"text/css\">h2{}</style><h2>题</h2>\n"
						+ "  <p class=\"c\">一 &lt;二&gt;\n&amp; &quot;三&quot;&nbsp;&amp;lt;</p>\n<p>x<br/>y</p></body></html>"));
	}

	@Test
	public void missingEpubWritesNothing() {
		Context c = RuntimeEnvironment.getApplication();
		File out = new File(c.getCacheDir(), "out");
		new EpubActivity(c).convert(new File(c.getCacheDir(), "none.epub").getPath(), out + "/");
		// A missing input must not even create the output directory.
		assertFalse(out.exists());
	}

	@Test
	public void anEpubNamedWithoutADotGivesItsWholeNameDotTxt() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File in = new File(c.getCacheDir(), "book"), out = new File(c.getCacheDir(), "out");
		// Writes a book whose extracted text must equal FileExplorerActivityTest.TEXT.
		FileExplorerActivityTest.epub(in);
		new EpubActivity(c).convert(in.getPath(), out + "/");
		assertEquals(FileExplorerActivityTest.TEXT, new String(Files.readAllBytes(new File(out, "book.txt").toPath()), UTF_8));
	}
}
