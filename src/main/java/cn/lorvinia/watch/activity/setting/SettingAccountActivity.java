/*
 * Account settings menu that routes to the phone and password screens. Both entry rows share this
 * activity as their click listener, and onClick picks the target screen from the tapped view's id
 * before starting it. The toolbar's back icon simply finishes the activity.
 */
package cn.lorvinia.watch.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;

public class SettingAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mPhone, mPassword;

	@Override
	public int initContentView() {
		return R.layout.activity_setting_account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Swipe-back from the base class lets the user close this screen with a gesture as well as
		// with the toolbar icon.
		getSwipeBackLayout().setEnableGesture(true);

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("账户设置");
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

		mPhone = (TextView) findViewById(R.id.setting_account_phone);
		mPassword = (TextView) findViewById(R.id.setting_account_password);

		// Only these two views are registered, so in practice onClick sees just these two ids.
		mPhone.setOnClickListener(this);
		mPassword.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The intent starts empty and gets its target class from the switch on the clicked view's
		// id.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.setting_account_phone:
			mIntent.setClass(this, SettingAccountPhoneActivity.class);
			break;
		case R.id.setting_account_password:
			mIntent.setClass(this, SettingAccountPasswordUpdateActivity.class);
			break;
		default:
			break;
		}
		startActivity(mIntent);
	}
}
