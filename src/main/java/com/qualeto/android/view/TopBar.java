/*
 * Holds the views of a screen's top bar, which RoboGuice fills through the @InjectView fields, and
 * sets its title, right text button and right image button. The image and the progress spinner
 * share one slot: showProgressing swaps the image for the spinner and hideProgressing swaps it
 * back. The fields stay null until injection has run, so every method needs that first.
 */
package com.qualeto.android.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;

import org.apache.commons.lang.StringUtils;

import roboguice.inject.InjectView;

public class TopBar {

	@InjectView(R.id.top_bar_title)
	private TextView titleView;
	@InjectView(R.id.top_bar_image)
	private ImageView image;
	@InjectView(R.id.top_bar_progress)
	private ProgressBar progress;
	@InjectView(R.id.right_text_btn) 
	private Button rightTextButton;
	@InjectView(R.id.right_image_btn)
	private LinearLayout rightImageBtn;

	public void setRightBtn(String caption, View.OnClickListener onClickListener) {
		// A null or empty caption makes the button INVISIBLE, which keeps its layout space, rather
		// than GONE.
		rightTextButton.setVisibility(StringUtils.isEmpty(caption) ? View.INVISIBLE : View.VISIBLE);
		rightTextButton.setText(caption);
		rightTextButton.setOnClickListener(onClickListener);
	}

	public void setRightBtn(int imageId, View.OnClickListener onClickListener) {
		rightImageBtn.setVisibility(View.VISIBLE);
		// Setting an image also ends any progress display, so the new image shows at once.
		progress.setVisibility(View.GONE);
		image.setImageResource(imageId);
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(onClickListener);
	}

	public void showProgressing() {
		progress.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
	}

	public void hideProgressing() {
		progress.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public Button getRightTextButton(){
		return rightTextButton;
	}

}
