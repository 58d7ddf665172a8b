/*
 * Shows aggregated notifications of three types, all, at-me and liked comments, with a list footer
 * that opens a fuller screen for the type on show. One lazily created task fetches the chosen
 * type, keeps only article aggregates and caches them to a file for that type, falling back to the
 * file on a network error. Its results feed the adapter, and when it finishes it zeroes the
 * application's unread count and tells the activity, which must implement DataChangeListener.
 * Loads happen on first show and when the fragment is unhidden with unread notifications.
 */
package com.qualeto.android.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.config.AbstractMainApplication;
import com.qualeto.android.controller.activity.DataChangeListener;
import com.qualeto.android.controller.adapter.NotificationAggregateAdapter;
import com.qualeto.android.controller.task.ProgressAsyncTask;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileArticleNotificationAggregate;
import com.qualeto.model.domain.mobile.MobileNotificationAggregate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class NotificationAggregateFragment extends ThemeRoboFragment {
	
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private FileHelper fileHelper;
	
	private RadioButton all;
	private RadioButton atMe;
	private RadioButton commentLiked;
	private ListView notificationList;
	private NotificationAggregateAdapter adapter;
	private TextView viewMoreFooter;
	private LoadNotificationAggregatesTask loadNotificationAggregatesTask;
	
	/**
	 * True only when the layout has the type radio group; when false the three radio fields stay
	 * null.
	 */
	private boolean showTypeRadios;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notification_aggregate, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		showTypeRadios = getView().findViewById(R.id.type_radios) != null;
		if (showTypeRadios) {
			all = (RadioButton) getView().findViewById(R.id.notification_type_all);
			atMe = (RadioButton) getView().findViewById(R.id.notification_type_at_me);
			commentLiked = (RadioButton) getView().findViewById(R.id.notification_type_comment_liked);
		}
		
		notificationList = (ListView) getView().findViewById(R.id.notification_list);
		
		// The footer's tag carries the type it opens; it starts as ALL and switchNotificationType
		// retags it, so a click opens the more screen for the type on show.
		viewMoreFooter = (TextView) View.inflate(getActivity(), R.layout.notification_aggregate_list_footer, null);
		viewMoreFooter.setTag(NotificationType.ALL);
		viewMoreFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				NotificationType type = (NotificationType) v.getTag();
				bundle.putSerializable("type", type);
				Utils.startActivity(getActivity(), R.string.uri_notification_more_component, bundle);
			}
		});
		
		notificationList.addFooterView(viewMoreFooter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Built here because it needs the activity as its context.
		adapter = new NotificationAggregateAdapter(getActivity(), imageLoader);
		notificationList.setAdapter(adapter);
		
		updateNotificationList();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			updateNotificationList();
		}
	};
	
	/**
	 * Loads on the first call, when no task exists yet, or later only if the application reports
	 * unread notifications. Each load resets to ALL and checks its radio when present. For
	 * example, unhiding with an unread count of 3 reloads ALL, while a count of 0 keeps the
	 * current list.
	 */
	private void updateNotificationList() {
		if (loadNotificationAggregatesTask == null
				|| ((AbstractMainApplication) getActivity().getApplication()).getUnreadNotificationCount().getNumNotification() > 0) {
			if (loadNotificationAggregatesTask == null) {
				loadNotificationAggregatesTask = new LoadNotificationAggregatesTask(getActivity());
			}
			if (showTypeRadios) {
				all.setChecked(true);
			}
			
			switchNotificationType(NotificationType.ALL);
		}
	}
	
	/**
	 * Relabels the footer, view all notifications for ALL and view more for the others, then runs
	 * the shared task; the task must already exist, which updateNotificationList ensures.
	 */
	public void switchNotificationType(NotificationType type) {
		viewMoreFooter.setTag(type);
		viewMoreFooter.setText(type == NotificationType.ALL ? R.string.view_all_notifications : R.string.view_more);
		loadNotificationAggregatesTask.execute(type);
	}
	
	@Override
	public void updateSkins(SkinMode skinMode) {
		if (getView().findViewById(R.id.type_radios) != null) {
			Utils.updateViewBackgroundResource(all, R.drawable.notification_type_radio_left_bg, R.drawable.notification_type_radio_left_bg_night, skinMode);
			Utils.updateTextColor(all, R.color.notification_radio_btn_text_color, R.color.notification_radio_btn_text_color_night, skinMode);
			Utils.updateViewBackgroundResource(atMe, R.drawable.notification_type_radio_middle_bg, R.drawable.notification_type_radio_middle_bg_night, skinMode);
			Utils.updateTextColor(atMe, R.color.notification_radio_btn_text_color, R.color.notification_radio_btn_text_color_night, skinMode);
			Utils.updateViewBackgroundResource(commentLiked, R.drawable.notification_type_radio_right_bg, R.drawable.notification_type_radio_right_bg_night, skinMode);
			Utils.updateTextColor(commentLiked, R.color.notification_radio_btn_text_color, R.color.notification_radio_btn_text_color_night, skinMode);
		}
		
		Utils.updateViewBackgroundResource(getView().findViewById(R.id.container), R.color.list_bg_color, R.color.color_6, skinMode);
		
		Utils.updateTextColor(viewMoreFooter, R.color.color_8, R.color.color_9, skinMode);
		Utils.updateViewBackgroundResource(viewMoreFooter, R.drawable.notification_gray_bg, R.drawable.notification_gray_bg_night, skinMode);
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Each type maps to a path for its aggregated list, a path for its fuller list, and a title
	 * resource that the load error toast also shows.
	 */
	public enum NotificationType {
		ALL("notification/aggregated/other", "notification/all", R.string.all),
		AT("notification/aggregated/at", "notification/at", R.string.at_me),
		COMMENT_LIKE("notification/aggregated/comment/like", "notification/comment/like", R.string.comment_liked);
		
		private String aggregatePath;
		private String morePath;
		private int titleResId;
		
		public String getAggregatePath() {
			return aggregatePath;
		}
		
		public String getMorePath() {
			return morePath;
		}
		
		public int getTitleResId() {
			return titleResId;
		}
		
		private NotificationType(String aggregatePath, String morePath, int titleResId) {
			this.aggregatePath = aggregatePath;
			this.morePath = morePath;
			this.titleResId = titleResId;
		}
	}
	
	private class LoadNotificationAggregatesTask extends ProgressAsyncTask<List<MobileNotificationAggregate>> {
		/**
		 * Set by execute(NotificationType) just before each run and read by call, getFileName and
		 * the error handler, so runs must go through that overload.
		 */
		private NotificationType type;
		
		protected LoadNotificationAggregatesTask(Context context) {
			super(getActivity());
		}

		@Override
		public List<MobileNotificationAggregate> call() throws Exception {
			List<MobileNotificationAggregate> notificationAggregates;
			try {
				notificationAggregates = httpHelper.get(type.getAggregatePath(), new HashMap<String, String>(), new TypeReference<ArrayList<MobileNotificationAggregate>>() {}, "notificationAggregates");
				// Removing through the iterator lets the list shrink while being walked; three
				// aggregates with one article aggregate among them leave a list of one.
				for (Iterator<MobileNotificationAggregate> iter = notificationAggregates.iterator(); iter.hasNext(); ) {
					MobileNotificationAggregate na = iter.next();
					if (!(na instanceof MobileArticleNotificationAggregate)) {
						iter.remove();
					}
				}
				
				// Written per type, so a later network failure for the same type can show the last
				// list fetched.
				fileHelper.write(new NotificationAggregatesWrapper(notificationAggregates), getFileName());
			} catch (HttpHelper.NetworkErrorException e) {
				// Only network errors fall back to the cache; any other exception leaves call
				// uncaught.
				notificationAggregates = fileHelper.read(getFileName(), NotificationAggregatesWrapper.class).getNotificationAggregates();
			}
			return notificationAggregates;
		}
		
		@Override
		protected void onSuccess(List<MobileNotificationAggregate> notificationAggregates) throws Exception {
			adapter.setNotificationAggregates(notificationAggregates);
		}
		
		@Override
		protected void onFinally() throws RuntimeException {
			// Zeroing the unread count stops later unhides from reloading until new notifications
			// arrive; the activity is then told the data changed.
			super.onFinally();
			
			((AbstractMainApplication)getActivity().getApplication()).getUnreadNotificationCount().setNumNotification(0);
			((DataChangeListener)getActivity()).onDataChanged();
		}
		
		private String getFileName() {
			// One cache file per type, named from the type's enum name.
			return Utils.filePath("notification_aggregates", type.name());
		}
		
		@Override
		protected void processOwnException(Exception e) throws RuntimeException {
			ToastUtil.show(context, getString(R.string.load_notification_aggregates_error, getString(type.getTitleResId())), Toast.LENGTH_SHORT);
		}
		
		public void execute(NotificationType type) {
			this.type = type;
			execute();
		}
	}
	
	/**
	 * Wraps the list in an object for the cache file; the no-argument constructor starts from an
	 * empty list rather than null.
	 */
	private static class NotificationAggregatesWrapper {
		private List<MobileNotificationAggregate> notificationAggregates;
		
		public NotificationAggregatesWrapper() {
			notificationAggregates = new ArrayList<MobileNotificationAggregate>();
		}
		
		public NotificationAggregatesWrapper(List<MobileNotificationAggregate> notificationAggregates) {
			this.notificationAggregates = notificationAggregates;
		}
		
		public List<MobileNotificationAggregate> getNotificationAggregates() {
			return notificationAggregates;
		}
	}
}
