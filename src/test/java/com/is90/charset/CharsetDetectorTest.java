/*
 * Writes a Chinese poem to a temp file in UTF-8 and in GBK and checks the charset names
 * detectCharset returns: UTF-8, and GB18030 for the GBK bytes.
 */
package com.is90.charset;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharsetDetectorTest {
	String detect(String text, String charset) throws Exception {
		File f = File.createTempFile("book", ".txt");
		Files.write(f.toPath(), text.getBytes(charset));
		return CharsetDetector.detectCharset(f);
	}

	@Test
	public void namesUtf8AndGbkTextElseGbk() throws Exception {
		String poem = "床前明月光，疑是地上霜。举头望明月，低头思故乡。春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。";
		assertEquals("UTF-8", detect(poem, "UTF-8"));
		assertEquals("GB18030", detect(poem, "GBK"));
		// Pure ASCII fits both encodings, yet the answer is GBK, as it is for a null file.
		assertEquals("GBK", detect("plain ascii", "UTF-8"));
		assertEquals("GBK", CharsetDetector.detectCharset(null));
	}
}
