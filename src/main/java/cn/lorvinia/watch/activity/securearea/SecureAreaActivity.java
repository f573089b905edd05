/*
 * Shows the current device's safe areas in a grid loaded from the server, and lets the user edit
 * or delete each one or add a new one. onCreate sets up the toolbar and creates the models list,
 * then init wires the grid, adapter and empty-state image and starts the first getAreaList. The
 * single models list handed to the adapter is refilled in place on every load. Add and edit happen
 * in SecureAreaNewActivity, and a RESULT_OK return reloads the list, as does a successful delete.
 */
package cn.lorvinia.watch.activity.securearea;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.adapter.SecureAreaListAdapter;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.SercureAreaItemModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.renvifen.waawor.android.widget.MyChoiceLodingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureAreaActivity extends BaseActivity {

	GridView mGridView;
	ImageView empty_image = null;

	SecureAreaListAdapter adapter = null;
	/**
	 * Created once in onCreate and passed to the adapter, then only cleared and refilled, never
	 * reassigned, so the adapter keeps the instance it was built with.
	 */
	ArrayList<SercureAreaItemModel> models = null;

	/**
	 * Tap debounce: a tap clears it and a delayed post sets it back after 2000 ms, so further taps
	 * within two seconds are ignored.
	 */
	boolean isClickable = true;
	/**
	 * Guards getAreaList against overlapping requests; it is set before sending and reset in both
	 * onSuccess and onError.
	 */
	boolean isLoad = false;

	@Override
	public int initContentView() {
		return R.layout.activity_gridview_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSwipeBackLayout().setEnableGesture(true);

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("安全区域");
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

		// Must exist before init runs, because init builds the adapter on this list and
		// immediately starts loading into it.
		models = new ArrayList<SercureAreaItemModel>();
		init();
	}

	private void init() {
		mGridView = (GridView) findViewById(R.id.setting_grid_view);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (isClickable) {
					isClickable = false;
					// Created inside a click callback on the UI thread, so the reset also runs on
					// the UI thread and needs no synchronization with the check above.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isClickable = true;
						}
					}, 2000);

					// Choice 0 opens the editor and choice 1 asks for confirmation before
					// deleting; the tapped grid position is captured here and passed on as a
					// string, then parsed back into a models index.
					CommonUtils.showCustomAlertDialog(SecureAreaActivity.this, new String[] { "编辑此安全区域", "删除此安全区域" },
							new MyChoiceLodingDialog.OnDialogItemClickListener() {
						@Override
						public void click(int pos) {
							if (pos == 0) {
								editArea(position + "");
							} else if (pos == 1) {
								new AlertDialog.Builder(SecureAreaActivity.this).setTitle("提示").setMessage("确认删除此安全区域?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteArea(position + "");
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).setCancelable(false).show();
							}
						}
					});
				}
			}
		});

		adapter = new SecureAreaListAdapter(SecureAreaActivity.this, models);
		mGridView.setAdapter(adapter);
		empty_image = (ImageView) findViewById(R.id.empty_image);
		// Hidden until the first successful load decides whether the grid or this image is shown.
		empty_image.setVisibility(View.INVISIBLE);
		empty_image.setImageResource(R.drawable.empty_sercuearea);
		getAreaList();
	}

	private void getAreaList() {
		// If a request is already running the call is simply dropped, so a reload asked for during
		// a load does nothing.
		if (isLoad == false) {
			isLoad = true;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sid", ParamsUtils.getDevice(SecureAreaActivity.this).getSid());

			helper.commonPostRequest(Base.SERVER_URL + Base.SecureAreaUrl_QUERY, params, new OKHttpHelper.StartListener() {
				@Override
				public void onStart() {
					showDialog("正在加载安全区域，请稍后");
				}
			}, new OKHttpHelper.RequestListener() {
				@Override
				public void onSuccess(String response) {
					dismissDialog();
					isLoad = false;
					// Only result 1 replaces the list; any other result keeps the old entries on
					// screen and shows a toast.
					if (JsonParse.getResult(response) == 1) {
						models.clear();
						models.addAll(JsonParse.getSecureArea(response));
						adapter.notifyDataSetChanged();
						// For example, a response with zero areas hides the grid and shows the
						// empty image, while one area does the reverse.
						if (models.size() > 0) {
							mGridView.setVisibility(View.VISIBLE);
							empty_image.setVisibility(View.GONE);
						} else {
							mGridView.setVisibility(View.GONE);
							empty_image.setVisibility(View.VISIBLE);
						}
					} else {
						CommonUtils.showToast(SecureAreaActivity.this, "加载安全区域信息失败，请重新再试", R.color.lorvinia_black_alert);
					}
				}

				@Override
				public void onError() {
					dismissDialog();
					isLoad = false;
					CommonUtils.showToast(SecureAreaActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.secure_area, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_secure_area_manage) {
			Intent intent = new Intent();
			intent.setClass(SecureAreaActivity.this, SecureAreaNewActivity.class);
			// The add_new_securearea request code is what makes onActivityResult reload the list
			// after the new area is saved.
			startActivityForResult(intent, ParamsUtils.add_new_securearea);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed return leaves the list as it is; both request codes lead to the
		// same reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ParamsUtils.add_new_securearea:
				getAreaList();
				break;
			case ParamsUtils.edit_securearea:
				getAreaList();
				break;
			}
		}
	}

	private void deleteArea(String position) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The position refers to models as it was when the user tapped; only the item's id is sent
		// to the server.
		params.put("id", models.get(Integer.parseInt(position)).get_id());

		helper.commonPostRequest(Base.SERVER_URL + Base.SecureAreaUrl_DEL, params, new OKHttpHelper.StartListener() {
			@Override
			public void onStart() {
				showDialog("正在删除安全区域，请稍后");
			}
		}, new OKHttpHelper.RequestListener() {
			@Override
			public void onSuccess(String response) {
				dismissDialog();

				try {
					JSONObject object = new JSONObject(response);
					// Result 1 reloads the list and 0 shows a toast; any other value only closes
					// the progress dialog, and malformed JSON is just printed.
					if (object.getInt("result") == 1) {
						getAreaList();
					} else if (object.getInt("result") == 0) {
						CommonUtils.showToast(SecureAreaActivity.this, "删除安全区域信息失败，请重新再试", R.color.lorvinia_black_alert);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
				dismissDialog();
				CommonUtils.showToast(SecureAreaActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
			}
		});
	}

	private void editArea(String position) {
		Intent newIntent = new Intent(this, SecureAreaNewActivity.class);
		// The editor gets the edit type plus every field of the selected item so it can prefill
		// its form; note that the scale is sent under the key zoom and the repeat value under
		// repeats.
		newIntent.putExtra("area_type", SecureAreaNewActivity.TYPE_AREA_EDIT);
		newIntent.putExtra("name", models.get(Integer.parseInt(position)).getName());
		newIntent.putExtra("_id", models.get(Integer.parseInt(position)).get_id());
		newIntent.putExtra("lat", models.get(Integer.parseInt(position)).getLat());
		newIntent.putExtra("lng", models.get(Integer.parseInt(position)).getLng());
		newIntent.putExtra("repeats", models.get(Integer.parseInt(position)).getRepeat());
		newIntent.putExtra("radius", models.get(Integer.parseInt(position)).getRadius());
		newIntent.putExtra("zoom", models.get(Integer.parseInt(position)).getScale());
		newIntent.putExtra("inTime", models.get(Integer.parseInt(position)).getInTime());
		newIntent.putExtra("outTime", models.get(Integer.parseInt(position)).getOutTime());
		// The edit_securearea request code makes onActivityResult reload the list once the edit is
		// saved.
		startActivityForResult(newIntent, ParamsUtils.edit_securearea);
	}
}
