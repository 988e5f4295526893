package com.Zalratec;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.is90.charset.CharsetDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lays a book out in pages and draws the page shown. The whole text is read into memory, and
 * every position is a character offset into it.
 */
public final class BookEngine {
	private final int width;
	private final int height;
	/** Same margin as Reader: width * 20 / 320 on every side. */
	private final int margin;
	private final int lineGap = 10;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";
	private int begin = 0;
	private int end = 0;
	private int lastPageBegin = 0;
	private boolean atStart = false;
	private boolean atEnd = false;
	private ArrayList<String> lines = new ArrayList<String>();

	public BookEngine(int width, int height) {
		this.width = width;
		this.height = height;
		margin = width * 20 / 320;
		paint.setTextSize(margin);
	}

	/**
	 * Reads the whole file in the charset that CharsetDetector names.
	 */
	public static String readText(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) break;
				n += r;
			}
		} finally {
			in.close();
		}
		return new String(data, CharsetDetector.detectCharset(file));
	}

	public final void openBook(String path, int begin) throws IOException {
		text = readText(path);
		this.begin = Math.min(Math.max(begin, 0), text.length());
		layout();
	}

	public final int getBookLength() {
		return text.length();
	}

	public final void setTextSize(int size) {
		paint.setTextSize(size);
		layout();
	}

	public final void setTextColor(int color) {
		paint.setColor(color);
	}

	public final void setBeginPosition(int position) {
		begin = position;
	}

	public final void setEndPosition(int position) {
		end = position;
	}

	public final int getBeginPosition() {
		return begin;
	}

	public final int getLastPageBegin() {
		return lastPageBegin;
	}

	public final String getPageText() {
		return text.substring(begin, end);
	}

	/** Lays the page out again from the begin position. */
	public final void loadPage() throws IOException {
		layout();
	}

	/** Moves one page on; at the end of the book it stays and isLastPage() is true. */
	public final void nextPage() throws IOException {
		atEnd = end >= text.length();
		if (atEnd) return;
		begin = end;
		layout();
	}

	/** Moves one page back; at the start of the book it stays and isFirstPage() is true. */
	public final void prePage() throws IOException {
		atStart = begin <= 0;
		if (atStart) return;
		int start = begin;
		int count = 0;
		// Walks back paragraph by paragraph, taking its lines from the last one, until a page is full.
		while (start > 0 && count < lineCount()) {
			int paraStart = text.lastIndexOf('\n', start - 2) + 1;
			ArrayList<Integer> starts = new ArrayList<Integer>();
			for (int p = paraStart; p < start; p = lineEnd(p, start)) {
				starts.add(p);
			}
			for (int i = starts.size() - 1; i >= 0 && count < lineCount(); i--, count++) {
				start = starts.get(i);
			}
		}
		begin = start;
		layout();
	}

	/** Finds the start of the last full page, which getLastPageBegin() then gives. */
	public final void lastPage() throws IOException {
		begin = text.length();
		prePage();
		lastPageBegin = begin;
	}

	public final boolean isFirstPage() {
		return atStart;
	}

	public final boolean isLastPage() {
		return atEnd;
	}

	public final void drawPage(Canvas canvas) {
		canvas.drawColor(0xfff8f4e8);
		float y = margin + paint.getTextSize();
		for (String line : lines) {
			canvas.drawText(line, margin, y, paint);
			y += paint.getTextSize() + lineGap;
		}
	}

	private int lineCount() {
		return Math.max(1, (int) ((height - 2 * margin) / (paint.getTextSize() + lineGap)));
	}

	/** End of the line that starts at start: after its '\n', or where the next character would pass the width. */
	private int lineEnd(int start, int limit) {
		float w = 0;
		for (int i = start; i < limit; i++) {
			if (text.charAt(i) == '\n') return i + 1;
			w += paint.measureText(text, i, i + 1);
			if (w > width - 2 * margin && i > start) return i;
		}
		return limit;
	}

	private void layout() {
		lines = new ArrayList<String>();
		int p = begin;
		while (lines.size() < lineCount() && p < text.length()) {
			int e = lineEnd(p, text.length());
			lines.add(text.substring(p, e).replace("\r", "").replace("\n", ""));
			p = e;
		}
		end = p;
	}
}
