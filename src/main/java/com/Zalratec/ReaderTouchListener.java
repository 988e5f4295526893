/*
 * Handles touches on the page view by screen band. A press in the top 30% toggles the menu, and
 * one in the 30–60% band copies the page text to the clipboard. Any other press while the menu is
 * hidden prepares a page turn: it draws the current page to the front canvas and the neighbouring
 * page to the back canvas. Each event that gets past these checks saves the character offset to
 * preferences, goes to the page view for the turn animation and stops playback.
 */
package com.Zalratec;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

final class ReaderTouchListener implements View.OnTouchListener {
	final Reader reader;

	ReaderTouchListener(Reader reader) {
		this.reader = reader;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (view == reader.pageView) {// 点击pageView控件
			// 上部点击，切换菜单
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& event.getY() < reader.pageHeight  * 0.3) {
				reader.toggleMenu();
				return false;
			}
			
			// While the menu is shown, events outside the top band are ignored, so the page cannot
			// turn under it.
			if (reader.menuShowing) {// 菜单显示状态
				return false;
			}
		} else {
			return false;
		}

		// 菜单未显示，记录点击位置，以便翻页。
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 下部点击，隐藏菜单
			if (event.getY() > reader.pageHeight) {
				reader.hideMenu();
				return false;
			}

			// 中部点击，复制内容
			if (event.getY() > reader.pageHeight  * 0.3
					&& event.getY() < reader.pageHeight  * 0.6) {
                //复制内容到剪贴板
                ClipboardManager cmb = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE); 
                String pageText = reader.bookEngine.getPageText();
                if(pageText != null) {
                	cmb.setText(pageText);
                	Toast.makeText(reader.appContext, "本页内容已复制到粘贴板。", Toast.LENGTH_SHORT).show();
                }
                return false;
			}

			// Stops any running turn first; the corner worked out from the new press decides the
			// drag direction checked below.
			reader.pageView.abortAnimation();
			reader.pageView.calcCornerXY(event.getX(), event.getY());

			// 将当前页绘制到前景画布
			reader.bookEngine.drawPage(Reader.frontCanvas);
			if (reader.pageView.dragToRight()) {// 向右滑,前一页
				try {
					reader.bookEngine.prePage();
					Reader.charOffset = reader.bookEngine.getBeginPosition();
					Reader.pageText = reader.bookEngine.getPageText();
				} catch (IOException e) {
					Log.e("Reader", "onTouch->prePage error", e);
				}

				// 已是第一页时提示并返回
				if (reader.bookEngine.isFirstPage()) {
					Toast.makeText(reader.appContext, "当前是第一页", Toast.LENGTH_SHORT)
							.show();
					return false;
				}

				reader.bookEngine.drawPage(Reader.backCanvas);
			} else {// 下一页
				try {
					reader.bookEngine.nextPage();
					Reader.charOffset = reader.bookEngine.getBeginPosition();
					Reader.pageText = reader.bookEngine.getPageText();
				} catch (IOException e) {
					Log.e("Reader", "onTouch->nextPage error", e);
				}

				// 已是最后一页时提示并返回
				if (reader.bookEngine.isLastPage()) {
					Toast
							.makeText(reader.appContext, "已经是最后一页了", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
				reader.bookEngine.drawPage(Reader.backCanvas);
			}
			// 设置翻页用的前后两张位图
			reader.pageView.setBitmaps(reader.frontBitmap, reader.backBitmap);
		}

		// Move and up events also reach this point, so the offset is saved on each event of a
		// drag; commit writes synchronously.
		reader.prefsEditor.putInt(reader.bookPath + "begin", Reader.charOffset)
				.commit();
		reader.pageView.doTouchEvent(event);
		reader.stopPlayback();
		return true;
	}
}
