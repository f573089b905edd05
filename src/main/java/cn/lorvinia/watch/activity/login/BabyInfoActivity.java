/*
 * Collects a baby avatar and nickname, then uploads them to add a watch device. Tapping the avatar
 * opens a picture chooser, whose result starts the camera or the gallery. The picked image goes
 * through CommonUtils.getScalePicturePathName off the main thread and then to CropActivity, and
 * the crop path is stored in filePath and lastAvatar. The next button validates both and calls
 * addDevice, which uploads the file with the sid, fromWhere and version extras and then routes by
 * fromWhere. The appRecycle flag, restored from saved state, makes the swipe, up and back paths
 * open IndexActivity when the screen came from registration.
 */
package cn.lorvinia.watch.activity.login;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.images.CameraActivity;
import cn.lorvinia.watch.images.CropActivity;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import net.renvifen.waawor.android.widget.PictureChooserDialog;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BabyInfoActivity extends BaseActivity {
	private ImageView mAvatar;
	private EditText mName;
	private Button mNext;

	/**
	 * Path of the image returned by CropActivity; it stays null until a crop finishes, and
	 * onNextButtonClickListener will not proceed while it is null or empty.
	 */
	private String filePath;

	/**
	 * Set together with filePath; onDestroy deletes this file when it is non-empty, so the empty
	 * string means no crop was made.
	 */
	String lastAvatar = "";
	/**
	 * True only when onCreate receives a saved state holding "appRecycle", which
	 * onSaveInstanceState always writes.
	 */
	boolean appRecycle = false;

	@Override
	public int initContentView() {
		return R.layout.activity_baby_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a fresh launch savedInstanceState is null and appRecycle stays false.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("appRecycle"))
				appRecycle = true;
		}

		getSwipeBackLayout().setEnableGesture(true);
		// On swipe-close, IndexActivity with from=main is opened only when appRecycle is set and
		// fromWhere equals BIND_FROM_REGIST; the intent's extras must not be null here.
		getSwipeBackLayout().setOnFinishListener(new SwipeBackLayout.OnFinishListener() {

			@Override
			public void finish() {
				if (appRecycle) {
					if (ParamsUtils.BIND_FROM_REGIST == getIntent().getExtras().getInt("fromWhere")) {
						Intent intent = new Intent(BabyInfoActivity.this, IndexActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("from", "main");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);

		toolbar_layout.setTitle("宝贝信息");
		toolbar_layout.setTitleTextColor(Color.WHITE);
		toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
		toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);

		setSupportActionBar(toolbar_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The up arrow always finishes, after first opening IndexActivity in the
		// recycled-from-registration case; unlike onBackPressed it does not set
		// ParamsUtils.isLogin.
		toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appRecycle) {
					if (ParamsUtils.BIND_FROM_REGIST == getIntent().getExtras().getInt("fromWhere")) {
						Intent intent = new Intent(BabyInfoActivity.this, IndexActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("from", "main");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				finish();
			}
		});
		init();
	}

	private void init() {
		mAvatar = (ImageView) findViewById(R.id.baby_avatar);
		mName = (EditText) findViewById(R.id.baby_name);
		mNext = (Button) findViewById(R.id.next);

		mAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dialogIntent = new Intent();
				dialogIntent.setClass(BabyInfoActivity.this, PictureChooserDialog.class);
				// Request code 1000 is handled in onActivityResult by reading the "type" extra of
				// the chooser's result.
				startActivityForResult(dialogIntent, 1000);
			}
		});

		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onNextButtonClickListener();
			}
		});
	}

	/**
	 * Checks run in order and only the first failure shows a toast: avatar chosen, name not empty,
	 * at most 8 characters, then checkInvalidateWords. For example "  Lily  " trims to "Lily",
	 * length 4, and passes the length check.
	 */
	private void onNextButtonClickListener() {
		String nameValue = mName.getText().toString().trim();
		if (filePath != null && !filePath.isEmpty()) {
			if (nameValue.equals("")) {
				CommonUtils.showToast(this, "宝宝昵称不能为空", R.color.lorvinia_black_alert);
			} else if (nameValue.length() > 8) {
				CommonUtils.showToast(this, "宝宝昵称过长，请重新输入", R.color.lorvinia_black_alert);
			} else if (!CommonUtils.checkInvalidateWords(nameValue)) {
				CommonUtils.showToast(this, "宝宝昵称含有非法文字，请重新输入", R.color.lorvinia_black_alert);
			} else {
				addDevice(filePath, nameValue);
			}
		} else {
			CommonUtils.showToast(this, "你还没有选择宝宝头像", R.color.lorvinia_black_alert);
		}
	}

	private void cropImage(String path) {
		Intent intent = new Intent(this, CropActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		intent.putExtras(bundle);
		// The crop_result branch of onActivityResult reads the cropped file from the "path" extra.
		startActivityForResult(intent, ParamsUtils.crop_result);
	}

	private void takePicture() {
		Intent intent = new Intent();
		intent.setClass(this, CameraActivity.class);
		startActivityForResult(intent, ParamsUtils.takecamera_result);
	}

	private void chooseImage() {
		// ACTION_GET_CONTENT returns a content Uri, which the choicePic_result branch turns into a
		// file path.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, ParamsUtils.choicePic_result);
	}

	// 1000: picture source chosen, 10003: camera shot, 10008: gallery pick, 10021: cropped image
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored and leaves filePath
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				// If the type matches neither chooser constant, nothing is started.
				int type = data.getIntExtra("type", -3);
				if (type == PictureChooserDialog.TYPE_CAMERA) {
					takePicture();
				} else if (type == PictureChooserDialog.TYPE_GALLERY) {
					chooseImage();
				}
			} else if (requestCode == ParamsUtils.takecamera_result) {
				cropImage(data.getExtras().getString("path"));
			} else if (requestCode == ParamsUtils.choicePic_result) {
				Uri originalUri = data.getData();
				String path;

				// On API 19 and later the Uri goes to CommonUtils.getPath; older versions read the
				// MediaStore DATA column of the first row directly.
				if (Build.VERSION.SDK_INT >= 19) {
					path = CommonUtils.getPath(originalUri, BabyInfoActivity.this);
				} else {
					String[] projection = {MediaStore.Images.Media.DATA};
					Cursor cs = managedQuery(originalUri, projection, null, null, null);
					int colunm_index = cs.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cs.moveToFirst();
					path = cs.getString(colunm_index);
					path = path.replaceAll("file:///", "/");
				}

				// The path conversion runs on a new thread and the result is delivered on the main
				// thread, because the subscriber shows a toast or starts an activity; an empty
				// result skips the crop.
				Observable.just(path).map(new Func1<String, String>() {
					@Override
					public String call(String s) {
						return CommonUtils.getScalePicturePathName(s);
					}
				}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
					@Override
					public void call(String s) {
						if (s.equals(""))
							CommonUtils.showToast(BabyInfoActivity.this, "图片过小，请重新选择",
									R.color.lorvinia_black_alert);
						else
							cropImage(s);
					}
				});
			} else if (requestCode == ParamsUtils.crop_result) {
				filePath = data.getExtras().getString("path");
				ImageLoader.getInstance().displayImage("file://" + filePath, mAvatar);
				lastAvatar = filePath;
			}
		}
	}

	private void addDevice(String avatar, String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The cropped path goes through getScalePicturePathName again, and that returned path is
		// the file uploaded.
		File file = new File(CommonUtils.getScalePicturePathName(avatar));
		params.put("nick", name);
		params.put("sid", getIntent().getExtras().getString("sid"));
		params.put("isnew", getIntent().getExtras().getInt("fromWhere") + "");
		// String concatenation sends a missing version extra as the text "null".
		params.put("version", getIntent().getExtras().getString("version") + "");

		// The file is sent under the form field "path"; the progress dialog opened in onStart is
		// dismissed on both success and error.
		helper.uploadFile("path", file, Base.SERVER_URL + Base.DEVICE_ADD, params, new OKHttpHelper.StartListener() {
					@Override
					public void onStart() {
						showDialog("正在添加设备，请稍后");
					}
				}, new OKHttpHelper.RequestListener() {
					@Override
					public void onSuccess(String string) {

						dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(string);
							// A result of 1 means success: registration goes to
							// BabyRelativeNameActivity in setCallName mode, baby center goes to
							// DeviceSIMAlertActivity, and any other fromWhere only finishes.
							if (jsonObject.getInt("result") == 1) {
								if (getIntent().getExtras().getInt("fromWhere") == ParamsUtils.BIND_FROM_REGIST) {
									Intent intent = new Intent(BabyInfoActivity.this, BabyRelativeNameActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("uid", getIntent().getExtras().getString("uid"));
									bundle.putString("sid", getIntent().getExtras().getString("sid"));
									bundle.putString("usefor", "setCallName");
									intent.putExtras(bundle);
									startActivityForResult(intent, ParamsUtils.addRelative);
								} else if (getIntent().getExtras().getInt("fromWhere") == ParamsUtils.BIND_FROM_BABYCENTER) {
									Intent intent = new Intent(BabyInfoActivity.this, DeviceSIMAlertActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("fromWhere", ParamsUtils.BIND_FROM_BABYCENTER);
									intent.putExtras(bundle);
									startActivity(intent);
								}
								finish();
							} else
								CommonUtils.showToast(BabyInfoActivity.this, "添加设备失败，请重试", R.color.lorvinia_black_alert);
						} catch (JSONException e) {
							// A malformed reply or one without "result" lands here and shows the
							// same failure toast as a non-1 result.
							e.printStackTrace();
							CommonUtils.showToast(BabyInfoActivity.this, "添加设备失败，请重试", R.color.lorvinia_black_alert);
						}
					}

					@Override
					public void onError() {
						CommonUtils.showToast(BabyInfoActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
						dismissDialog();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The cropped file is deleted whenever the screen is destroyed, whether or not the upload
		// ran.
		if (!lastAvatar.equals("")) {
			mAvatar.setImageResource(R.drawable.ic_icon_avatar_selector);
			File file = new File(lastAvatar);
			file.delete();
		}
	}

	@Override
	public void onBackPressed() {
		// Same routing as the up arrow, but it also marks the user as logged in before opening
		// IndexActivity.
		if (appRecycle) {
			if (ParamsUtils.BIND_FROM_REGIST == getIntent().getExtras().getInt("fromWhere")) {
				ParamsUtils.isLogin = true;
				Intent intent = new Intent(BabyInfoActivity.this, IndexActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "main");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		finish();
	}

	// Marks that the activity was recreated after the process was recycled
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("appRecycle", true);
	}
}
