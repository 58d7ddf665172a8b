package com.qualeto.android.view;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * TextView with coloured and clickable sections. A tap on a clickable section goes to its span;
 * any other tap is handled as a tap on the view (its onClick and tags).
 */
public class SectionClickableTextView extends TextView {

	public SectionClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void append(CharSequence text, CharacterStyle span) {
		SpannableString section = new SpannableString(text);
		// EXCLUSIVE_EXCLUSIVE keeps text appended later at either end from taking this section's
		// style.
		section.setSpan(span, 0, section.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		append(section);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on a span is consumed for every action, so the view's own click never fires for
		// it.
		ClickableSpan span = findSpan(event);
		if (span == null) {
			return super.onTouchEvent(event);
		}
		// The span runs once per tap, on release.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			span.onClick(this);
		}
		return true;
	}

	private ClickableSpan findSpan(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null || !(getText() instanceof Spanned)) {
			return null;
		}
		// Touch point in layout coordinates: x 50 with 10 px left padding and no scroll gives 40.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// getOffsetForHorizontal snaps to the nearest offset on the line, so without this check a
		// tap right of the text would hit a span that ends the line.
		if (x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		// Where spans overlap at the offset, only the first one returned is used.
		return spans.length > 0 ? spans[0] : null;
	}

	/**
	 * Coloured section that starts intent on tap; a null intent makes the tap do nothing.
	 */
	public static class SectionClickableSpan extends ClickableSpan {
		private Context context;
		private int color;
		private Intent intent;

		public SectionClickableSpan(Context context, int colorResId, Intent intent) {
			this.context = context;
			this.color = context.getResources().getColor(colorResId);
			this.intent = intent;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			// Sections show in colour only, without the default link underline.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Colour without a click; taps on it go to the view.
	 */
	public static class ColorSpan extends ForegroundColorSpan {
		public ColorSpan(Context context, int colorResId) {
			super(context.getResources().getColor(colorResId));
		}
	}
}
