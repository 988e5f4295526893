package com.is90.convert;

import android.content.Context;
import android.util.Log;

/**
 * Turns an EPUB into a .txt file with EpubToTextTask. A plain helper made with new, not an
 * Activity of the manifest.
 */
public final class EpubActivity {
	// The output folder under the SD root; it ends in "/" because callers append the file name.
	public static final String outputFolder = "/epub2txt/";
	Context context;

	public EpubActivity(Context context) {
		this.context = context;
	}

	/**
	 * Runs EpubToTextTask on the two paths and returns once the run has ended, so the .txt is
	 * there when the caller opens or imports it.
	 */
	public void convert(String epubPath, String outputFolder) {
		try {
			new EpubToTextTask(this).execute(epubPath, outputFolder).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chapter's plain text: head and style content and every tag dropped, the end of a
	 * paragraph or heading and each br kept as a line end, &nbsp; &lt; &gt; &quot; &amp; as their
	 * characters.
	 */
	public static String extractText(String html) {
		String text = html.replaceAll("\\s+", " ") //源文件里的换行只是空白
				.replaceAll("(?is)<(head|style)[\\s>].*?</\\1\\s*>", "")
				.replaceAll("(?i)</(p|h[1-6])\\s*>|<br[^>]*>", "\n")
				.replaceAll("<[^>]*>", "")
				.replaceAll("(?m)^ +| +$", "");
		return text.replace("&nbsp;", "\u00a0").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}

	// EpubToTextTask calls this on the UI thread when a run ends.
	void onConvertFinished() {
		Log.i("DEBUG", "onConvertFinished");
	}
}
