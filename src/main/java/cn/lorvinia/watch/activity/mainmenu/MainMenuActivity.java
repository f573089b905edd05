package cn.lorvinia.watch.activity.mainmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.TipWindowActivity;
import cn.lorvinia.watch.activity.babycenter.PersonalInfoActivity;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.call.EmapCallActivity;
import cn.lorvinia.watch.activity.health.InteractivehHealthActivity;
import cn.lorvinia.watch.activity.interestintercom.InterestingIntercomDetailActivity;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.activity.map.EmapMainActivity;
import cn.lorvinia.watch.activity.messagebox.MessageBoxActivity;
import cn.lorvinia.watch.activity.setting.SettingActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;
import cn.lorvinia.watch.receiver.MHReceiver;
import cn.lorvinia.watch.service.GuardService;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import net.renvifen.waawor.android.widget.MainMenuScrollView;

public class MainMenuActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView mAvatarView;
	
	ImageView mMainMenuMap;
	
	ImageView mMainMenuSetting;
	
	ImageView mInterestingIntercom;
	
	ImageView mHealth;

	ImageView mMessage;
	
	TextView location_info;
	
	TextView btn_interesting_intercom_num=null;//未读消息数
	
	ImageView btn_call,mainMenuViewChanger;
	
	MainMenuScrollView mainmenu_scrollview=null;
	
	long exitTime=0;
	boolean isShowFamilyTip=false;
	GeoCoder mSearch = null;
	
	double lat=0,lng=0;
	String loc_time="";
	int online=0,loc_status=0;
	double vtg=0;
	
	boolean isLoadLocationSuccess=false;
	
	@Override
	public int initContentView() {
		return R.layout.activity_main_menu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//检测是否要退出
		CommonUtils.cancelLoginOut(this);
		
		if(!ParamsUtils.messageFromId.equals("")){
			Intent intent=new Intent(this, InterestingIntercomDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("sid", ParamsUtils.messageFromId);
			intent.putExtras(bundle);
			startActivity(intent);
			ParamsUtils.messageFromId="";
		}
		
		init();
		
		if(!ParamsUtils.getAccount(this).getParentid().equals("")){
			ParamsUtils.saveNavMode(this);
		}
		
		if(ParamsUtils.getNavMode(getApplicationContext())){
			CommonUtils.checkUpdate(getApplicationContext(), false);
		}else{
			Intent intent=new Intent(this,TipWindowActivity.class);
		    Bundle bundle=new Bundle();
		    bundle.putString("message", "精准模式：手表GPS开启，功耗较大，续航时间缩短。<br/>省电模式：手表基站定位，功耗较小，续航时间较长。");
		    bundle.putBoolean("canCancel", true);
		    bundle.putString("pos","精准模式");
		    bundle.putString("neg", "省电模式");
		    bundle.putString("title", "模式选择");
		    bundle.putInt("type", TipWindowModel.NAVWINDOW);
		    intent.putExtras(bundle);
		    startActivity(intent); 
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_message_center_receiver");
		filter.addAction("family_notify");
		
		filter.addAction("updateBabyCurrentLocation");
		filter.addAction("updateBabyCurrentLocationFail");
		
		
		this.registerReceiver(receiver, filter);
		
		JPushInterface.resumePush(this);
		CommonUtils.registToServer(this);
		
		//根据经纬度 获取地址
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
		    @Override
		    public void onGetGeoCodeResult(GeoCodeResult geoResult) {
		    }
		    
		    @Override
		    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		        System.out.println("收到百度定位");
		        if (result == null
		                || result.error != SearchResult.ERRORNO.NO_ERROR) {
		            // 详情见地址编码returnERRORNO枚举
		            if(!isLoadLocationSuccess)
		            location_info.setText("解析手表位置失败!");
		        } else {
		        	location_info.setText("中国 · "+result.getAddressDetail().city);
		        	isLoadLocationSuccess=true;
		        }
		    }
		});
		
		//创建心跳包
    	final Intent receiverIntent = new Intent(this, MHReceiver.class);
    	sendBroadcast(receiverIntent);
    	
    	Intent intent_background = new Intent(this, GuardService.class);
		startService(intent_background);
		
	}
	
	
	private void init(){
		mAvatarView=(ImageView) findViewById(R.id.mainMenuTopDevice);
		mAvatarView.setOnClickListener(this);
		mMainMenuMap=(ImageView) findViewById(R.id.mainMenuMap);
		mMainMenuMap.setOnClickListener(this);
		mMainMenuSetting=(ImageView) findViewById(R.id.mainMenuTopSetting);
		mMainMenuSetting.setOnClickListener(this);
		
		btn_call=(ImageView) findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		mInterestingIntercom=(ImageView) findViewById(R.id.btn_interesting_intercom);
		mInterestingIntercom.setOnClickListener(this);
		mHealth=(ImageView) findViewById(R.id.btn_health);
		mHealth.setOnClickListener(this);
		mMessage=(ImageView) findViewById(R.id.btn_message);
		mMessage.setOnClickListener(this);
		
		location_info=(TextView) findViewById(R.id.location_info);
		
		btn_interesting_intercom_num=(TextView) findViewById(R.id.btn_interesting_intercom_num);
		
		mainmenu_scrollview=(MainMenuScrollView) findViewById(R.id.mainmenu_scrollview);
		
		mainMenuViewChanger=(ImageView) findViewById(R.id.mainMenuViewChanger);
		mainMenuViewChanger.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mainmenu_scrollview.toggle();
			}
		});
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(!ParamsUtils.getDevice(this).getSid().equals("")){
			//显示头像
			ImageLoader.getInstance().displayImage(ParamsUtils.getDevice(this).getAvatar(), mAvatarView, CommonUtils.getAvatarDisplayImageOptions());
			
			//未读消息数
			int count=DBModel.getInstance(this).getNoReadNumGroup(this);
			if(count>0){
				btn_interesting_intercom_num.setVisibility(View.VISIBLE);
				btn_interesting_intercom_num.setText(count+"");
			}else{
				btn_interesting_intercom_num.setVisibility(View.GONE);
			}
			
			getReviewUser();
			
			//检测数据库未服务器更新的消息
			CommonUtils.updateMessageRead(this,DBModel.getInstance(this).getAllUnUpdateMessages(ParamsUtils.getAccount(this).getMobile()), ParamsUtils.getAccount(this).getMobile(), true);
			
			//更新个人信息
			getUserDetail();
			
			
			//创建心跳包
			if(!isLoadLocationSuccess){
			sendBroadcast(new Intent(this, MHReceiver.class));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainMenuTopSetting:
			Intent intent_setting=new Intent(this,SettingActivity.class);
			Bundle bundle_setting=new Bundle();
			bundle_setting.putBoolean("isShowFamilyTip", isShowFamilyTip);
			intent_setting.putExtras(bundle_setting);
			startActivity(intent_setting);
			break;
		case R.id.mainMenuTopDevice:
			Intent intent_pi=new Intent(this,PersonalInfoActivity.class);
			intent_pi.putExtra("deviceId", ParamsUtils.getDevice(this).get_id());
			intent_pi.putExtra("isCurrentDevice", true);
			startActivity(intent_pi);//进入个人信息界面
			break;
		case R.id.mainMenuMap:
			Intent mapIntent=new Intent(this,EmapMainActivity.class);
			mapIntent.putExtra("lat", lat);
			mapIntent.putExtra("lng", lng);
			mapIntent.putExtra("loc_time", loc_time);
			mapIntent.putExtra("online", online);
			mapIntent.putExtra("loc_status", loc_status);
			mapIntent.putExtra("vtg", (int)vtg);
			startActivity(mapIntent);
			break;
		case R.id.btn_call:
        	startActivity(new Intent(this, EmapCallActivity.class));
        	break;
		case R.id.btn_interesting_intercom:
			Intent intent=new Intent(this,InterestingIntercomDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("sid", ParamsUtils.getDevice(this).getSid());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_health:
			startActivity(new Intent(this,InteractivehHealthActivity.class));
			break;
		case R.id.btn_message:
			startActivity(new Intent(this,MessageBoxActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {  
		if ((System.currentTimeMillis() - exitTime) > 2000) {  
			Toast.makeText(getApplicationContext(), "再按一次，退出应用", Toast.LENGTH_SHORT).show();                                 
			exitTime = System.currentTimeMillis();   
		} else {
			Intent intent = new Intent(this, IndexActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "finish");
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	BroadcastReceiver receiver = new  BroadcastReceiver() {
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(intent.getAction().equals("refresh_message_center_receiver")){
	    		int count=DBModel.getInstance(MainMenuActivity.this).getNoReadNumGroup(MainMenuActivity.this);
				if(count>0){
					btn_interesting_intercom_num.setVisibility(View.VISIBLE);
					btn_interesting_intercom_num.setText(count+"");
				}else{
					btn_interesting_intercom_num.setVisibility(View.GONE);
				}
				
	    	}else if(intent.getAction().equals("family_notify")){
	    		mMainMenuSetting.setImageResource(R.drawable.ic_setting);
				isShowFamilyTip=true;
	    	}else if(intent.getAction().equals("updateBabyCurrentLocation")){
	    		lat=intent.getDoubleExtra("lat", 0);
	    		lng=intent.getDoubleExtra("lng", 0);
	    		loc_time=intent.getStringExtra("loc_time");
	    		online=intent.getIntExtra("online", 0);
	    		loc_status=intent.getIntExtra("loc_status", 0);
	    		vtg=intent.getIntExtra("vtg", 0);
	    		
	    		if(loc_status==0 && !isLoadLocationSuccess){
	    			location_info.setText("没有手表地址");
				}
	    		if(loc_status!=0)
	    			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0))));
	    	}else if(intent.getAction().equals("updateBabyCurrentLocationFail") && !isLoadLocationSuccess){
				location_info.setText("定位手表失败");
	    	}
	    	
	    }
	};
	
	/**
     * 获取用户资料详情
     */
    private void getUserDetail(){
    	
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", ParamsUtils.getAccount(this).get_id());
		
		helper.commonPostRequest(Base.SERVER_URL + Base.getUserDetail, params, null, new OKHttpHelper.RequestListener() {
		    
		    @Override
		    public void onSuccess(String string) {
		    	JsonParse.getUserDetail(MainMenuActivity.this, string);
				MainMenuActivity.this.sendBroadcast(new Intent("refresh_message_center_name_receiver"));
		    }
		    
		    @Override
		    public void onError() {
		    	
		    }
		});
	 }
    
    /**
     * 获取可被审核的宝贝
     */
    private void getReviewUser(){
    	
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", ParamsUtils.getAccount(this).get_id());
		
		helper.commonPostRequest(Base.SERVER_URL + Base.getReviewUser, params, null, new OKHttpHelper.RequestListener() {
		    
		    @Override
		    public void onSuccess(String string) {
		    	int count=JsonParse.getCheckDeviceWaitNum(string);
		    	if(count>0){
		    		mMainMenuSetting.setImageResource(R.drawable.ic_setting);
					isShowFamilyTip=true;
		    	}else{
		    		mMainMenuSetting.setImageResource(R.drawable.ic_setting_none);
					isShowFamilyTip=false;
		    	}
		    }
		    
		    @Override
		    public void onError() {
		    	
		    }
		});
	 }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(receiver);
		
		mSearch.destroy();
	}
	
}
