/*
 * Posts and refreshes a download-progress notification, then replaces it with a completion notice.
 * A single lazily created instance shares a static NotificationManager and a static builder.
 * createNewNotification creates the builder and posts progress 0, updateNotification reuses that
 * builder with new custom content, and showEndNotification swaps in a plain builder, so for a
 * given id the calls must run in that order.
 */
package net.renvifen.waawor.android.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.NothingActivity;

public class UpdateNotificationManager {
	static UpdateNotificationManager center = null;
	static NotificationManager manager = null;
	static NotificationCompat.Builder builder = null;

	public static UpdateNotificationManager getNotificationCenter(
			Context context) {
		// The manager is fetched only from the first context passed; later contexts are not used
		// for it.
		if (center == null) {
			center = new UpdateNotificationManager();
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return center;
	}

	public void createNewNotification(Context context, int id) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.view_notification);
		// Progress runs from 0 to 100, the same range that updateNotification uses.
		views.setProgressBar(R.id.no_pb, 100, 0, false);
		views.setTextViewText(R.id.no_title,
				context.getResources().getString(R.string.app_name)
						+ "正在更新中...");
		views.setTextViewText(R.id.no_pb_num, "0%");
		builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle("waawo正在升级");
		builder.setTicker("waawo正在升级");
		builder.setContentText("waawo正在升级");
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setContent(views);
		builder.setContentIntent(PendingIntent.getActivity(context, 0,
				new Intent(context, NothingActivity.class), 0));
		manager.notify(id, builder.build());
	}

	/**
	 * Requires an earlier createNewNotification, because builder is set only there or in
	 * showEndNotification. persent is shown as given: 42 draws the bar at 42 of 100 and shows the
	 * text "42%".
	 */
	public void updateNotification(Context context, int id, int persent) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.view_notification);
		views.setProgressBar(R.id.no_pb, 100, persent, false);
		views.setTextViewText(R.id.no_title,
				context.getResources().getString(R.string.app_name)
						+ "正在更新中...");
		views.setTextViewText(R.id.no_pb_num, persent + "%");
		// A fresh RemoteViews replaces the old content each time. Posting under the same id
		// updates the shown notification rather than adding a new one.
		builder.setContent(views);
		manager.notify(id, builder.build());
	}

	public void cancelNotification(Context context, int id) {
		manager.cancel(id);
	}

	public void showEndNotification(Context context, int id) {
		builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle("新版本下载完成");
		builder.setTicker("waawo提示您");
		builder.setContentText("新版本下载完成");
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setContentIntent(PendingIntent.getActivity(context, 0,
				new Intent(context, NothingActivity.class), 0));
		// The progress notification is cancelled first, and then the completion notice is posted
		// under the same id.
		manager.cancel(id);
		manager.notify(id, builder.build());
	}
}
