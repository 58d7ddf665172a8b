/*
 * Small stand-in for the SlidingMenu library's SlidingFragmentActivity, which no registry here
 * serves. The activity's content and its behind (menu) view both live in one SlidingMenu, which
 * becomes the window content the first time either is set.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(inflate(layoutResID));
		attachMenu();
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(inflate(layoutResID));
		attachMenu();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	private View inflate(int layoutResID) {
		return getLayoutInflater().inflate(layoutResID, slidingMenu, false);
	}

	/**
	 * Attaches now; the library waits for onPostCreate and needs both views.
	 */
	private void attachMenu() {
		if (slidingMenu.getParent() != null) {
			// The window reports only its first content; later views are announced here.
			onContentChanged();
		} else {
			super.setContentView(slidingMenu);
		}
	}
}
