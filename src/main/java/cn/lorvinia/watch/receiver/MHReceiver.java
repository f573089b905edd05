/*
 * On each broadcast, if a device sid is registered, posts that sid to the server's device-location
 * endpoint and turns the reply into another broadcast. The reply becomes
 * "updateBabyCurrentLocation" with coordinates, time, online, location status and vtg values. It
 * becomes "updateBabyCurrentLocationFail" when parsing gives null or the request reports an error.
 * Parsed coordinates are also written to the static babyLat and babyLng fields of ParamsUtils.
 */
package cn.lorvinia.watch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.BabyLocationModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

/**
 * 心跳，通过心跳更新硬件当前位置，硬件注册以后开启心跳
 */
public class MHReceiver extends BroadcastReceiver{
	//广播的上下文
	private Context context_;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored so the listener callbacks below can send their broadcasts through it.
		this.context_ = context;
		
		//先判断是否已经注册了硬件
		if(!ParamsUtils.getDevice(context_).getSid().equals("")){
			//向服务器请求硬件的当前位置
			requestBabyCurrentLocation(context);
		}
	}
	
	
	/**
	 * 请求当前位置
	 */
	private void requestBabyCurrentLocation(final Context context){
		System.out.println("执行时间：" + System.currentTimeMillis());
		OKHttpHelper okHttpHelper = new OKHttpHelper();
		
		//添加参数
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("sid", ParamsUtils.getDevice(context_).getSid());
		 
		okHttpHelper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_LOCATION, datas, null, new OKHttpHelper.RequestListener() {
			
			@Override
			public void onSuccess(String result) {
				BabyLocationModel model = JsonParse.getBabyLocationModel(result);
				//更新宝贝当前位置广播
				Intent intent = new Intent();
				if(model != null){
					ParamsUtils.babyLat = model.getLat();
					ParamsUtils.babyLng = model.getLng();
					intent.setAction("updateBabyCurrentLocation");
					intent.putExtra("lat", Double.valueOf(model.getLat()));
					intent.putExtra("lng", Double.valueOf(model.getLng()));
					// Only the text after the first space is sent, so a value of the form "<day>
					// 08:30:00" yields "08:30:00".
					intent.putExtra("loc_time", model.getLoc_time().split(" ")[1]);
					// online, loc_status and vtg arrive as strings and are sent as int extras;
					// Integer.parseInt throws on text that is not a whole number.
					intent.putExtra("online", Integer.parseInt(model.getOnline()));
					intent.putExtra("loc_status", Integer.parseInt(model.getLoc_status()));
					intent.putExtra("vtg", Integer.parseInt(model.getVtg()));
				}else{
					// A null model means the reply could not be parsed, which listeners see the
					// same way as a network error.
					intent.setAction("updateBabyCurrentLocationFail");
				}
				
				context_.sendBroadcast(intent);
			}
			
			@Override
			public void onError() {
				//更新宝贝当前位置广播
				Intent intent = new Intent();
				intent.setAction("updateBabyCurrentLocationFail");
				context_.sendBroadcast(intent);
			}
		});
	}
}
