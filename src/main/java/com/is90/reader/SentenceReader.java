package com.is90.reader;

import com.is90.buffer.TextStack;

/**
 * 分句读取类
 */
public final class SentenceReader {
	//volatile:避免编译器对某些阶段进行优化处理而导致各副本结果不一致的问题
	volatile boolean stopRequested = false;
	
	//文本数据去向
	TextStack sink = null;

	//文本数据来源
	TextSource source = null;

	private SentenceWorker worker = null;

	/**
	 * （分句线程）停止请求
	 */
	public final void requestStop() {
		// Workers check this only between sentences, so a stop takes effect after the current one.
		stopRequested = true;
	}

	/**
	 * 设置文本数据去向（缓存队列）
	 * @param ts
	 */
	public final void setSink(TextStack ts) {
		sink = ts;
	}

	/**
	 * 设置文本数据来源方式
	 * @param s
	 */
	public final void setSource(TextSource s) {
		source = s;
	}

	/**
	 * 开始分句线程
	 */
	public final void start() {
		// A worker of an earlier start that is still running is ended first, and what it left in
		// the sink dropped, so one worker at a time fills the sink.
		if (worker != null && worker.isAlive()) {
			worker.interrupt();
			try {
				worker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			sink.clear();
		}
		// Cleared here so a stopped reader can start again; each call starts a new worker thread.
		stopRequested = false;
		worker = new SentenceWorker(this);
		worker.start();
	}

}
