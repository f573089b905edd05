/*
 * Shows the voice messages of one intercom conversation, identified by sid, and records new ones
 * while the talk button is held. Older messages are read from DBModel a page at a time and put at
 * the front of models, which the adapter and every handler share. A new recording is saved to the
 * database, appended and handed to VoiceFileManager, whose state messages reach listHandler and
 * update both the row icons and each model's state. Broadcasts append incoming messages. The
 * proximity sensor moves playback between speaker and earpiece and turns the screen off. onCreate
 * must create models before init builds the adapter, and the adapter before loadLocalData.
 */
package cn.lorvinia.watch.activity.interestintercom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.adapter.InterestingIntercomDetailAdapter;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.MediaPlayManager;
import cn.lorvinia.watch.common.MediaRecordManager;
import cn.lorvinia.watch.common.VoiceFileManager;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.MessageDetailModel;
import cn.lorvinia.watch.param.ParamsUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 趣味对讲详情界面
 */
public class InterestingIntercomDetailActivity extends BaseActivity
        implements View.OnTouchListener, SensorEventListener {

	/* 列表 */
	ListView message_detail_listview = null;
	/**
	 * Pull-down refresh loads the next older page of messages from the database.
	 */
	SwipeRefreshLayout message_detail_swiperefresh = null;
	InterestingIntercomDetailAdapter adapter = null;

	/* 声音显示 */
	private ImageView soundVolumeImg = null;
	/**
	 * Full-screen dialog shown while recording; its image shows the volume level and its
	 * background shows the normal, cancel or too-short state.
	 */
	private Dialog soundVolumeDialog = null;
	private LinearLayout soundVolumeLayout = null;

	/* 录音按钮 */
	TextView recordAudioBtn = null;
	TextView record_voice_text = null;

	/* 距离感应与屏幕 */
	PowerManager powerManager = null;// 开启熄灭屏幕
	/**
	 * Created lazily by screenOff and released and cleared by screenOn, so it is non-null only
	 * while the screen is held off.
	 */
	PowerManager.WakeLock wakeLock = null;
	SensorManager sensorManager = null;
	Sensor sensor = null; // 感应器

	/* 音频管理器 */
	VoiceFileManager v_manager = null;
	ArrayList<MessageDetailModel> models = null;
	MediaRecordManager r_manager = null;

	/* 各种全局变量 */
	float y1 = 0;
	/**
	 * y1 is the Y position of ACTION_DOWN and y2 the latest Y; a slide up of more than 50 pixels
	 * (y1 - y2 > 50) marks the recording as cancelled.
	 */
	float y2 = 0;

	/**
	 * Full path of the current .amr file, built on ACTION_DOWN from the cache dir, the account
	 * mobile and timeId.
	 */
	String recordFileName = "";
	String sid = "";
	long recordTime = 0; // 录音开始时间点，录音结束后存放录音时长
	long timeId = 0; // 录音开始时间，用于文件名和消息id

	/**
	 * Set on ACTION_DOWN so that MOVE and UP events with no matching press are ignored.
	 */
	boolean isDownTouch = false;
	/**
	 * Set when a broadcast adds a message and cleared in onPause, so onResume scrolls to the
	 * bottom only if a message arrived after the last pause.
	 */
	boolean hasNewMessage = false;

	/**
	 * 延时恢复录音按钮的触摸监听
	 */
	Handler click_handler = new Handler();
	/**
	 * Re-attaches the touch listener, which onTouch removes after each release so a new press is
	 * ignored for 500 ms.
	 */
	Runnable click_r = new Runnable() {
		@Override
		public void run() {
			if (recordAudioBtn != null) {
				recordAudioBtn.setOnTouchListener(InterestingIntercomDetailActivity.this);
			}
		}
	};

	/**
	 * 计时，每秒一次，最长录音约15秒后自动结束并上传
	 */
	int timeCount = 0;
	Handler time_handler = new Handler();
	/**
	 * The first run comes straight from post on ACTION_DOWN and makes the count 1, and each later
	 * run comes one second after the one before. The count reaches 16 about 15 seconds after the
	 * press, and recording then stops and uploads with no release needed.
	 */
	Runnable time_r = new Runnable() {
		@Override
		public void run() {
			timeCount++;
			if (timeCount == 16) {
				if (soundVolumeDialog.isShowing()) {
					soundVolumeDialog.dismiss();
				}

				recordAudioBtn.setBackgroundResource(R.drawable.tt_pannel_btn_voiceforward_normal);
				record_voice_text.setText("按住 说话");
				MediaRecordManager.getInstance().stopRecording();
				// recordTime held the start time, so this turns it into the length in milliseconds
				// that uploadRecord reads.
				recordTime = System.currentTimeMillis() - recordTime;

				uploadRecord();

			} else {
				time_handler.postDelayed(time_r, 1000);
			}
		}
	};

	/**
	 * 刷新列表
	 */
	Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is the file name of the message, which is also the first part of the tags of
			// that row's status views.
			String tag = (String) msg.obj;
			System.out.println("收到回调：" + msg.what + " " + tag);

			// Codes 0, 1 and 2 update the user's own row and 10, 11 and 12 the other side's. 0 and
			// 10 show the progress bar, 1 and 11 hide both views, and 2 and 12 show the failed
			// icon.
			if (msg.what == 0) {
				ImageView right_message_state_failed = (ImageView)
						message_detail_listview.findViewWithTag(tag + "_image_mine");
				// findViewWithTag finds only rows the list has drawn, so off-screen rows get no
				// view change and show the new state from the model when drawn.
				if (right_message_state_failed != null) {
					right_message_state_failed.setVisibility(View.GONE);
				}

				ProgressBar right_progressBar1 = (ProgressBar)
						message_detail_listview.findViewWithTag(tag + "_pb_mine");
				if (right_progressBar1 != null) {
					right_progressBar1.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 1) {
				ImageView right_message_state_failed = (ImageView)
						message_detail_listview.findViewWithTag(tag + "_image_mine");
				if (right_message_state_failed != null) {
					right_message_state_failed.setVisibility(View.GONE);
				}

				ProgressBar right_progressBar1 = (ProgressBar)
						message_detail_listview.findViewWithTag(tag + "_pb_mine");
				if (right_progressBar1 != null) {
					right_progressBar1.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				ImageView right_message_state_failed = (ImageView)
						message_detail_listview.findViewWithTag(tag + "_image_mine");
				if (right_message_state_failed != null) {
					right_message_state_failed.setVisibility(View.VISIBLE);
				}

				ProgressBar right_progressBar1 = (ProgressBar)
						message_detail_listview.findViewWithTag(tag + "_pb_mine");
				if (right_progressBar1 != null) {
					right_progressBar1.setVisibility(View.GONE);
				}
			} else if (msg.what == 10) {
				ImageView left_message_state_failed = (ImageView)
						message_detail_listview.findViewWithTag(tag + "_image_other");
				if (left_message_state_failed != null) {
					left_message_state_failed.setVisibility(View.GONE);
				}

				ProgressBar left_progressBar1 = (ProgressBar)
						message_detail_listview.findViewWithTag(tag + "_pb_other");
				if (left_progressBar1 != null) {
					left_progressBar1.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 11) {
				ImageView left_message_state_failed = (ImageView)
						message_detail_listview.findViewWithTag(tag + "_image_other");
				if (left_message_state_failed != null) {
					left_message_state_failed.setVisibility(View.GONE);
				}

				ProgressBar left_progressBar1 = (ProgressBar)
						message_detail_listview.findViewWithTag(tag + "_pb_other");
				if (left_progressBar1 != null) {
					left_progressBar1.setVisibility(View.GONE);
				}
			} else if (msg.what == 12) {
				ImageView left_message_state_failed = (ImageView)
						message_detail_listview.findViewWithTag(tag + "_image_other");
				if (left_message_state_failed != null) {
					left_message_state_failed.setVisibility(View.VISIBLE);
				}

				ProgressBar left_progressBar1 = (ProgressBar)
						message_detail_listview.findViewWithTag(tag + "_pb_other");
				if (left_progressBar1 != null) {
					left_progressBar1.setVisibility(View.GONE);
				}
			}

			// The code is also kept as a string in each model with this file name, so rows the
			// list builds later match it.
			for (int i = 0; i < models.size(); i++) {
				if (models.get(i).getMessage_detail_filename().equals(tag)) {
					models.get(i).setMessage_detail_state("" + msg.what);
				}
			}
		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Called on the main thread, as the receiver is registered in onCreate, so models and
			// the adapter can be changed here.
			if (intent.getAction().equals("refresh_message_center_receiver")) {
				hasNewMessage = true;

				// The new message comes as a Serializable extra under the same key as the action,
				// and is appended as the newest row.
				models.add((MessageDetailModel)
						intent.getExtras().getSerializable("refresh_message_center_receiver"));
				adapter.notifyDataSetChanged();
				message_detail_listview.setSelection(models.size() - 1);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ParamsUtils.mNotificationManager != null) {
							// Waits 1.5 seconds, then cancels notification 4 from the shared
							// manager, the same one onResume cancels.
							ParamsUtils.mNotificationManager.cancel(4);
						}
					}
				}, 1500);

			} else if (intent.getAction().equals("refresh_message_center_name_receiver")) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public int initContentView() {
		return R.layout.activity_interestingintercomdetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSwipeBackLayout().setEnableGesture(true);

		toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar_layout.setTitleTextColor(Color.WHITE);
		toolbar_layout.setTitle("趣味对讲");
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

		// Runs initMIError only while the permission flag is unset, then sets the flag, so it runs
		// once until the flag is reset.
		if (!ParamsUtils.isGetRecordPermisstion(this)) {
			MediaRecordManager.getInstance().initMIError();
			ParamsUtils.setRecordPermisstion(this);
		}

		// After a restart sid comes from the saved state, else from the launching intent's extras,
		// which must then hold it.
		if (savedInstanceState != null) {
			sid = savedInstanceState.getString("sid");
		} else {
			sid = getIntent().getExtras().getString("sid");
		}
		models = new ArrayList<MessageDetailModel>();

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Stays registered until onDestroy, so proximity events keep coming while the activity is
		// paused.
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

		v_manager = VoiceFileManager.getInstance();
		v_manager.setRefreshHandler(listHandler);

		r_manager = MediaRecordManager.getInstance();
		// Maps volume to one of seven images in steps of 15: for example 50 falls in [45, 60) and
		// shows image 04, and 90 or more shows 07.
		r_manager.setRecordCallBack(new MediaRecordManager.RecordCallBack() {
			@Override
			public void getVolumn(float volume) {
				if (soundVolumeImg != null) {
					if (volume < 15) {
						soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_01);
					} else if (volume >= 15 && volume < 30) {
						soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_02);
					} else if (volume >= 30 && volume < 45) {
						soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_03);
					} else if (volume >= 45 && volume < 60) {
						soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_04);
					} else if (volume >= 60 && volume < 75) {
						soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_05);
					} else if (volume >= 75 && volume < 90) {
						soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_06);
					} else if (volume >= 90) {
						soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_07);
					}
				}
			}
		});

		// When the player posts a message, its obj string is passed to the adapter to stop that
		// row's playback animation.
		MediaPlayManager.getInstance(InterestingIntercomDetailActivity.this).setCallbackHandler(
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						if ((adapter != null)) {
							adapter.stopVoicePlayAnim(msg.obj.toString());
						}
					}
				});

		// The dialog must exist before init attaches the touch listener, since ACTION_DOWN shows
		// it.
		initSoundVolumeDlg();
		init();

		loadLocalData(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_message_center_receiver");
		filter.addAction("refresh_message_center_name_receiver");
		registerReceiver(receiver, filter);
	}

	/**
	 * Binds the list, the refresh control and the record button, and gives the adapter the shared
	 * models list.
	 */
	private void init() {
		message_detail_swiperefresh =
				(SwipeRefreshLayout) this.findViewById(R.id.message_detail_swiperefresh);
		message_detail_swiperefresh.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		message_detail_listview = (ListView) this.findViewById(R.id.message_detail_listview);

		message_detail_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadLocalData(false);
			}
		});

		adapter = new InterestingIntercomDetailAdapter(this, models, sid);
		// When a deletion leaves the list empty, loadLocalData(true) reloads with -1 as the time
		// to show the newest records again.
		adapter.setOnDeleteListener(new InterestingIntercomDetailAdapter.OnDeleteListener() {
			@Override
			public void delete() {
				// 数据全部删除了，重新显示最新语音记录
				if (models.size() == 0) {
					loadLocalData(true);
				}
			}
		});
		message_detail_listview.setAdapter(adapter);

		record_voice_text = (TextView) findViewById(R.id.record_voice_text);
		recordAudioBtn = (TextView) findViewById(R.id.record_voice_btn);
		recordAudioBtn.setBackgroundResource(R.drawable.tt_pannel_btn_voiceforward_normal);
		recordAudioBtn.setOnTouchListener(this);
	}

	/**
	 * Passes the mtime of the oldest loaded message, or -1 for an empty list, and puts the
	 * returned older page before the current rows. A first load scrolls to the newest row. A
	 * refresh selects the last new row: with 20 rows and 10 loaded, size 30 gives 30 - 20 - 1 = 9,
	 * just above the row that was on top. When nothing is added the position stays. The refresh
	 * spinner stops 200 ms later.
	 */
	private void loadLocalData(boolean isFirstLoad) {
		int lastNum = models.size();

		models.addAll(0, DBModel.getInstance(this).
				getOneMessageDetailModelsGroup(this, sid,
						models.size() == 0 ? -1 : models.get(0).getMessage_detail_mtime()));
		adapter.notifyDataSetChanged();

		if (isFirstLoad) {
			message_detail_listview.setSelection(models.size() - 1);
		} else {
			if (models.size() != lastNum) {
				message_detail_listview.setSelection((models.size() - lastNum - 1));
			}
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				message_detail_swiperefresh.setRefreshing(false);
			}
		}, 200);
	}

	/**
	 * Sets every row with this file name back to state "0", the same code listHandler uses for a
	 * running upload, and redraws the list.
	 */
	public void reupload(String fileName) {
		for (int i = 0; i < models.size(); i++) {
			if (models.get(i).getMessage_detail_filename().equals(fileName)) {
				models.get(i).setMessage_detail_state("0");
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void initSoundVolumeDlg() {
		soundVolumeDialog = new Dialog(this, R.style.SoundVolumeStyle);
		soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		soundVolumeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		soundVolumeDialog.setContentView(R.layout.tt_sound_volume_dialog);
		soundVolumeDialog.setCanceledOnTouchOutside(false);
		soundVolumeImg = (ImageView) soundVolumeDialog.findViewById(R.id.sound_volume_img);
		soundVolumeLayout = (LinearLayout) soundVolumeDialog.findViewById(R.id.sound_volume_bk);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false at the end leaves the event to the view's own handling after this code
		// runs.
		if (ParamsUtils.getAccount(this).getMobile().equals("")) {
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isDownTouch = true;
				y1 = event.getY();
				y2 = y1;
				recordAudioBtn.setBackgroundResource(R.drawable.tt_pannel_btn_voiceforward_pressed);
				record_voice_text.setText("松开 结束");

				soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_01);
				soundVolumeImg.setVisibility(View.VISIBLE);
				soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
				soundVolumeDialog.show();

				// The start time names the file and later becomes the message id and mtime in
				// uploadRecord.
				timeId = System.currentTimeMillis();
				recordFileName = ParamsUtils.voiceCacheDir + File.separator
						+ ParamsUtils.getAccount(this).getMobile() + timeId
						+ ".amr";

				MediaRecordManager.getInstance().startRecording(recordFileName);
				recordTime = System.currentTimeMillis();

				timeCount = 0;
				// Posted, not delayed, so the first tick runs at once; see time_r.
				time_handler.post(time_r);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isDownTouch) {
					y2 = event.getY();
					if (y1 - y2 > 50) {
						soundVolumeImg.setVisibility(View.GONE);
						soundVolumeLayout
								.setBackgroundResource(R.drawable.tt_sound_volume_cancel_bk);
					} else {
						soundVolumeImg.setVisibility(View.VISIBLE);
						soundVolumeLayout
								.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDownTouch) {
					// The 15-second limit has already stopped and uploaded this recording, so only
					// the 500 ms re-enable is scheduled.
					if (timeCount == 16) {
						click_handler.postDelayed(click_r, 500);
						break;
					}

					time_handler.removeCallbacks(time_r);
					MediaRecordManager.getInstance().stopRecording();

					if (soundVolumeDialog.isShowing()) {
						soundVolumeDialog.dismiss();
					}

					recordAudioBtn.setBackgroundResource(R.drawable.tt_pannel_btn_voiceforward_normal);
					record_voice_text.setText("按住 说话");
					boolean isRecordSuccess = false;

					// A slide up of more than 50 pixels skips this block, so the recording is
					// dropped without upload.
					if (y1 - y2 <= 50) {
						System.out.println(System.currentTimeMillis() - recordTime);
						// A hold of 1.5 s or less counts as too short: the short-tip background
						// shows, and a Timer closes the dialog after 700 ms and cancels its task.
						if (System.currentTimeMillis() - recordTime <= 1500) {
							recordTime = 0;
							soundVolumeImg.setVisibility(View.GONE);
							soundVolumeLayout
									.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
							soundVolumeDialog.show();
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									if (soundVolumeDialog.isShowing()) {
										soundVolumeDialog.dismiss();
									}
									cancel();
								}
							}, 700);
						} else {
							isRecordSuccess = true;
							recordTime = System.currentTimeMillis() - recordTime;
						}
					}

					// Touches are ignored until click_r runs 500 ms later, so a new press cannot
					// start right after a release.
					recordAudioBtn.setOnTouchListener(null);
					if (isRecordSuccess) {
						uploadRecord();
					}
					click_handler.postDelayed(click_r, 500);

					isDownTouch = false;
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Builds the model for the file just recorded, keeps it in the database, appends it and starts
	 * the upload. The duration is rounded half up to whole seconds: 2499 ms gives 2.499 and so 2,
	 * and 2500 ms gives 3. The id is the account mobile plus timeId, the same stem as the file
	 * name. State "0" matches the uploading code listHandler handles, so the row opens with its
	 * progress bar.
	 */
	private void uploadRecord() {
		MessageDetailModel model = new MessageDetailModel();
		model.setMessage_detail_duration("" + new BigDecimal("" + recordTime / 1000.0).
				setScale(0, BigDecimal.ROUND_HALF_UP));
		model.setMessage_detail_filename(recordFileName);
		model.setMessage_detail_sendid(ParamsUtils.getAccount(this).getMobile());
		model.setMessage_detail_sid(sid);
		model.setMessage_detail_message("");
		model.setMessage_detail_state(0 + "");
		model.setMessage_detail_mtime(timeId);
		model.setMessage_detail_read(0);
		model.setMessage_detail_id(ParamsUtils.getAccount(this).getMobile() + timeId);

		DBModel.getInstance(InterestingIntercomDetailActivity.this).
		addMessageGroup(InterestingIntercomDetailActivity.this, model, sid,
				ParamsUtils.getAccount(InterestingIntercomDetailActivity.this).getMobile());

		models.add(model);
		adapter.notifyDataSetChanged();
		message_detail_listview.setSelection(models.size() - 1);
		v_manager.uploadFile(this, model);
	}

	/**
	 * Detaches the handler and callback from the shared managers so they stop calling into this
	 * activity, stops playback and releases any screen-off wake lock.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(receiver);
		sensorManager.unregisterListener(this);

		v_manager.setRefreshHandler(null);
		r_manager.setRecordCallBack(null);
		MediaPlayManager.getInstance(InterestingIntercomDetailActivity.this).stopPlay();
		screenOn();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate when the activity is rebuilt.
		outState.putString("sid", sid);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws rows for messages or name changes that arrived while paused.
		adapter.notifyDataSetChanged();
		if (hasNewMessage) {
			message_detail_listview.setSelection(models.size() - 1);
		}

		if (ParamsUtils.mNotificationManager != null) {
			ParamsUtils.mNotificationManager.cancel(4);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_messagebox, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_messagebox_delete) {
			// On confirm, an empty list only shows a toast. Otherwise playback stops first, and
			// 500 ms later deleteAllMessages runs on the database and the list is cleared.
			new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("确定删除全部聊天记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (models.size() == 0) {
								CommonUtils.showToast(InterestingIntercomDetailActivity.this,
										"当前无语音数据", R.color.lorvinia_black_alert);
							} else {
								MediaPlayManager.getInstance(InterestingIntercomDetailActivity.this).stopPlay();

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										DBModel.getInstance(InterestingIntercomDetailActivity.this).
										deleteAllMessages(InterestingIntercomDetailActivity.this);
										models.clear();
										adapter.notifyDataSetChanged();
									}
								}, 500);
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * With a wired headset on, routing and screen are left alone. A reading equal to the sensor's
	 * maximum range means nothing is near. During playback a near reading moves sound to the
	 * earpiece and turns the screen off, and a far reading goes back to the speaker with the
	 * screen on. When nothing plays, the speaker is always used.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 如果有线耳机启动，不能改变路由
		if (!MediaPlayManager.getInstance(this).isWiredHeadsetOn()) {
			float value = event.values[0];
			// 正在对讲播放使用听筒
			if (MediaPlayManager.getInstance(this).isPlaying()) {
				if (value == sensor.getMaximumRange()) {
					// 正常，扬声器
					MediaPlayManager.getInstance(this).changeToSpeak();
					screenOn();
				} else {
					// 靠近，听筒
					MediaPlayManager.getInstance(this).changeToEarphone();
					screenOff();
				}
			} else {
				// 其他使用扬声器
				MediaPlayManager.getInstance(this).changeToSpeak();
				screenOn();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The wake lock is created once with the class name as its tag and acquired on every near
	 * reading, so it may be acquired several times.
	 */
	private void screenOff() {
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
					getClass().getName());
		}
		wakeLock.acquire();
	}

	private void screenOn() {
		if (wakeLock != null) {
			// Turning off reference counting lets one release free all acquires made by screenOff,
			// and clearing the field makes the next screenOff create a new lock.
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hasNewMessage = false;
	}
}
