/*
 * Lays its children side by side as full-width pages and scrolls between them horizontally.
 * onMeasure forces every child to the container's exact size, and onLayout places child i at x = i
 * * width, so the scroll offset decides which page is visible. A sideways move past the touch slop
 * is intercepted and dragged with scrollBy. On release, snapToScreen starts a Scroller animation,
 * and computeScroll advances it one frame at a time. currentScreen is the page index shared by
 * layout, snapping and setToScreen.
 */
package com.renlara.sdk.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页容器：每个子视图为一页，与容器同宽；滑动后停在最近的一页（快速滑动时翻到相邻页）并通知 PageChangeListener
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Pixels per second, because onTouchEvent computes velocity over 1000 ms; a slower release
	 * snaps to the nearest page instead of turning one.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private PageChangeListener listener;
	private int currentScreen;
	private float lastMotionX;

	public ScrollLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** 直接跳到指定页，不通知监听器 */
	public void setToScreen(int index) {
		// Clamps to 0..childCount-1; with no children the upper bound is -1 and max turns it into
		// 0.
		currentScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scroller.forceFinished(true);
		scrollTo(currentScreen * getWidth(), 0);
	}

	private void snapToScreen(int index) {
		currentScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		int dx = currentScreen * getWidth() - getScrollX();
		// Duration is two milliseconds per pixel: width 720 on page 1 with scrollX 900 gives dx =
		// -180 and a 360 ms animation.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
		if (listener != null) {
			listener.onPageSelected(currentScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-aligns to the current page after a size change, but not mid-animation, which would
		// cut the snap short.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	/** 横向移动超过 touchSlop 时由本容器接管触摸事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastMotionX = ev.getX();
			return false;
		}
		// Only a horizontal move past the slop is taken from the children, so taps and vertical
		// moves still reach them.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastMotionX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastMotionX - x), 0);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(currentScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(currentScreen + 1);
			} else {
				// Rounds to the nearest page: with width 720 and scrollX 1000, (1000 + 360) / 720
				// = 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
