/*
 * Restarts GuardService on a "guard" broadcast, which GuardService sends from onDestroy, but only
 * while a device sid is stored and the service is not already running.
 */
package cn.lorvinia.watch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.param.ParamsUtils;
import cn.lorvinia.watch.service.GuardService;

/**
 * 看守守护服务是否存活，未运行时重新启动
 * 		由守护服务销毁时发送过来的广播
 */
public class GuardReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//判断是否是守护服务发送过来的广播
		if(intent.getAction().equals("guard")){
			if(!ParamsUtils.getDevice(context).getSid().equals("")){
				// The service is matched by its full class name, so no second start request is
				// made while an instance is still alive.
				if(!CommonUtils.isServiceWorked(context, "cn.lorvinia.watch.service.GuardService")){
					Intent i = new Intent(context,GuardService.class);
					context.startService(i);
				}
			}
		}
	}

}
