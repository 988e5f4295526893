package com.Zalratec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows the page bitmaps. During a flip the front page (the one left) slides off over the back
 * page (the one coming); between flips the back page is shown.
 */
public class PageView extends View {
	private final int width;
	private Bitmap front, back;
	private final Scroller scroller;
	private float startX;
	private float cornerX;
	private int offset = 0;
	private boolean flipping = false;

	public PageView(Context context, int width, int height) {
		super(context);
		this.width = width;
		scroller = new Scroller(context);
	}

	public final void setBitmaps(Bitmap front, Bitmap back) {
		this.front = front;
		this.back = back;
	}

	/** Ends any flip, so the back page is shown. */
	public final void resetPage() {
		scroller.forceFinished(true);
		flipping = false;
		offset = 0;
	}

	/** Notes where a flip starts. */
	public final void calcCornerXY(float x, float y) {
		cornerX = x;
	}

	/** True when the flip starts on the left half, which turns to the previous page. */
	public final boolean dragToRight() {
		return cornerX < width / 2;
	}

	public final void abortAnimation() {
		resetPage();
		invalidate();
	}

	public final boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			offset = 0;
			flipping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			offset = (int) (event.getX() - startX);
			break;
		case MotionEvent.ACTION_UP:
			// The front page slides the rest of the way off, right for the previous page, left for the next.
			int to = dragToRight() ? width : -width;
			scroller.startScroll(offset, 0, to - offset, 0, 300);
			break;
		}
		invalidate();
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrX();
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (back != null) {
			canvas.drawBitmap(back, 0, 0, null);
		}
		if (flipping && front != null) {
			canvas.drawBitmap(front, offset, 0, null);
		}
	}
}
