/*
 * Shows one family member's avatar and call name, lets the signed-in user change their own, and
 * can send a confirmed removal request to the server. init reads "uid", "avatar" and "callname"
 * from the launching intent's extras. It compares uid with the stored account's id and parentid to
 * decide which controls are enabled and what the bottom button says. Avatar changes pass through
 * onActivityResult as a chain of request codes: chooser 1000, then camera 10003 or gallery 10008,
 * then crop 10021, then upload and a profile refresh. A name picked via request 10031 is sent only
 * when the toolbar action is pressed.
 */
package cn.lorvinia.watch.activity.family;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.images.CameraActivity;
import cn.lorvinia.watch.images.CropActivity;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import net.renvifen.waawor.android.widget.PictureChooserDialog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FamilyDetailActivity extends BaseActivity {

	CircleImageView familydetail_avatar = null;
	TextView familydetail_name = null;
	Button familydetail_next = null;

	/**
	 * Set only after the server confirms a name change; back and swipe-close check it to decide
	 * whether to return RESULT_OK.
	 */
	boolean isEditName = false;
	/**
	 * Path of the last cropped image, which onDestroy deletes; empty means nothing to delete.
	 */
	String lastAvatar = "";
	/**
	 * Shared across the avatar steps: it holds the camera, gallery or crop path, and
	 * uploadUserFace reads it.
	 */
	String filePath = "";

	@Override
	public int initContentView() {
		return R.layout.activity_familydetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEnableGesture(true);
		// The swipe listener only sets the result when a name was saved; it does not call finish
		// itself.
		getSwipeBackLayout().setOnFinishListener(new SwipeBackLayout.OnFinishListener() {

			@Override
			public void finish() {
				if (isEditName) {
					setResult(RESULT_OK, getIntent());
				}
			}
		});
		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("成员信息");
		toolbar_layout.setTitleTextColor(Color.WHITE);
		toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
		toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
		setSupportActionBar(toolbar_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Unlike back and swipe-close, the toolbar navigation always returns RESULT_OK, whether or
		// not a name was saved.
		toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		init();
	}

	private void init() {
		familydetail_avatar = (CircleImageView) findViewById(R.id.familydetail_avatar);
		familydetail_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dialogIntent = new Intent();
				dialogIntent.setClass(FamilyDetailActivity.this, PictureChooserDialog.class);
				startActivityForResult(dialogIntent, 1000);
			}
		});
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("avatar"), familydetail_avatar,
				FamilyDetailActivity.getDisplayImageOptions());
		familydetail_name = (TextView) findViewById(R.id.familydetail_name);
		familydetail_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FamilyDetailActivity.this, FamilyRelationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("callname", familydetail_name.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, ParamsUtils.family_editname);
			}
		});
		familydetail_name.setText(getIntent().getExtras().getString("callname"));
		familydetail_next = (Button) findViewById(R.id.familydetail_next);
		// Only the account's own entry has an editable avatar and name; for any other uid both
		// views stay disabled.
		if (getIntent().getExtras().getString("uid").equals(ParamsUtils.getAccount(this).get_id())) {
			familydetail_avatar.setEnabled(true);
			familydetail_name.setEnabled(true);
		} else {
			familydetail_avatar.setEnabled(false);
			familydetail_name.setEnabled(false);
		}
		// An empty parentid keeps the button enabled for every entry and relabels it only on the
		// user's own entry. Otherwise it is enabled only on the own entry. On other entries it is
		// greyed out, and relabelled when the viewed uid equals parentid.
		if (ParamsUtils.getAccount(this).getParentid().equals("")) {
			familydetail_next.setEnabled(true);
			if (getIntent().getExtras().getString("uid").equals(ParamsUtils.getAccount(this).get_id())) {
				familydetail_next.setText("解散群组");
			}
		} else {
			if (getIntent().getExtras().getString("uid").equals(ParamsUtils.getAccount(this).get_id())) {
				familydetail_next.setEnabled(true);
			} else {
				familydetail_next.setEnabled(false);
				familydetail_next.setTextColor(Color.GRAY);
				if (ParamsUtils.getAccount(this).getParentid().equals(getIntent().getExtras().getString("uid"))) {
					familydetail_next.setText("解散群组");
				}
			}
		}
		familydetail_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message appends the button's current text, so the confirmation repeats
				// whichever label init chose; setCancelable(false) forces a button press.
				new AlertDialog.Builder(FamilyDetailActivity.this).setTitle("提示")
						.setMessage("确定" + familydetail_next.getText())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeFamily();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setCancelable(false).show();
			}
		});
	}

	/**
	 * Sends the viewed uid and the current account id. The server's message is toasted on every
	 * success response. When the result is 1, the screen closes with RESULT_OK only if the removed
	 * uid is not the user's own; for the own uid it stays open.
	 */
	private void removeFamily() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", getIntent().getExtras().getString("uid"));
		params.put("currtUid", ParamsUtils.getAccount(FamilyDetailActivity.this).get_id());
		helper.commonPostRequest(Base.SERVER_URL + Base.removeFamily, params,
				new OKHttpHelper.StartListener() {

					@Override
					public void onStart() {
					}
				}, new OKHttpHelper.RequestListener() {

					@Override
					public void onSuccess(String response) {
						CommonUtils.showToast(FamilyDetailActivity.this, JsonParse.getDataMessage(response),
								R.color.lorvinia_black_alert);
						if (JsonParse.getResult(response) == 1) {
							if (!getIntent().getExtras().getString("uid")
									.equals(ParamsUtils.getAccount(FamilyDetailActivity.this).get_id())) {
								setResult(RESULT_OK, getIntent());
								finish();
							}
						}
					}

					@Override
					public void onError() {
						CommonUtils.showToast(FamilyDetailActivity.this, ParamsUtils.errorNetWork,
								R.color.lorvinia_black_alert);
					}
				});
	}

	/**
	 * Checks run in order: empty after trim, longer than 8 after trim, then invalid words on the
	 * untrimmed text. For example "  Mom  " trims to "Mom" (length 3), passes, and is sent as
	 * "Mom"; a 9-character name is rejected before any request.
	 */
	private void setCallName() {
		if (familydetail_name.getText().toString().trim().equals("")) {
			CommonUtils.showToast(this, "用户昵称不能为空", R.color.lorvinia_black_alert);
		} else if (familydetail_name.getText().toString().trim().length() > 8) {
			CommonUtils.showToast(this, "用户昵称过长，请重新输入", R.color.lorvinia_black_alert);
		} else if (!CommonUtils.checkInvalidateWords(familydetail_name.getText().toString())) {
			CommonUtils.showToast(this, "用户昵称含有非法文字，请重新输入", R.color.lorvinia_black_alert);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", getIntent().getExtras().getString("uid"));
			params.put("callName", familydetail_name.getText().toString().trim());
			helper.commonPostRequest(Base.SERVER_URL + Base.setCallName, params,
					new OKHttpHelper.StartListener() {

						@Override
						public void onStart() {
							showDialog("正在设置昵称，请稍后");
						}
					}, new OKHttpHelper.RequestListener() {

						@Override
						public void onSuccess(String response) {
							dismissDialog();
							if (JsonParse.getResult(response) == 1) {
								// The flag is set before the refresh, so leaving the screen
								// reports the change even if the refresh fails.
								isEditName = true;
								CommonUtils.showToast(FamilyDetailActivity.this, "设置昵称成功", R.color.lorvinia_black_alert);
								getUserDetail();
							} else {
								CommonUtils.showToast(FamilyDetailActivity.this, "设置昵称失败，请重试",
										R.color.lorvinia_black_alert);
							}
						}

						@Override
						public void onError() {
							dismissDialog();
							CommonUtils.showToast(FamilyDetailActivity.this, ParamsUtils.errorNetWork,
									R.color.lorvinia_black_alert);
						}
					});
		}
	}

	/**
	 * Posts the current account's id, not the viewed uid, and hands the response to
	 * JsonParse.getUserDetail; network errors are ignored silently.
	 */
	private void getUserDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", ParamsUtils.getAccount(FamilyDetailActivity.this).get_id());
		helper.commonPostRequest(Base.SERVER_URL + Base.getUserDetail, params,
				new OKHttpHelper.StartListener() {

					@Override
					public void onStart() {
					}
				}, new OKHttpHelper.RequestListener() {
					@Override
					public void onSuccess(String response) {
						JsonParse.getUserDetail(FamilyDetailActivity.this, response);
					}

					@Override
					public void onError() {
					}
				});
	}

	/**
	 * Uploads the scaled copy of the cropped image under form field "file", with the account token
	 * and a hand-built JSON body. For uid "u1" the body is {"uid":"u1", "type":"0"}.
	 */
	private void uploadUserFace() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", ParamsUtils.getAccount(this).getToken());
		String uid = getIntent().getExtras().getString("uid");
		params.put("x:jsonbody", "{\"uid\":\"" + uid + "\", \"type\":\"0\"}");
		helper.uploadFile("file", new File(CommonUtils.getScalePicturePathName(filePath)), Base.qiniu, params,
				new OKHttpHelper.StartListener() {

					@Override
					public void onStart() {
						showDialog("正在上传头像");
					}
				}, new OKHttpHelper.RequestListener() {

					@Override
					public void onSuccess(String response) {
						dismissDialog();
						CommonUtils.showToast(FamilyDetailActivity.this, JsonParse.getDataMessage(response),
								R.color.lorvinia_black_alert);
						// The refresh runs after any success response, whatever result the server
						// reports.
						getUserDetail();
					}

					@Override
					public void onError() {
						dismissDialog();
						CommonUtils.showToast(FamilyDetailActivity.this, ParamsUtils.errorNetWork,
								R.color.lorvinia_black_alert);
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_ok exists only in the menu inflated for the user's own entry. The keyboard is
		// hidden before validation so toasts are not covered.
		if (item.getItemId() == R.id.action_ok) {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(familydetail_name.getWindowToken(), 0);
			setCallName();
		}
		return super.onOptionsItemSelected(item);
	}

	private void cropImage(String path) {
		Intent intent = new Intent(FamilyDetailActivity.this, CropActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		intent.putExtras(bundle);
		startActivityForResult(intent, ParamsUtils.crop_result);
	}

	private void takePicture() {
		Intent intent = new Intent();
		intent.setClass(this, CameraActivity.class);
		startActivityForResult(intent, ParamsUtils.takecamera_result);
	}

	private void chooseImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, ParamsUtils.choicePic_result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling any step ends the avatar chain.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				// -1 拍照, -2 相册
				int type = data.getIntExtra("type", -3);
				// If "type" is missing, the default -3 matches neither branch, so nothing happens.
				if (type == PictureChooserDialog.TYPE_CAMERA) {
					takePicture();
				} else if (type == PictureChooserDialog.TYPE_GALLERY) {
					chooseImage();
				}
			} else if (requestCode == ParamsUtils.takecamera_result) {// 拍照
				filePath = data.getExtras().getString("path");
				cropImage(filePath);
			} else if (requestCode == ParamsUtils.choicePic_result) {
				// data.getData = file://对比content://
				Uri uri = data.getData();
				// On API 19 and above CommonUtils.getPath resolves the URI; older versions read
				// the MediaStore DATA column through a managed cursor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					filePath = CommonUtils.getPath(uri, this);
				} else {
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cs = managedQuery(uri, projection, null, null, null);
					int columnNumber = cs.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cs.moveToFirst();
					filePath = cs.getString(columnNumber);
					filePath = filePath.replaceAll("file:///", "/");
				}
				// Scaling runs on a new thread and the result is handled on the main thread. An
				// empty result means the image was too small, so a toast is shown and no crop
				// starts.
				Observable.just(filePath).map(new Func1<String, String>() {

					@Override
					public String call(String s) {
						return CommonUtils.getScalePicturePathName(s);
					}
				}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<String>() {

							@Override
							public void call(String s) {
								if (s.equals("")) {
									CommonUtils.showToast(FamilyDetailActivity.this, "图片过小，请重新选择",
											R.color.lorvinia_black_alert);
								} else {
									cropImage(s);
								}
							}
						});
			} else if (requestCode == ParamsUtils.crop_result) {
				// The cropped image shows at once from the local file, is remembered for deletion
				// in onDestroy, and is then uploaded.
				filePath = data.getExtras().getString("path");
				ImageLoader.getInstance().displayImage("file://" + filePath, familydetail_avatar);
				lastAvatar = filePath;
				uploadUserFace();
			} else if (requestCode == ParamsUtils.family_editname) {
				// Only the text view changes here; the name is not saved until the toolbar action
				// runs setCallName.
				familydetail_name.setText(data.getExtras().getString("name"));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu, and so the save action, only when viewing the user's own entry;
		// returning true still shows an empty menu otherwise.
		if (getIntent().getExtras().getString("uid").equals(ParamsUtils.getAccount(this).get_id())) {
			getMenuInflater().inflate(R.menu.secure_area_new, menu);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if (isEditName) {
			setResult(RESULT_OK, getIntent());
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Uses the same placeholder drawable for loading, failure and empty URIs, and caches in memory
	 * and on disk; init uses it for the initial avatar.
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.family_avatar_large)
				.imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.family_avatar_large)
				.showImageOnLoading(R.drawable.family_avatar_large).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the view to the placeholder before deleting the local cropped file, so the view
		// no longer shows an image from the deleted file.
		if (!lastAvatar.equals("")) {
			familydetail_avatar.setImageResource(R.drawable.family_avatar_large);
			new File(lastAvatar).delete();
		}
	}
}
