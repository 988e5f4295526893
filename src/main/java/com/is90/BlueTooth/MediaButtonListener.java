package com.is90.BlueTooth;

/**
 * 线控操作事件接口
 * 
 */
public interface MediaButtonListener {
	/**
	 * 单击耳机按键
	 */
	void onSingleClick();

	/**
	 * 迅速双击耳机按键
	 */
	void onDoubleClick();

	/**
	 * 迅速三击耳机按键
	 */
	void onTripleClick();

}
