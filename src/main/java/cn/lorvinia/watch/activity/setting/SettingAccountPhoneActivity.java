/*
 * Password check that gates changing the account's phone number. onCreate leaves at once if the
 * stored account has an empty mobile; otherwise init shows that number and waits for the password.
 * The button posts both to the login endpoint along with device details. A result of 1 opens
 * SettingAccountPhoneNewActivity on top of this screen, and any other result shows a failure
 * toast.
 */
package cn.lorvinia.watch.activity.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountPhoneActivity extends BaseActivity {
	Button setting_account_phone_deactive_btn = null;
	TextView setting_account_phone_num = null;
	EditText setting_account_password = null;

	@Override
	public int initContentView() {
		return R.layout.activity_setting_account_phone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEnableGesture(true);

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("验证密码");
		toolbar_layout.setTitleTextColor(Color.WHITE);
		toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
		toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
		setSupportActionBar(toolbar_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingAccountPhoneActivity.this.finish();
			}
		});

		// finish() here runs after the toolbar is set up but skips init, so the number and button
		// views are never bound for an account without a mobile.
		if (ParamsUtils.getAccount(this).getMobile().equals("")) {
			finish();
		} else {
			init();
		}
	}

	private void init() {
		setting_account_phone_num = (TextView) findViewById(R.id.setting_account_phone_num);
		setting_account_phone_num.setText(ParamsUtils.getAccount(this)
				.getMobile());
		setting_account_password = (EditText) findViewById(R.id.setting_account_password);
		setting_account_phone_deactive_btn = (Button) findViewById(R.id.setting_account_phone_deactive_btn);

		setting_account_phone_deactive_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the password update screen, this check does not trim, so a
						// password of only spaces is sent to the server.
						if (setting_account_password.getText().toString()
								.isEmpty()) {
							CommonUtils.showToast(
									SettingAccountPhoneActivity.this, "请填写密码",
									R.color.lorvinia_black_alert);
						} else {
							// The displayed mobile number doubles as the login name for the check.
							loginAuth(setting_account_phone_num.getText()
									.toString(), setting_account_password
									.getText().toString());
						}
					}
				});
	}

	private void loginAuth(String name, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("password", password);
		params.put("platform", "0");
		try {
			// The request mirrors a login call: platform is sent as 0, and sysinfo joins model, OS
			// release, app version name, screen height and screen width with '#'. For example,
			// model M, release 9 and version 1.2 on a 1920 by 1080 screen give M#9#1.2#1920#1080.
			params.put(
					"sysinfo",
					Build.MODEL
							+ "#"
							+ Build.VERSION.RELEASE
							+ "#"
							+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
							+ "#" + CommonUtils.getScreenHeight(this) + "#"
							+ CommonUtils.getScreenWidth(this));
		} catch (PackageManager.NameNotFoundException e) {
			// The put sits inside the try, so if the package lookup fails, sysinfo is left out
			// entirely and the request still goes ahead with the other three fields.
			e.printStackTrace();
		}
		helper.commonPostRequest(Base.SERVER_URL + Base.login, params,
				new OKHttpHelper.StartListener() {
					@Override
					public void onStart() {

						showDialog("验证中，请稍后");

					}
				}, new OKHttpHelper.RequestListener() {
					@Override
					public void onSuccess(String response) {
						dismissDialog();
						try {
							JSONObject object = new JSONObject(response);
							// Success only moves forward; this screen is not finished, so backing
							// out of the next screen returns here.
							if (object.getInt("result") == 1) {
								Intent mIntent = new Intent(
										SettingAccountPhoneActivity.this,
										SettingAccountPhoneNewActivity.class);
								startActivity(mIntent);
							} else {
								CommonUtils.showToast(
										SettingAccountPhoneActivity.this,
										"验证失败，请重试",
										R.color.lorvinia_black_alert);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {
						dismissDialog();
						CommonUtils.showToast(SettingAccountPhoneActivity.this,
								ParamsUtils.errorNetWork,
								R.color.lorvinia_black_alert);
					}
				});
	}
}
