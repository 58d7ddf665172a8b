/*
 * Small stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry
 * here serves. It holds only what this app calls: a menu behind the content that toggle() or a
 * horizontal drag shows and hides, with the shadow, offset, fade and touch mode settings.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int touchMargin;

	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;

	private boolean menuShowing;
	private boolean dragging;
	private boolean downOnContent;
	private float downX;
	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchMargin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * The part of the content that stays visible beside the open menu; the menu is that much
	 * narrower than this view.
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behind.setPadding(0, 0, behindOffset, 0);
		setOffset(menuShowing ? openOffset() : 0);
	}

	/**
	 * How dark the menu is while the content still covers it, from 0 (never) to 1 (black).
	 */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/**
	 * Where a drag may open the menu: anywhere on the content (FULLSCREEN), its left margin only
	 * (MARGIN), or nowhere (any other value).
	 */
	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	private void showMenu() {
		menuShowing = true;
		setOffset(openOffset());
	}

	private void showContent() {
		menuShowing = false;
		setOffset(0);
	}

	/**
	 * toggle() here moves the content to its end position at once, while the SlidingMenu library
	 * animates the slide.
	 */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int openOffset() {
		return Math.max(getWidth() - behindOffset, 0);
	}

	private void setOffset(float offset) {
		above.setTranslationX(offset);
		behind.setVisibility(menuShowing || offset > 0 ? VISIBLE : GONE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setOffset(menuShowing ? openOffset() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			downOnContent = downX >= above.getTranslationX();
			// A touch on the content beside the open menu closes it, so the content gets none.
			return menuShowing && downOnContent;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canStartDrag(ev)) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging || canStartDrag(ev)) {
				dragging = true;
				float offset = (menuShowing ? openOffset() : 0) + ev.getX() - downX;
				setOffset(Math.max(0, Math.min(offset, openOffset())));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The stub settles by position alone and with no animation, while the library also
			// takes the fling speed into account and animates the settle.
			if (dragging) {
				// The menu settles to the side the drag ended nearer to.
				if (above.getTranslationX() > openOffset() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing && downOnContent) {
				showContent();
			}
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private boolean canStartDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
			return false;
		}
		if (menuShowing) {
			return dx < 0;
		}
		return dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN
				|| touchModeAbove == TOUCHMODE_MARGIN && downX < touchMargin);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) above.getTranslationX();
		if (left > 0) {
			int open = openOffset();
			if (fadeDegree > 0 && left < open) {
				fadePaint.setAlpha((int) (255 * fadeDegree * (open - left) / open));
				canvas.drawRect(0, 0, left, getHeight(), fadePaint);
			}
			if (shadow != null) {
				shadow.setBounds(left - shadowWidth, 0, left, getHeight());
				shadow.draw(canvas);
			}
		}
	}
}
