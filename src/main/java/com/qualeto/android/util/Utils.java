/*
 * Static helpers shared by the screens: a list mapper, navigation that starts components whose
 * class names come from string resources, day or night skin setters, display formats for times and
 * numbers, storage paths, HTML and share-text rewriting, and the image loading policy. The policy
 * helpers read the image load mode setting, defaulting to ONLY_WIFI, together with the Wi-Fi
 * state, and return one of two shared ImageDisplayPolicy instances. One instance loads the image;
 * the other hides the view.
 */
package com.qualeto.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.LoginActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.domain.ImageLoadMode;
import com.qualeto.android.model.domain.ImageOperator;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.model.helper.NetworkHelper;
import com.qualeto.android.model.helper.PreferencesHelper;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Utils {
	/**
	 * Shows the view and loads the url with a placeholder; a null url is handed to NO_IMAGE
	 * instead.
	 */
	private static final ImageDisplayPolicy LOAD_IMAGE = new ImageDisplayPolicy() {
		@Override
		public void updateImage(ImageLoader imageLoader, ImageView view, String url) {
			if (url == null) {
				NO_IMAGE.updateImage(imageLoader, view, null);
			} else {
				view.setVisibility(View.VISIBLE);
				imageLoader.displayImage(url, view, null, R.drawable.placeholder_image);
			}
		}
	};

	private static final ImageDisplayPolicy NO_IMAGE = new ImageDisplayPolicy() {
		@Override
		public void updateImage(ImageLoader imageLoader, ImageView view, String url) {
			// Clearing the drawable keeps no earlier image in the view; GONE also frees its space
			// in the layout.
			view.setImageDrawable(null);
			view.setVisibility(View.GONE);
		}
	};

	private Utils() {
	}

	public interface Transformer<F, T> {
		T transform(F from);
	}

	public static <F, T> List<T> transformList(List<F> from, Transformer<F, T> transformer) {
		// Presized to the source, keeping source order; a null source list throws.
		List<T> to = new ArrayList<T>(from.size());
		for (F f : from) {
			to.add(transformer.transform(f));
		}
		return to;
	}

	// START navigation: a uri_*_component string names the component class.

	public static Intent createIntent(Context context, int uriResId, Bundle extras) {
		// setClassName with the context's package, so the resource must hold a class name inside
		// this app.
		Intent intent = new Intent().setClassName(context, context.getString(uriResId));
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	public static void startActivity(Context context, int uriResId, Bundle extras) {
		// Goes through start so that a non-activity context gets the task flag it needs.
		start(context, createIntent(context, uriResId, extras));
	}

	public static void startActivityForResult(Activity activity, int uriResId, Bundle extras, int requestCode) {
		activity.startActivityForResult(createIntent(activity, uriResId, extras), requestCode);
	}

	public static void startActionSend(Context context, String itemId, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser carries the title, and the subject and text go with the share.
		start(context, Intent.createChooser(intent, title));
	}

	/**
	 * Opens the login screen, which goes on to the main screen; a null activity does nothing.
	 */
	public static void reLogin(Activity activity) {
		if (activity != null) {
			LoginActivity.startFrom(activity);
		}
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity, such as a service or
			// the application, needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static Bundle getExtras(Bundle savedInstanceState, Activity activity) {
		// Saved state wins over the intent extras, so values restored after recreation replace
		// those the screen was first started with.
		return savedInstanceState != null ? savedInstanceState : activity.getIntent().getExtras();
	}

	public static boolean isServiceForeground(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Lists all running services; the first one with a matching class name decides, and a
		// service that is not running gives false.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return info.foreground;
			}
		}
		return false;
	}

	// START skin and views

	public static void updateViewBackgroundResource(View view, int dayResId, int nightResId, SkinMode skinMode) {
		// Any mode other than DAY, null included, takes the night resource.
		view.setBackgroundResource(skinMode == SkinMode.DAY ? dayResId : nightResId);
	}

	public static void updateTextColor(TextView view, int dayColorResId, int nightColorResId, SkinMode skinMode) {
		view.setTextColor(view.getResources().getColorStateList(
				skinMode == SkinMode.DAY ? dayColorResId : nightColorResId));
	}

	/**
	 * True when the applied mode (null before any) differs from the current one.
	 */
	public static boolean shouldUpdateSkin(SkinMode applied, SkinMode current) {
		// For example, null applied with DAY current gives true, so the first apply always
		// updates; DAY and DAY give false.
		return applied != current;
	}

	/**
	 * A count of 0 hides the view.
	 */
	public static void setViewNum(TextView view, long num) {
		view.setText(String.valueOf(num));
		view.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	public static void setViewText(TextView view, String text, int visibility) {
		view.setText(text);
		view.setVisibility(visibility);
	}

	public static Date now() {
		return new Date();
	}

	/**
	 * "刚刚" under a minute, then minutes and hours ago, then the date.
	 */
	public static String calcDisplayTime(Date date) {
		if (date == null) {
			return "";
		}
		// Integer division truncates: 90 minutes gives "1小时前", 1500 minutes goes to the date, and
		// a future date gives a negative count and so "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; it uses the
		// default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * Rounds half up, so 16.25 gives 16.3.
	 */
	public static float round(float value, int decimals) {
		// Float.toString gives the short decimal form, so rounding starts from "16.25" and not
		// from the float's longer binary expansion.
		return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	// START files and content

	public static String filePath(String dir, String name) {
		// Adds a slash only when missing: ("a", "b") and ("a/", "b") both give "a/b".
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	public static File getStorageDirectory(Context context) {
		File dir = context.getExternalFilesDir(null);
		// External storage can be unavailable, giving null; app-internal storage is used then.
		return dir != null ? dir : context.getFilesDir();
	}

	/**
	 * Asks for every server image (".mb") in the HTML at the screen width.
	 */
	public static String convertImageSize(String html, int screenWidth) {
		// Keeps the tag up to the ".mb" of a double-quoted src, drops any query, and adds the
		// width: src="image/x.mb?w=100" at 720 becomes src="image/x.mb?w=720". Other images are
		// left as they are.
		return html.replaceAll("(<img[^>]*? src=\"[^\"]*?\\.mb)(\\?[^\"]*)?\"", "$1?w=" + screenWidth + "\"");
	}

	/**
	 * Relative to http_base_url; ImageLoader resolves it.
	 */
	public static String getImageUrl(String imageId, ImageOperator operator, String itemId) {
		return "image/" + imageId + ".mb";
	}

	public static String getImageUrl(String imageId, ImageOperator operator, String itemId, int width, int height) {
		// For example, ("abc", op, id, 200, 100) gives "image/abc.mb?w=200&h=100".
		return getImageUrl(imageId, operator, itemId) + "?w=" + width + "&h=" + height;
	}

	/**
	 * The title in brackets, then the article's plain text, cut to maxChars.
	 */
	public static String createShareContent(int maxChars, String content, ArticleInfo articleInfo) {
		// Tags become spaces, then whitespace is collapsed and trimmed: title "T" with "<p>Hi
		// there</p>" gives "【T】Hi there"; a null title adds no brackets.
		String text = (articleInfo.getTitle() == null ? "" : "【" + articleInfo.getTitle() + "】")
				+ content.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		// Keeps maxChars - 1 characters plus the ellipsis, so the total stays maxChars: 5 on
		// "abcdefg" gives "abcd…".
		return text.length() > maxChars ? text.substring(0, maxChars - 1) + "…" : text;
	}

	// START image policy: the image load mode setting with the network state

	public static boolean shouldAutoLoadImage(PreferencesHelper prefHelper, NetworkHelper networkHelper) {
		ImageLoadMode mode = prefHelper.get(ImageLoadMode.class, R.id.image_load_mode, ImageLoadMode.ONLY_WIFI);
		// && binds tighter than ||: ALWAYS loads, ONLY_WIFI loads on Wi-Fi only, and NEVER never
		// loads.
		return mode == ImageLoadMode.ALWAYS || mode == ImageLoadMode.ONLY_WIFI && networkHelper.isWifiConnected();
	}

	/**
	 * Small thumbnails load in every mode but NEVER.
	 */
	public static ImageDisplayPolicy getLoadThumbnailPolicy(PreferencesHelper prefHelper, NetworkHelper networkHelper) {
		return prefHelper.get(ImageLoadMode.class, R.id.image_load_mode, ImageLoadMode.ONLY_WIFI) == ImageLoadMode.NEVER
				? NO_IMAGE : LOAD_IMAGE;
	}

	public static ImageDisplayPolicy getLoadBigThumbnailPolicy(PreferencesHelper prefHelper, NetworkHelper networkHelper) {
		// Big thumbnails follow the full mode and network check, unlike small ones.
		return shouldAutoLoadImage(prefHelper, networkHelper) ? LOAD_IMAGE : NO_IMAGE;
	}
}
