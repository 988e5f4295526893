package com.Zalratec.model;

import android.util.Log;

import com.Zalratec.BookEngine;

import java.io.IOException;

/**
 * One bookmark: the page text, its offset, when it was added and the book's path.
 */
public final class Bookmark {
	private final String word;
	private final int position;
	private final String time;
	private final String path;
	private int total = 0;

	public Bookmark(String word, int position, String time, String path) {
		this.word = word;
		this.position = position;
		this.time = time;
		this.path = path;
		// The book's length in characters, as BookEngine counts offsets.
		try {
			total = BookEngine.readText(path).length();
		} catch (IOException e) {
			Log.e("Bookmark", "readText error", e);
		}
	}

	public final int getPosition() {
		return position;
	}

	public final String getPath() {
		return path;
	}

	public final String getTime() {
		return time;
	}

	public final String getTitle() {
		return word;
	}

	public final int getCurrent() {
		return position;
	}

	public final int getTotal() {
		return total;
	}
}
