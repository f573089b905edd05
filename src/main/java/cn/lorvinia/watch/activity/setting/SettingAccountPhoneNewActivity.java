/*
 * Binds a new phone number: the user requests an SMS code for the new number, then submits the
 * number and code for verification. requestCode and updatePhone each post to the server behind a
 * progress dialog. The code button's state is driven by a once-per-second loop between
 * sms_runnable and sms_handler that compares the clock with ParamsUtils.lastSMSTime. That shared
 * timestamp is set only after a successful code request, so the two-minute cooldown carries over
 * if the screen is left and reopened. A successful verification renames the local database table
 * to the new number, saves it as the login name, clears cached parameters and restarts
 * IndexActivity.
 */
package cn.lorvinia.watch.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountPhoneNewActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView setting_account_phone_update_msg = null;
	private EditText mPhoneView, mCodeView;
	private Button mCodeBtn, mUpdateBtn;

	@Override
	public int initContentView() {
		return R.layout.activity_setting_account_phone_update;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEnableGesture(true);

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("新账号设置");
		toolbar_layout.setTitleTextColor(Color.WHITE);
		toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
		toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
		setSupportActionBar(toolbar_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingAccountPhoneNewActivity.this.finish();
			}
		});
		init();
	}

	private void init() {
		mPhoneView = (EditText) findViewById(R.id.setting_account_phone_new_num);
		mCodeView = (EditText) findViewById(R.id.reg_code);
		mCodeBtn = (Button) findViewById(R.id.phone_update_reg_code_button);
		mUpdateBtn = (Button) findViewById(R.id.setting_account_phone_deactive_btn);

		setting_account_phone_update_msg = (TextView) findViewById(R.id.setting_account_phone_update_msg);
		setting_account_phone_update_msg.setText("当前手机号是："
				+ ParamsUtils.getAccount(this).getMobile());

		mCodeBtn.setOnClickListener(this);
		mUpdateBtn.setOnClickListener(this);
		// The first tick is posted right away, so the code button shows the right enabled state or
		// countdown as soon as the screen opens.
		sms_handler.post(sms_runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_account_phone_deactive_btn:
			// This check is on the untrimmed text, so a number of only spaces gets past it and is
			// then caught by the trimmed check in onUpdateBindBtnClickListener.
			if (mPhoneView.getText().toString().equals("")) {
				CommonUtils.showToast(SettingAccountPhoneNewActivity.this,
						"您输入的手机号码格式不正确，请重新输入", R.color.lorvinia_black_alert);
			} else {
				onUpdateBindBtnClickListener();
			}
			break;
		case R.id.phone_update_reg_code_button:
			if (mPhoneView.getText().toString().trim().equals("")) {
				CommonUtils.showToast(SettingAccountPhoneNewActivity.this,
						"您输入的手机号码格式不正确，请重新输入", R.color.lorvinia_black_alert);
			} else {
				// Only an empty number is rejected here; no format check is made before the number
				// is sent.
				requestCode(mPhoneView.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}

	private void onUpdateBindBtnClickListener() {
		String phoneValue = mPhoneView.getText().toString().trim();
		String codeValue = mCodeView.getText().toString().trim();
		if (phoneValue.isEmpty()) {
			CommonUtils.showToast(SettingAccountPhoneNewActivity.this, "请输入手机号",
					R.color.lorvinia_black_alert);
		} else if (codeValue.isEmpty()) {
			CommonUtils.showToast(SettingAccountPhoneNewActivity.this, "请输入验证码",
					R.color.lorvinia_black_alert);
		} else {
			updatePhone(phoneValue, codeValue);
		}
	}

	private void requestCode(final String mobileNum) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobileNum);
		helper.commonPostRequest(
				Base.SERVER_URL + Base.NEW_PHONE_REQUEST_CODE,
				params,
				new OKHttpHelper.StartListener() {

					@Override
					public void onStart() {
						showDialog("正在获取验证码，请稍后");

					}
				}, new OKHttpHelper.RequestListener() {

					@Override
					public void onSuccess(String response) {
						dismissDialog();
						try {
							JSONObject object = new JSONObject(response);

							// The timestamp is set only on result 1, so a refused request does not
							// start the countdown; the server's data text is toasted either way.
							if (object.getInt("result") == 1)
								ParamsUtils.lastSMSTime = System.currentTimeMillis();

							CommonUtils
									.showToast(
											SettingAccountPhoneNewActivity.this,
											object.getString("data"),
											R.color.lorvinia_black_alert);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {
						dismissDialog();
						CommonUtils.showToast(
								SettingAccountPhoneNewActivity.this,
								ParamsUtils.errorNetWork,
								R.color.lorvinia_black_alert);
					}
				});
	}

	private void updatePhone(final String mobileNum, String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobileNum);
		params.put("verify", code);
		helper.commonPostRequest(Base.SERVER_URL + Base.NEW_PHONE_CODE_VERIFY,
				params, new OKHttpHelper.StartListener() {

					@Override
					public void onStart() {
						showDialog("正在更新手机号码，请稍后");

					}
				}, new OKHttpHelper.RequestListener() {

					@Override
					public void onSuccess(String response) {
						dismissDialog();
						try {
							JSONObject object = new JSONObject(response);
							// Result 0 shows the server's reason and result 1 runs the rebind
							// steps below; any other value gives the user no feedback.
							if (object.getInt("result") == 0) {
								CommonUtils.showToast(
										SettingAccountPhoneNewActivity.this,
										object.getString("data"),
										R.color.lorvinia_black_alert);
							} else if (object.getInt("result") == 1) {

								// 首先变更数据库
								DBModel.getInstance(
										SettingAccountPhoneNewActivity.this)
										.renameTableName(
												SettingAccountPhoneNewActivity.this,
												mobileNum);
								// 变更参数
								ParamsUtils.saveLoginName(
										SettingAccountPhoneNewActivity.this,
										mobileNum);
								// 清空其他缓存并重新进入首页
								ParamsUtils.clearAll(
										SettingAccountPhoneNewActivity.this,
										true);
								Intent intent = new Intent(
										SettingAccountPhoneNewActivity.this,
										IndexActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("from", "login");
								intent.putExtras(bundle);
								// CLEAR_TOP finishes whatever sits above an existing IndexActivity
								// in the task, which drops these settings screens from the back
								// stack.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onError() {
						dismissDialog();
						CommonUtils.showToast(
								SettingAccountPhoneNewActivity.this,
								ParamsUtils.errorNetWork,
								R.color.lorvinia_black_alert);

					}
				});
	}

	/**
	 * Each run only sends message 0; handleMessage does the work and schedules the next run, so
	 * the two together form the once-per-second loop.
	 */
	Runnable sms_runnable = new Runnable() {
		@Override
		public void run() {
			sms_handler.sendEmptyMessage(0);
		}
	};

	/**
	 * The Handler is created while the activity is constructed on the main thread, so it is bound
	 * to the main looper and may update views.
	 */
	Handler sms_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cooldown is 2 * 60 * 1000 = 120000 ms. Inside it the button is disabled and
			// shows whole seconds left: for example, 45300 ms elapsed gives 45 s by integer
			// division and a label of 120 - 45 = 75.
			if ((System.currentTimeMillis() - ParamsUtils.lastSMSTime) > 2 * 60 * 1000) {
				mCodeBtn.setEnabled(true);
				mCodeBtn.setClickable(true);
				mCodeBtn.setText("获取验证码");
			} else {
				mCodeBtn.setEnabled(false);
				mCodeBtn.setClickable(false);
				mCodeBtn.setText(String
						.valueOf(2 * 60 - ((System.currentTimeMillis() - ParamsUtils.lastSMSTime) / 1000)));
			}
			// Rescheduling happens on every tick in either branch, so the loop runs for the whole
			// life of the screen.
			sms_handler.postDelayed(sms_runnable, 1000);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops the loop; without it the handler would keep updating
		// mCodeBtn and holding this activity after it is destroyed.
		sms_handler.removeCallbacks(sms_runnable);
	}
}
