/*
 * On the "alarm" action, starts GuardService when the stored device has a non-empty sid and the
 * service is not found running.
 */
package cn.lorvinia.watch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.param.ParamsUtils;
import cn.lorvinia.watch.service.GuardService;

/**
 * 守护服务的定时广播：服务未运行时重新启动
 */
public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//判断是否是守护服务的定时广播
		if("alarm".equals(intent.getAction())){
			if(!ParamsUtils.getDevice(context).getSid().equals("")){
				// This string must stay equal to GuardService's full class name; if the class
				// moves without it, the check cannot match the running service.
				if(!CommonUtils.isServiceWorked(context, "cn.lorvinia.watch.service.GuardService")){
					Intent i = new Intent(context,GuardService.class);
					context.startService(i);
				}
			}
		}
	}

}
