/*
 * Supplies text one piece per call; returning null ends SentenceWorker's loop.
 */
package com.is90.reader;

/**
 * 文本数据来源接口
 */
public interface TextSource {
	public String nextText();
}
