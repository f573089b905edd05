/*
 * Handles JPush broadcasts. onReceive logs every action together with its extras, and only custom
 * messages go on to onMessageReceived. onMessageReceived acts only while the stored account has a
 * non-empty id, and it branches on the push type parsed from the message text. Some types post a
 * system notification, type 4 hands the message to CommonUtils, and type 5 rebroadcasts a call
 * type. Tip-window types build a TipWindowModel, which is posted on EventBus at once when this app
 * is in the foreground with the keyguard not restricting input; otherwise it is queued in the
 * shared ParamsUtils.allTipWindowModels list.
 */
package cn.lorvinia.watch.jpush;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class MyJPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyJPushReceiver";
	/**
	 * Reassigned on every onReceive before onMessageReceived runs, because that method and the
	 * helpers it calls read the context from here.
	 */
	Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Must be set before the custom-message branch below, or onMessageReceived would use the
		// context from an earlier broadcast, or null on the first one.
		mContext = context;
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// Only this branch does any work; every other action below is only logged.
			onMessageReceived(bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Read from the intent rather than the bundle, with false as the default when the
			// extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Notification id and connection state are read with their typed getters and every other
		// key as a string, so each extra is logged with its own type.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	private void onMessageReceived(String msg){
		// An empty account id means no one is logged in, and then every push is ignored.
		if(!ParamsUtils.getAccount(mContext).get_id().equals("")){
			//处理推送消息
			int pushType = JsonParse.getPushType(msg);
			// A type of -1 means none could be read from the message, so nothing is done; a type
			// with no branch below is also dropped without effect.
			if(pushType != -1){
				if(pushType == 0){
					if(!JsonParse.getNotificationBody(mContext, msg).equals("")){
						CommonUtils.showNotification(mContext, 0, JsonParse.getNotificationBody(mContext, msg), "");
					}
				}else if(pushType == 4){
					// Passes the raw message along with the logged-in account's mobile number.
					CommonUtils.updateMessageFromPush(mContext,msg,ParamsUtils.getAccount(mContext).getMobile());
				}else if(pushType == 5){
					if(!JsonParse.getNotificationBody(mContext, msg).equals("")){
						// A call type of -1 sends nothing; any other value goes out under the
						// "talk" key of a "call_type_receiver" broadcast.
						if(JsonParse.getCallTypeByNotification(msg) != -1){
							//直接接电话  
							Intent callIntent = new Intent("call_type_receiver");
							Bundle bundle = new Bundle();
							bundle.putInt("talk", JsonParse.getCallTypeByNotification(msg));
							callIntent.putExtras(bundle);
							mContext.sendBroadcast(callIntent);
						}
					}
				}else if(pushType == 6){
					if(!JsonParse.getNotificationBody(mContext, msg).equals("")){
						CommonUtils.showNotification(mContext, 6, JsonParse.getNotificationBody(mContext, msg), "");
					}
				}else if(pushType == 3){
					//请求推送时间戳  和本机登陆时间戳  
					//本机登陆时间戳在服务器时间或 请求时间戳 和本机登陆时间戳也判断
					//type 3
					if(JsonParse.getPushTime(msg) != -1 && ParamsUtils.currentLoginTime != 0
							&& ParamsUtils.currentLoginTime <= JsonParse.getPushTime(msg)){
						//弹出提示框
						CommonUtils.showNotification(mContext, 3, JsonParse.getNotificationBody(mContext, msg), "");
						TipWindowModel model = new TipWindowModel();
						model.setType(TipWindowModel.LOGINOUTWINDOW);
						
						// Comparing the foreground package with our own tells whether the window
						// can be shown now or must wait in the queue.
						if(CommonUtils.getCurrentPackageName(mContext).equals(mContext.getPackageName())){
							
							KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE); 
							// While the lock screen restricts input, the model is queued rather
							// than posted.
							if(mKeyguardManager.inKeyguardRestrictedInputMode()){
								ParamsUtils.allTipWindowModels.add(model);
								
							}else{
								EventBus.getDefault().post(model);
							}
						}else{
							ParamsUtils.allTipWindowModels.add(model);
						}
					}
				}else if(pushType == 7){
					TipWindowModel model = null;
					HashMap<String, String> map = JsonParse.getJoinInfo(mContext, msg);
					// When the join info is missing, no tip is built, but the family_notify
					// broadcast below is still sent.
					if(map != null){
						model = new TipWindowModel();
						model.setType(TipWindowModel.NEWFAMILYWINDOW);
						model.setMessage(map.get("title"));
						// Packs both ids into one string, for example uid "12" and sid "34" give
						// "12&34".
						model.setExtra(map.get("uid") + "&" + map.get("sid"));
					}
					if(CommonUtils.getCurrentPackageName(mContext).equals(mContext.getPackageName())){
						if(model != null){
							
							KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE); 
							if(mKeyguardManager.inKeyguardRestrictedInputMode()){
								ParamsUtils.allTipWindowModels.add(model);
							}else{
								EventBus.getDefault().post(model);
							}
						}
					}else{
						
						if(model != null){
							ParamsUtils.allTipWindowModels.add(model);
						}
					}
					//家庭号更新
					Intent intent = new Intent("family_notify");
					mContext.sendBroadcast(intent);
				}else if(pushType == 8){
					TipWindowModel model = new TipWindowModel();
					model.setType(TipWindowModel.DEVICEOUTWINDOW);
					model.setMessage(JsonParse.getNotificationBody(mContext, msg));
					if(CommonUtils.getCurrentPackageName(mContext).equals(mContext.getPackageName())){
						KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE); 
						if(mKeyguardManager.inKeyguardRestrictedInputMode()){
							
							ParamsUtils.allTipWindowModels.add(model);
						}else{
							EventBus.getDefault().post(model);
						}

					}else{
						//保存
						ParamsUtils.allTipWindowModels.add(model);
					}
				}else if(pushType == 9){
					TipWindowModel model = new TipWindowModel();
					model.setType(TipWindowModel.DEVICEOUTWINDOW);
					// Uses a fixed message, unlike type 8, which takes its text from the push
					// body.
					model.setMessage("您关注的当前设备已被删除!");
					if(CommonUtils.getCurrentPackageName(mContext).equals(mContext.getPackageName())){
						KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE); 
						if(mKeyguardManager.inKeyguardRestrictedInputMode()){
							ParamsUtils.allTipWindowModels.add(model);
						}else{
							EventBus.getDefault().post(model);
						}
					}else{
						//保存
						ParamsUtils.allTipWindowModels.add(model);
					}
				}else if(pushType == 10){
					// Unlike the other tip types, a type 10 push arriving while the app is in the
					// background is neither posted nor queued, so it is lost.
					if(CommonUtils.getCurrentPackageName(mContext).equals(mContext.getPackageName())){
						HashMap<String, String> map = JsonParse.getCustomeInfo(mContext, msg);
						if(map != null){
							TipWindowModel model = new TipWindowModel();
							model.setType(TipWindowModel.NORMALWINDOW);
							model.setMessage(map.get("content"));
							model.setExtra(map.get("title"));
							EventBus.getDefault().post(model);
						}
					}
				}else if(pushType == 11){
					// Handled the same way as types 0 and 6, but posted under id 11.
					if(!JsonParse.getNotificationBody(mContext, msg).equals("")){
						CommonUtils.showNotification(mContext, 11, JsonParse.getNotificationBody(mContext, msg), "");
					}
				}
			}
		}
	}
}
