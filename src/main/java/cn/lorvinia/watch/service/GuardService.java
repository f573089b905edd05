/*
 * Keeps a repeating alarm and an ongoing foreground notification for as long as it runs. onCreate
 * schedules an inexact repeating RTC alarm that broadcasts "alarm" to AlarmReceiver about every 5
 * seconds, starting now. onStartCommand posts the notification and returns START_STICKY. onDestroy
 * cancels the alarm, removes the notification and broadcasts "guard", which GuardReceiver answers
 * by starting the service again.
 */
package cn.lorvinia.watch.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.laucher.SplashActivity;
import cn.lorvinia.watch.param.ParamsUtils;
import cn.lorvinia.watch.receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * 开启守护服务
 */
public class GuardService extends Service{

	//定时器
	PendingIntent sender = null;
	/**
	 * Both fields are set in onCreate and used again in onDestroy, which must cancel this same
	 * PendingIntent.
	 */
	AlarmManager alarm = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//定时向AlarmReceiver发送广播
		Intent intent = new Intent(GuardService.this,AlarmReceiver.class);
		intent.setAction("alarm");
		// With request code 0 and the same intent, a later onCreate gets a matching PendingIntent,
		// so cancel in onDestroy removes the scheduled alarm.
		sender = PendingIntent.getBroadcast(GuardService.this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 5);
		alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long firstime = System.currentTimeMillis();
		// setInexactRepeating lets the system batch deliveries, so 5000 ms is only approximate;
		// RTC does not wake a sleeping device.
		alarm.setInexactRepeating(AlarmManager.RTC, firstime, 5000, sender);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(ParamsUtils.getAccount(GuardService.this).getMobile());
		builder.setContentText("WAAWO正在后台运行");
		Intent splashIntent = new Intent(GuardService.this,SplashActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(R.drawable.ic_launcher);
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// Runs on every start command, rebuilding the notification under id 1 each time.
		startForeground(1, notification);
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	/**
	 * 在销毁中发送广播，这样广播就会重新启动服务
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		alarm.cancel(sender);
		stopForeground(true);
		Intent intent = new Intent();
		intent.setAction("guard");
		sendBroadcast(intent);
	}
	
}
