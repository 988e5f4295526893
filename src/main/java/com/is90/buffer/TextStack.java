package com.is90.buffer;

import android.util.Log;

import java.util.LinkedList;

/**
 * Synchronized one-slot buffer that hands text from the reader to the TTS engine.
 * 
 */
public final class TextStack {

	/**
	 * Holds at most one text. put waits while the slot is full, and take waits while it is empty.
	 */
	private LinkedList<String> textList = new LinkedList<String>();
	
	/**
	 * Waits for text and takes it; returns null if the thread is interrupted.
	 */
	public final synchronized String take() {
		String text = null;
		while (textList.size() == 0) {
			try {
				Log.i("TextSynchronizedStack", "\ufffd\u07bb\ufffd\ufffd\u0435\ufffd\ufffd\u0131\ufffd\ufffd\ufffd, wait();");
				// This is checked before each wait so an interrupted thread returns null instead
				// of blocking. The catch restores the flag, so the next pass through the loop
				// returns.
				if (Thread.currentThread().isInterrupted()) {
					Log.i("TextSynchronizedStack", "\ufffd\u07f3\u033d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					return null;
				}
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
		text = textList.removeFirst();
		Log.i("TextSynchronizedStack", "\ufffd\ufffd\u057b");
		// notify wakes only one waiting thread, so the handover assumes a single reader and a
		// single writer.
		notify();
		return text;
	}

	/**
	 * Waits until the buffer is empty and puts the text; drops it if the thread is interrupted.
	 */
	public final synchronized void put(String text) {
		// If the thread is interrupted while waiting, the text is dropped and never stored.
		while (textList.size() == 1) {
			try {
				Log.i("TextSynchronizedStack", "\ufffd\ufffd\u057b");
				if (Thread.currentThread().isInterrupted()) {
					Log.i("TextSynchronizedStack", "\ufffd\u07f3\u033d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					return;
				}
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
		Log.i("TextSynchronizedStack", "\ufffd\u0131\ufffd\u0479\u057b");
		textList.addLast(text);
		notify();
	}

	/**
	 * Empties the buffer and wakes a waiting thread.
	 */
	public final synchronized void clear() {
		textList.clear();
		Log.i("TextSynchronizedStack", " ============  \ufffd\ufffd\ufffd\ufffd\u0131\ufffd\ufffd\ufffd\ufffd\ufffd  ============");
		// Wakes a writer blocked on the full slot, whether or not the caller is interrupted.
		notify();
	}

}
