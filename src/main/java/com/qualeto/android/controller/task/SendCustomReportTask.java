package com.qualeto.android.controller.task;

import com.qualeto.android.util.Logger;

import java.util.Map;

import org.acra.ACRA;
import org.acra.ErrorReporter;

import roboguice.util.SafeAsyncTask;

/**
 * Sends a silent crash report of a handled problem, with the given data and the name of the
 * thread it happened on as custom fields. It never throws into the caller.
 */
public class SendCustomReportTask extends SafeAsyncTask<Void> {
	private static final Logger logger = new Logger(SendCustomReportTask.class);

	private Map<String, Object> data;
	private Throwable throwable;
	private Thread thread;

	@Override
	public Void call() throws Exception {
		ErrorReporter reporter = ACRA.getErrorReporter();
		// Custom data is global in ACRA, so reports are built one at a time and the fields removed
		// again once this one is built.
		synchronized (SendCustomReportTask.class) {
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				// ACRA custom data holds strings, so a null value is sent as "null".
				reporter.putCustomData(entry.getKey(), String.valueOf(entry.getValue()));
			}
			reporter.putCustomData("thread", thread.getName());
			try {
				reporter.handleSilentException(throwable);
			} finally {
				// Removed even when the report fails, so no field of this report shows up in a
				// later one.
				for (String key : data.keySet()) {
					reporter.removeCustomData(key);
				}
				reporter.removeCustomData("thread");
			}
		}
		return null;
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		logger.w("Custom report not sent: " + e);
	}

	/**
	 * data and thread must not be null: call() iterates data and reads the thread name.
	 */
	public void execute(Map<String, Object> data, Throwable e, Thread thread) {
		this.data = data;
		this.throwable = e;
		this.thread = thread;
		execute();
	}
}
