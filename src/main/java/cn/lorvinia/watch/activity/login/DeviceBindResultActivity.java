/*
 * Takes a scanned device code from the "result" extra and posts it with the user's uid to the
 * checkDevice endpoint. It then shows one of eight panels chosen by the state in the returned
 * CheckDeviceModel. Panel buttons lead on from there: rescanning through CaptureActivity, a join
 * request through BabyRelativeNameActivity, setup of a new code through BabyInfoActivity, or
 * cancelling a pending request through bangDevice. onActivityResult either re-runs the check with
 * a fresh code or replaces the model and redraws. The join, next and cancel handlers read model,
 * so they rely on a check having succeeded first.
 */
package cn.lorvinia.watch.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.CheckDeviceModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.zbar.lib.CaptureActivity;

import java.util.HashMap;

public class DeviceBindResultActivity extends BaseActivity {

	/**
	 * Each LinearLayout is the panel for one server state and is paired with its name TextView
	 * and/or action Button; all stay null until init binds them.
	 */
	LinearLayout devicebind_alreadyjoin = null;
	TextView devicebind_alreadyjoin_name = null;

	LinearLayout devicebind_alreadyjoinaddnew = null;
	TextView devicebind_alreadyjoinaddnew_name = null;

	LinearLayout devicebind_startjoin = null;
	TextView devicebind_startjoin_name = null;
	Button devicebind_startjoin_join = null;

	LinearLayout devicebind_waitjoin = null;
	TextView devicebind_waitjoin_name = null;
	Button devicebind_waitjoin_cancel = null;

	LinearLayout devicebind_failcode = null;
	Button devicebind_failcode_rescan = null;

	LinearLayout devicebind_newcode = null;
	Button devicebind_newcode_next = null;

	LinearLayout devicebind_alreadyjoinaddnewwaitjoin = null;
	TextView devicebind_alreadyjoinaddnewwaitjoin_name = null;
	Button devicebind_alreadyjoinaddnewwaitjoin_cancel = null;

	LinearLayout devicebind_reject = null;
	TextView devicebind_reject_name = null;
	Button devicebind_reject_join = null;

	/**
	 * Latest server answer, null until checkDevice gets a response; the join, next and cancel
	 * handlers take sid and version from it.
	 */
	CheckDeviceModel model = null;

	@Override
	public int initContentView() {
		return R.layout.activity_devicebindresult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEnableGesture(true);

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("绑定设备");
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

		// init binds the views first so that refreshState, reached from the checkDevice response,
		// finds non-null panels.
		init();
		// Assumes the launching intent carries extras with a "result" string; there is no null
		// check on getExtras().
		checkDevice(getIntent().getExtras().getString("result"));

	}

