package com.qualeto.android.config;

import android.app.Application;
import android.util.DisplayMetrics;

import com.google.inject.AbstractModule;
import com.qualeto.android.model.domain.UnreadNotificationCount;
import com.qualeto.android.model.helper.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import roboguice.RoboGuice;

/**
 * Starts crash reporting (the concrete class carries ACRA's @ReportsCrashes) and gives RoboGuice
 * the bindings its default module lacks. Holds the unread notification counts.
 */
public abstract class AbstractMainApplication extends Application {
	/**
	 * The stand-in server's path for crash reports, under http_base_url.
	 */
	private static final String CRASH_REPORT_PATH = "report/crash";

	/**
	 * One instance for the whole application, created with it.
	 */
	private final UnreadNotificationCount unreadNotificationCount = new UnreadNotificationCount();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set up before ACRA and before any activity asks for an injector. The extra module adds
		// the DisplayMetrics binding.
		RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(this),
				new AbstractModule() {
					@Override
					protected void configure() {
						bind(DisplayMetrics.class).toInstance(getResources().getDisplayMetrics());
					}
				});

		ACRA.init(this);
		// ACRA's own HttpSender needs org.apache.http, so reports go out through HttpHelper.
		ACRA.getErrorReporter().setReportSender(new ReportSender() {
			@Override
			public void send(CrashReportData report) throws ReportSenderException {
				Map<String, String> params = new HashMap<String, String>();
				// Each ReportField's enum name becomes the parameter name of its value.
				for (Map.Entry<ReportField, String> e : report.entrySet()) {
					params.put(e.getKey().name(), e.getValue());
				}
				try {
					// The injector is looked up when a report is sent, not when the sender is
					// built.
					RoboGuice.getInjector(AbstractMainApplication.this).getInstance(HttpHelper.class)
							.postNoResponse(CRASH_REPORT_PATH, params);
				} catch (Exception e) {
					// Every failure, unchecked ones included, reaches ACRA as a
					// ReportSenderException.
					throw new ReportSenderException("Crash report not sent", e);
				}
			}
		});
	}

	/**
	 * The same instance every time; callers change it in place.
	 */
	public UnreadNotificationCount getUnreadNotificationCount() {
		return unreadNotificationCount;
	}
}
