package com.qualeto.android.util;

import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;

import java.util.regex.Pattern;

public final class TextUtil {
	/**
	 * Matches "@name"; group 1 is the name (CJK ideographs, letters, digits, '_' or '-').
	 */
	public static final Pattern AT_SCREEN_NAME_PATTERN = Pattern
			.compile("@([\\p{InCJK_Unified_Ideographs}\\p{Alnum}_-]+)");

	private TextUtil() {
	}

	/**
	 * A non-null likedByLogin also sets the liked or unliked icon background for the skin; null
	 * leaves the background alone.
	 */
	public static void setNum(TextView view, long num, Boolean likedByLogin, SkinMode skinMode) {
		view.setText(String.valueOf(num));
		if (likedByLogin != null) {
			// Only DAY gets the day unliked icon; any other mode, null included, gets the night
			// one.
			view.setBackgroundResource(likedByLogin ? R.drawable.like
					: skinMode == SkinMode.DAY ? R.drawable.ic_unliked : R.drawable.ic_unliked_night);
		}
	}

	/**
	 * The author's screen name, when given, goes before the content as "name: content".
	 */
	public static void setCommentContent(TextView view, String content, String screenName) {
		// Only null omits the prefix; an empty screen name still gives ": content".
		view.setText(screenName == null ? content : screenName + ": " + content);
	}
}