	private void init() {

		devicebind_alreadyjoin = (LinearLayout) findViewById(R.id.devicebind_alreadyjoin);
		devicebind_alreadyjoin_name = (TextView) findViewById(R.id.devicebind_alreadyjoin_name);

		devicebind_alreadyjoinaddnew = (LinearLayout) findViewById(R.id.devicebind_alreadyjoinaddnew);
		devicebind_alreadyjoinaddnew_name = (TextView) findViewById(R.id.devicebind_alreadyjoinaddnew_name);

		devicebind_startjoin = (LinearLayout) findViewById(R.id.devicebind_startjoin);
		devicebind_startjoin_name = (TextView) findViewById(R.id.devicebind_startjoin_name);
		devicebind_startjoin_join = (Button) findViewById(R.id.devicebind_startjoin_join);
		devicebind_startjoin_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The relative-naming screen reports back under addRelative with an updated
				// CheckDeviceModel, which onActivityResult shows.
				Intent intent = new Intent(DeviceBindResultActivity.this, BabyRelativeNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", getIntent().getStringExtra("uid"));
				bundle.putString("sid", model.getSid());
				bundle.putString("usefor", "bangDevice");
				intent.putExtras(bundle);
				startActivityForResult(intent, ParamsUtils.addRelative);
			}
		});

		devicebind_waitjoin = (LinearLayout) findViewById(R.id.devicebind_waitjoin);
		devicebind_waitjoin_name = (TextView) findViewById(R.id.devicebind_waitjoin_name);
		devicebind_waitjoin_cancel = (Button) findViewById(R.id.devicebind_waitjoin_cancel);
		devicebind_waitjoin_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelJoinRequest();
			}

		});

		devicebind_failcode = (LinearLayout) findViewById(R.id.devicebind_failcode);
		devicebind_failcode_rescan = (Button) findViewById(R.id.devicebind_failcode_rescan);
		devicebind_failcode_rescan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is hidden before the scanner opens; the new code comes back under
				// device_bind_alert and is re-checked.
				devicebind_failcode.setVisibility(View.GONE);

				Intent openCameraIntent = new Intent(DeviceBindResultActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, ParamsUtils.device_bind_alert);

			}
		});

		devicebind_newcode = (LinearLayout) findViewById(R.id.devicebind_newcode);
		devicebind_newcode_next = (Button) findViewById(R.id.devicebind_newcode_next);
		devicebind_newcode_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(DeviceBindResultActivity.this, BabyInfoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("uid", getIntent().getStringExtra("uid"));
				mBundle.putString("sid", model.getSid());
				// fromWhere defaults to BIND_FROM_REGIST when the caller did not pass one; this
				// activity then finishes, so back does not return here.
				mBundle.putInt("fromWhere", getIntent().getIntExtra("fromWhere", ParamsUtils.BIND_FROM_REGIST));
				mBundle.putString("version", model.getVersion());
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				finish();
			}

		});

		devicebind_alreadyjoinaddnewwaitjoin = (LinearLayout) findViewById(R.id.devicebind_alreadyjoinaddnewwaitjoin);
		devicebind_alreadyjoinaddnewwaitjoin_name = (TextView) findViewById(R.id.devicebind_alreadyjoinaddnewwaitjoin_name);
		devicebind_alreadyjoinaddnewwaitjoin_cancel = (Button) findViewById(R.id.devicebind_alreadyjoinaddnewwaitjoin_cancel);
		devicebind_alreadyjoinaddnewwaitjoin_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelJoinRequest();
			}

		});

		devicebind_reject = (LinearLayout) findViewById(R.id.devicebind_reject);
		devicebind_reject_name = (TextView) findViewById(R.id.devicebind_reject_name);
		devicebind_reject_join = (Button) findViewById(R.id.devicebind_reject_join);
		devicebind_reject_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reject panel's button sends the same join request as the startjoin panel, so
				// a refused user can ask again.
				Intent intent = new Intent(DeviceBindResultActivity.this, BabyRelativeNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", getIntent().getStringExtra("uid"));
				bundle.putString("sid", model.getSid());
				bundle.putString("usefor", "bangDevice");
				intent.putExtras(bundle);
				startActivityForResult(intent, ParamsUtils.addRelative);
			}
		});
	}

	// HTTP 请求
	private void checkDevice(String code) {
		// Without a network connection no request is sent and the panels keep their current
		// visibility.
		if (CommonUtils.hasNetworkInfo(this)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("code", code);
			params.put("uid", getIntent().getStringExtra("uid"));
			helper.commonPostRequest(Base.SERVER_URL + Base.checkDevice, params, null,
					new OKHttpHelper.RequestListener() {

						@Override
						public void onSuccess(String result) {
							// model is overwritten even when parsing yields null; in that case the
							// server's message is toasted instead of redrawing.
							model = JsonParse.getCheckDeviceResult(result);
							if (model != null) {
								refreshState();
							} else {
								CommonUtils.showToast(DeviceBindResultActivity.this, JsonParse.getDataMessage(result),
										R.color.lorvinia_black_alert);
							}
						}

						@Override
						public void onError() {
							CommonUtils.showToast(DeviceBindResultActivity.this, ParamsUtils.errorNetWork,
									R.color.lorvinia_black_alert);
						}

					});
		} else {
			CommonUtils.showToast(this, "请将您的手机连接到网络之后再重新扫码", R.color.lorvinia_black_alert);
		}
	}

	// 刷新界面
	private void refreshState() {
		// Every panel is hidden first so at most one stays visible after the state check below.
		devicebind_failcode.setVisibility(View.GONE);

		devicebind_startjoin.setVisibility(View.GONE);
		devicebind_waitjoin.setVisibility(View.GONE);

		devicebind_alreadyjoin.setVisibility(View.GONE);
		devicebind_alreadyjoinaddnew.setVisibility(View.GONE);

		devicebind_newcode.setVisibility(View.GONE);
		devicebind_alreadyjoinaddnewwaitjoin.setVisibility(View.GONE);

		devicebind_reject.setVisibility(View.GONE);

		// For example, state 0 shows startjoin with the nick in its header, while an unlisted
		// value such as 7 leaves all panels hidden and only shows a toast.
		if (model.getState() == 9) {
			// 错误的二维码
			devicebind_failcode.setVisibility(View.VISIBLE);
		} else if (model.getState() == 0) {
			// 发现一个【】的群
			devicebind_startjoin.setVisibility(View.VISIBLE);
			devicebind_startjoin_name.setText("发现【" + model.getNick() + "】的家庭群组");
		} else if (model.getState() == 1) {
			// 已发送，等待回应
			devicebind_waitjoin.setVisibility(View.VISIBLE);
			devicebind_waitjoin_name.setText("发现【" + model.getNick() + "】的家庭群组");

		} else if (model.getState() == 2) {
			// 被拒绝
			devicebind_reject.setVisibility(View.VISIBLE);
			devicebind_reject_name.setText("发现【" + model.getNick() + "】的家庭群组");
		} else if (model.getState() == 3) {
			// 已在成员之列
			devicebind_alreadyjoin_name.setText("发现【" + model.getNick() + "】的家庭群组");
			devicebind_alreadyjoin.setVisibility(View.VISIBLE);
		} else if (model.getState() == 4) {
			// 已在其他成员之列，你也可以建立自己的家
			devicebind_alreadyjoinaddnew.setVisibility(View.VISIBLE);
			devicebind_alreadyjoinaddnew_name.setText("发现【" + model.getNick() + "】的家庭群组");
		} else if (model.getState() == 5) {
			// 全新宝宝的二维码，你也可以建立自己的家
			devicebind_newcode.setVisibility(View.VISIBLE);
		} else if (model.getState() == 6) {
			// 已经向其他家申请加入
			devicebind_alreadyjoinaddnewwaitjoin.setVisibility(View.VISIBLE);
			devicebind_alreadyjoinaddnewwaitjoin_name.setText("发现【" + model.getNick() + "】的家庭群组");
		} else {
			CommonUtils.showToast(this, "貌似您进入了未知领域", R.color.lorvinia_black_alert);
		}
	}

	// 取消等待中的加入申请
	private void cancelJoinRequest() {
		// Action "4" is posted to bangDevice with uid and sid. The reply is parsed like a check
		// result, and model is replaced only when parsing succeeds, so a bad reply keeps the old
		// state.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "4");
		params.put("uid", getIntent().getStringExtra("uid"));
		params.put("sid", model.getSid());
		helper.commonPostRequest(Base.SERVER_URL + Base.bangDevice, params, null,
				new OKHttpHelper.RequestListener() {

					@Override
					public void onSuccess(String result) {
						CheckDeviceModel checked = JsonParse.getCheckDeviceResult(result);
						if (checked != null) {
							model = checked;
							refreshState();
						} else {
							CommonUtils.showToast(DeviceBindResultActivity.this, JsonParse.getDataMessage(result),
									R.color.lorvinia_black_alert);
						}
					}

					@Override
					public void onError() {
						CommonUtils.showToast(DeviceBindResultActivity.this, ParamsUtils.errorNetWork,
								R.color.lorvinia_black_alert);
						// On a network error the previous model is redrawn unchanged.
						refreshState();
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. A rescan passes its new "result" code to
		// checkDevice, and a relative result carries the new model as the "CheckDeviceModel"
		// serializable extra.
		if (resultCode == RESULT_OK && requestCode == ParamsUtils.device_bind_alert) {
			checkDevice(data.getExtras().getString("result"));
		} else if (resultCode == RESULT_OK && requestCode == ParamsUtils.addRelative) {
			model = (CheckDeviceModel) data.getExtras().getSerializable("CheckDeviceModel");
			refreshState();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button returns RESULT_OK with the original intent as the data before
			// finishing; the item still goes on to super.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
