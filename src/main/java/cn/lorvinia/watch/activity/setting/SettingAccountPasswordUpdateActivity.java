/*
 * Password change screen: three text fields are checked locally, then the old and new values are
 * posted to the server. attempPassword runs the checks and calls updatePassword only when all of
 * them pass. The response's result field decides whether the fields are cleared and the new
 * password is stored locally, and the server's data text is shown as a toast in either case. A
 * loading dialog covers the request and is dismissed both on success and on network error.
 */
package cn.lorvinia.watch.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountPasswordUpdateActivity extends BaseActivity {

	private EditText mOldPasswordView, mNewPasswordView, mNewPasswordRepeatView;
	private Button mUpdateView;

	@Override
	public int initContentView() {
		return R.layout.activity_setting_account_password_update;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEnableGesture(true);

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("修改密码");
		toolbar_layout.setTitleTextColor(Color.WHITE);
		toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
		toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
		setSupportActionBar(toolbar_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		init();
	}

	private void init() {
		mOldPasswordView = (EditText) findViewById(R.id.setting_account_password_old);
		mNewPasswordView = (EditText) findViewById(R.id.setting_account_password_new);
		mNewPasswordRepeatView = (EditText) findViewById(R.id.setting_account_password_repeat);
		// The submit button is looked up by the id setting_account_phone_deactive_btn, which the
		// phone screens also use for their action button.
		mUpdateView = (Button) findViewById(R.id.setting_account_phone_deactive_btn);
		mUpdateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attempPassword();
			}
		});
	}

	/**
	 * Checks run in a fixed order and only the first failure is toasted. For example, old 'x', new
	 * 'abc' and repeat 'abc' pass the match check but stop at the length check, because 3 is below
	 * 6.
	 */
	private void attempPassword() {
		// Trimming means input of only spaces counts as empty, and surrounding spaces are never
		// sent as part of a password.
		String oldPasswordValue = mOldPasswordView.getText().toString().trim();
		String newPasswordValue = mNewPasswordView.getText().toString().trim();
		String newPasswordRepeatValue = mNewPasswordRepeatView.getText()
				.toString().trim();

		if (oldPasswordValue.isEmpty()) {
			alert("请输入旧密码");
		} else if (newPasswordValue.isEmpty()) {
			alert("请输入新密码");
		} else if (newPasswordRepeatValue.isEmpty()) {
			alert("请再次输入密码");
		} else if (!newPasswordValue.equals(newPasswordRepeatValue)) {
			alert("密码不一致，请检查");
		} else if (newPasswordValue.length() < 6
				|| newPasswordRepeatValue.length() < 6) {
			alert("密码至少为6位");
		} else {
			updatePassword(oldPasswordValue, newPasswordValue);
		}
	}

	private void updatePassword(final String oldPassword,
			final String newPassword) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("old", oldPassword);
		params.put("new", newPassword);
		helper.commonPostRequest(Base.SERVER_URL + Base.changePaasword, params,
				new OKHttpHelper.StartListener() {

					@Override
					public void onStart() {
						showDialog("正在加载用户信息，请稍后");
					}
				}, new OKHttpHelper.RequestListener() {

					@Override
					public void onSuccess(String response) {
						dismissDialog();
						try {
							JSONObject object = new JSONObject(response);
							// Only result 1 clears the inputs and saves the new password. Any
							// other result leaves the fields as typed so the user can correct
							// them, and the server message is still shown below.
							if (object.getInt("result") == 1) {
								mOldPasswordView.setText("");
								mNewPasswordView.setText("");
								mNewPasswordRepeatView.setText("");
								ParamsUtils.savePassWord(
										SettingAccountPasswordUpdateActivity.this,
										newPassword);
							}
							CommonUtils
									.showToast(
											SettingAccountPasswordUpdateActivity.this,
											object.getString("data"),
											R.color.lorvinia_black_alert);
						} catch (JSONException e) {
							// A malformed response is only logged; the dialog is already gone, so
							// the user sees no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {
						dismissDialog();
						CommonUtils
								.showToast(
										SettingAccountPasswordUpdateActivity.this,
										ParamsUtils.errorNetWork,
										R.color.lorvinia_black_alert);
					}
				});
	}

	private void alert(String msg) {
		CommonUtils.showToast(this, msg, R.color.lorvinia_black_alert);
	}
}
