package com.is90.BlueTooth;

/**
 * 线控操作事件接口
 * 
 */
public abstract interface MediaButtonListener {
	/**
	 * 单击耳机按键
	 */
	public abstract void onSingleClick();

	/**
	 * 迅速双击耳机按键
	 */
	public abstract void onDoubleClick();

	/**
	 * 迅速三击耳机按键
	 */
	public abstract void onTripleClick();

}
