package com.qualeto.android.model.service;

import android.app.Activity;

import com.google.inject.Singleton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The registered activities that are still alive (not finishing or destroyed); clearing the stack
 * finishes them all. Safe to use from any thread.
 */
@Singleton
public class ActivityService {
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	/**
	 * Both callers pass false; the flag changes nothing.
	 */
	public synchronized void add(Activity activity, boolean flag) {
		// Dead entries are pruned first so the list does not grow with finished activities.
		alive();
		activities.add(new WeakReference<Activity>(activity));
	}

	public synchronized void clearActivityStack() {
		for (Activity activity : alive()) {
			activity.finish();
		}
		// Cleared after finishing, so no finished activity stays registered.
		activities.clear();
	}

	/**
	 * The earliest registered live instance of the class, or null.
	 */
	public synchronized <T extends Activity> T getFirst(Class<T> clazz) {
		for (Activity activity : alive()) {
			if (clazz.isInstance(activity)) {
				return clazz.cast(activity);
			}
		}
		return null;
	}

	public synchronized boolean contains(Class<? extends Activity> clazz) {
		return getFirst(clazz) != null;
	}

	/**
	 * Drops the entries of dead activities and returns the live ones.
	 */
	private List<Activity> alive() {
		List<Activity> alive = new ArrayList<Activity>();
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext();) {
			Activity activity = it.next().get();
			// isDestroyed exists from API level 17 on.
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				it.remove();
			} else {
				alive.add(activity);
			}
		}
		return alive;
	}
}
