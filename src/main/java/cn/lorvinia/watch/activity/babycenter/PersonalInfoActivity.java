/*
 * Shows a two-tab profile screen in which a ViewPager holds a personal-info fragment and a watch
 * fragment, with two text tabs and an indicator bar that slides with the page. onCreate first
 * restores or creates both fragments and fills the list the pager adapter reads from. Only then
 * does it call init, which wires up the pager, the indicator and the tabs. Results from the
 * picture, edit and crop screens arrive in onActivityResult and are passed to the personal-info
 * fragment. Both fragments and the cached screen width are saved in onSaveInstanceState and read
 * back when the activity is recreated.
 */
package cn.lorvinia.watch.activity.babycenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.fragment.babycenter.PersonalInfoMyFragment;
import cn.lorvinia.watch.fragment.babycenter.PersonalInfoWatchFragment;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;

import net.renvifen.waawor.android.widget.PictureChooserDialog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonalInfoActivity extends BaseActivity {
	TextView personalinfo_my = null;
	TextView personalinfo_watch = null;
	View personalinfo_indicator = null;
	ViewPager personalinfo_viewpager = null;

	PersonalInfoMyFragment myfragment = null;
	PersonalInfoWatchFragment watchfragment = null;
	/**
	 * Pages in pager order: index 0 is the personal-info fragment and index 1 the watch fragment.
	 * The adapter, the tab clicks and onPageSelected all rely on this order.
	 */
	ArrayList<Fragment> fragments = null;
	/**
	 * Width in pixels used to size and place the indicator. Zero means it is not known yet, so
	 * onCreate measures it.
	 */
	int screenWidth = 0;

	@Override
	public int initContentView() {
		return R.layout.activity_personalinfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEnableGesture(true);

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitle("个人资料");
		toolbar_layout.setTitleTextColor(0xFFFFFFFF);
		toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
		toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
		setSupportActionBar(toolbar_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back navigation always reports RESULT_OK and returns the intent this activity
				// was started with.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		fragments = new ArrayList<>();

		// On recreation the instances kept by the FragmentManager are reused instead of building
		// new ones. A fragment saved without being added has no key, so getFragment yields null
		// and a new one is made below.
		if (savedInstanceState != null) {
			screenWidth = savedInstanceState.getInt("screenWidth");
			myfragment = (PersonalInfoMyFragment) getFragmentManager()
					.getFragment(savedInstanceState, "myfragment");
			watchfragment = (PersonalInfoWatchFragment) getFragmentManager()
					.getFragment(savedInstanceState, "watchfragment");
		}

		// deviceId and isCurrentDevice come from the launching intent; isCurrentDevice defaults to
		// false when it is absent.
		if (myfragment == null) {
			myfragment = PersonalInfoMyFragment.getInstance(
					getIntent().getStringExtra("deviceId"),
					getIntent().getBooleanExtra("isCurrentDevice", false));
		}

		if (watchfragment == null) {
			watchfragment = new PersonalInfoWatchFragment();
		}

		fragments.add(myfragment);
		fragments.add(watchfragment);

		// Measured only when no saved width was restored.
		if (screenWidth == 0) {
			screenWidth = CommonUtils.getScreenWidth(this);
		}
		// init reads screenWidth and fragments, so it must run after both are set.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		personalinfo_indicator = findViewById(R.id.personalinfo_indicator);
		// The indicator is half the screen wide, one half per tab, and 4 px tall; on a 1080 px
		// screen it is 540 px wide.
		personalinfo_indicator.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 2, 4));

		personalinfo_viewpager = (ViewPager) findViewById(R.id.personalinfo_viewpager);
		personalinfo_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Snaps the indicator to the chosen half and gives the selected tab the
						// dark colour and the other the grey one.
						if (position == 0) {
							personalinfo_indicator.setX(0);

							personalinfo_my.setTextColor(Color
									.parseColor("#333333"));
							personalinfo_watch.setTextColor(Color
									.parseColor("#999999"));
						} else {
							personalinfo_indicator.setX(screenWidth / 2);

							personalinfo_my.setTextColor(Color
									.parseColor("#999999"));
							personalinfo_watch.setTextColor(Color
									.parseColor("#333333"));
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// While dragging between the two pages, positionOffset goes from 0 to 1,
						// so the indicator moves from 0 to half the width. For example, width 1080
						// and offset 0.5 put it at x=270. A zero offset is skipped, which leaves
						// the resting position to onPageSelected.
						if (positionOffset != 0) {
							personalinfo_indicator.setX((screenWidth / 2)
									* positionOffset);
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		myPersonalInfoAdapter adapter = new myPersonalInfoAdapter(
				getFragmentManager());
		personalinfo_viewpager.setAdapter(adapter);

		// The tab labels are looked up after the pager listener is set, because the listener only
		// uses them when a page event occurs.
		personalinfo_my = (TextView) findViewById(R.id.personalinfo_my);
		personalinfo_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				personalinfo_viewpager.setCurrentItem(0);
			}
		});

		personalinfo_watch = (TextView) findViewById(R.id.personalinfo_watch);
		personalinfo_watch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				personalinfo_viewpager.setCurrentItem(1);
			}
		});
	}

	/**
	 * 处理修改中/设置中的传值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and each request code sends its returned extra to
		// the matching method of the personal-info fragment.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				// The type extra selects camera or gallery; if it is missing it reads as -3, and
				// any value other than the two types does nothing.
				int type = data.getIntExtra("type", -3);
				if (type == PictureChooserDialog.TYPE_CAMERA) {
					myfragment.takePicture();
				} else if (type == PictureChooserDialog.TYPE_GALLERY) {
					myfragment.chooseImage();
				}
			} else if (requestCode == ParamsUtils.UPDATE_NICK_NAME_REQUEST_CODE) {
				String nickName = data.getStringExtra("nickName");
				myfragment.updateNickName(nickName);
			} else if(requestCode == ParamsUtils.UPDATE_GENDER_REQUEST_CODE) {
				String gender = data.getStringExtra("gender");
				myfragment.updateGender(gender);
			} else if(requestCode == ParamsUtils.UPDATE_HEIGHT_REQUEST_CODE) {
				String height = data.getStringExtra("height");
				myfragment.updateHeight(height);
			} else if(requestCode == ParamsUtils.UPDATE_WEIGHT_REQUEST_CODE) {
				String weight = data.getStringExtra("weight");
				myfragment.updateWeight(weight);
			}else if (requestCode == ParamsUtils.takecamera_result) {
				// The camera result goes to cropping only when it carries a path extra.
				if (data != null && data.getExtras() != null
						&& data.getExtras().getString("path") != null)
					myfragment.cropImage(data.getExtras().getString("path"));
			} else if (requestCode == ParamsUtils.choicePic_result) {//系统图片选择
				Uri uri = data.getData();
				String path = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) path = CommonUtils.getPath(uri, this);
				else{
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor actualimagecursor = managedQuery(uri, proj, null,null, null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					path = actualimagecursor.getString(actual_image_column_index);
					path = path.replaceAll("file:///", "/");
				}
				// Scaling runs on a new thread and the result is handled on the main thread. An
				// empty path from the scaler is shown as a too-small-picture toast, and any other
				// path goes on to cropping.
				Observable.just(path).map(new Func1<String, String>() {
					@Override
					public String call(String path) {
						return CommonUtils.getScalePicturePathName(path);
					}
				})
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<String>() {
							@Override
							public void call(String path) {
								if (path.equals(""))
									CommonUtils.showToast(PersonalInfoActivity.this, "图片过小，请重新选择", R.color.lorvinia_black_alert);
								else
									myfragment.cropImage(path);
							}
						});
			}else if(requestCode == ParamsUtils.crop_result){
				// The cropped image's path extra becomes the new avatar.
				myfragment.updateAvatar(data.getExtras().getString("path"));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only fragments that are currently added can be stored with putFragment; onCreate
		// restores them under the same keys.
		if (myfragment != null && myfragment.isAdded()) {
			getFragmentManager().putFragment(outState, "myfragment", myfragment);
		}
		if (watchfragment != null && watchfragment.isAdded()) {
			getFragmentManager().putFragment(outState, "watchfragment",
					watchfragment);
		}
		outState.putInt("screenWidth", screenWidth);
	}

	/**
	 * PagerAdapter
	 */
	private class myPersonalInfoAdapter extends FragmentPagerAdapter {
		public myPersonalInfoAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages are served straight from the fragments list that onCreate filled.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
	}
}
