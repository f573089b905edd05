/*
 * Menu screen for the health features. Four rows each open a separate activity:
 * StepRecordActivity, LoveToRemindActivity, GrowingMissionActivity or FriendsListActivity. A fifth
 * row has no click handler. Which of rows 4 and 5 is visible depends on the current device's
 * version string: versions 1 and 1.5 hide row 4 and show row 5, and any other version does the
 * reverse.
 */
package cn.lorvinia.watch.activity.health;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.friend.FriendsListActivity;
import cn.lorvinia.watch.param.ParamsUtils;

/**
 * 健康互动界面
 */
public class InteractivehHealthActivity extends BaseActivity {

	LinearLayout interactivehhealth_1_layout = null;
	LinearLayout interactivehhealth_2_layout = null;
	LinearLayout interactivehhealth_3_layout = null;
	LinearLayout interactivehhealth_4_layout = null;
	LinearLayout interactivehhealth_5_layout = null;

	@Override
	public int initContentView() {
		return R.layout.activity_interactivehhealth;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEnableGesture(true);
		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("健康互动");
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
		// Rows 1 to 3 always navigate, whatever the device version.
		interactivehhealth_1_layout = (LinearLayout) findViewById(R.id.interactivehhealth_1_layout);
		interactivehhealth_1_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InteractivehHealthActivity.this,
						StepRecordActivity.class);
				startActivity(intent);
			}
		});
		interactivehhealth_2_layout = (LinearLayout) findViewById(R.id.interactivehhealth_2_layout);
		interactivehhealth_2_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InteractivehHealthActivity.this,
						LoveToRemindActivity.class);
				startActivity(intent);
			}
		});
		interactivehhealth_3_layout = (LinearLayout) findViewById(R.id.interactivehhealth_3_layout);
		interactivehhealth_3_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InteractivehHealthActivity.this,
						GrowingMissionActivity.class);
				startActivity(intent);
			}
		});
		interactivehhealth_4_layout = (LinearLayout) findViewById(R.id.interactivehhealth_4_layout);
		// The version is compared as a number, so "1", "1.0" and "1.5" all match. A non-numeric
		// version string makes parseDouble throw NumberFormatException.
		if(Double.parseDouble(ParamsUtils.getDevice(this).getVersion())==1||Double.parseDouble(ParamsUtils.getDevice(this).getVersion())==1.5)
		{
			interactivehhealth_4_layout.setVisibility(View.GONE);
		}
		// The listener is attached even when the row is hidden; it can only fire while the row is
		// visible.
		interactivehhealth_4_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InteractivehHealthActivity.this,
						FriendsListActivity.class);
				startActivity(intent);
			}
		});
		interactivehhealth_5_layout = (LinearLayout) findViewById(R.id.interactivehhealth_5_layout);
		// Same version test as row 4, with the result inverted: row 5 is visible exactly when row
		// 4 is gone.
		if(Double.parseDouble(ParamsUtils.getDevice(this).getVersion())==1||Double.parseDouble(ParamsUtils.getDevice(this).getVersion())==1.5)
		{
			interactivehhealth_5_layout.setVisibility(View.VISIBLE);
		}
		else{
			interactivehhealth_5_layout.setVisibility(View.GONE);
		}
	}

}
