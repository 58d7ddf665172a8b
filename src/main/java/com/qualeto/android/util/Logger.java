package com.qualeto.android.util;

import android.util.Log;

/**
 * Wraps android.util.Log with a tag taken from the class; an anonymous class (empty simple name)
 * falls back to its full name. Tags are cut to the 23 characters Log allows.
 */
public class Logger {
	private final String tag;

	public Logger(Class<?> clazz) {
		// An anonymous class has an empty simple name.
		String name = clazz.getSimpleName().length() > 0 ? clazz.getSimpleName() : clazz.getName();
		// Keeps the end of the name: a 30-character name loses its first 7 characters.
		tag = name.length() > 23 ? name.substring(name.length() - 23) : name;
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

	public void w(String msg) {
		Log.w(tag, msg);
	}

	public void w(String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public void e(Throwable t) {
		// The exception's toString serves as the message.
		Log.e(tag, String.valueOf(t), t);
	}

	public void e(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
