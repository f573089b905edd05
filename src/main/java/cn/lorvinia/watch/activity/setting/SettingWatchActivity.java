/*
 * Lets a user view and change a watch's settings on one screen. It fetches the current values from
 * the server, shows them in three on/off switches, a volume seek bar and a class-time summary, and
 * posts each change back. onCreate sets up the toolbar and calls initUI, which wires every
 * listener and then starts the load in getUsersettingCurrent. The int fields and the class map
 * hold the last value known to the server; each switch listener checks and updates them, then
 * calls sendSetting, whose failure paths flip the field and the switch back. Class mode goes
 * through forbiddenTask and a child activity, and while it is open the silence and location
 * switches are locked.
 */
package cn.lorvinia.watch.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import net.renvifen.waawor.android.widget.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for the inherited helper, the toolbar_layout field, the swipe-back layout
 * and the showDialog/dismissDialog pair used around most requests.
 */
public class SettingWatchActivity extends BaseActivity {

    /**
     * Shown while class mode is off and hidden with GONE while it is on, both after the load and
     * after forbiddenTask.
     */
    LinearLayout not_class_layout = null;

    SeekBar setting_voice_seekbar = null;
    RelativeLayout setting_voice_nouse = null;

    //静音模式
    SwitchButton message_start_switch = null;
    /**
     * Holds 3 while the silence switch is on and 4 while it is off. It is set from the server on
     * load, set again before each post, and reversed if that post fails.
     */
    int mCurrentSilenceType;

    //开启关闭省电模式
    SwitchButton location_type_switch = null;
    /**
     * 2 means the location switch is ON and 1 means OFF. On load, any server value other than 1
     * turns the switch on.
     */
    int mCurrentLocationType;

    //脱落报警开关
    SwitchButton unlock_type_switch = null;
    /**
     * 1 means ON and 0 means OFF. On load only 1 turns the switch on, so any other number shows
     * OFF.
     */
    int mCurrentUnlockalarm;

    //上课模式
    RelativeLayout class_type_layout = null;

    /**
     * Shows the summary built from the class map. For example, amstart 08:00 and amend 12:00 give
     * "上午 08:00-12:00", followed by the afternoon range and the weekday characters.
     */
    TextView class_type_content = null;
    SwitchButton class_type_switch = null;

    //音量
    int volume = 2;

    //存储当前的课程信息
    HashMap<String , String> mCurrentClassType = null;

    /**
     * Returns the layout used for this screen; every view id looked up in initUI has to exist in
     * it.
     */
    @Override
    public int initContentView() {
        return R.layout.activity_setting_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSwipeBackLayout().setEnableGesture(true);


        // Assigns the inherited toolbar field before the styling calls below, which would hit null
        // without it.
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);

        toolbar_layout.setTitle("手表设置");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);

        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The navigation icon only closes the screen; no pending request is awaited.
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after super.onCreate, because initUI looks up views and ends by starting the server
        // load.
        initUI();
    }

    private void initUI(){

        not_class_layout = (LinearLayout)findViewById(R.id.not_class_layout);


        // ON posts pos=2 and OFF posts pos=1. If the field already holds that value, the listener
        // returns without a request. Because the load and rollback paths set the field before
        // setStatus, a status change from them sends nothing even if it reaches this listener.
        location_type_switch = (SwitchButton)findViewById(R.id.location_type_switch);
        location_type_switch.setOnStatusChangeListener(new SwitchButton.OnStatusChangeListener() {
            @Override
            public void onChange(SwitchButton.STATUS status) {
                if (status == SwitchButton.STATUS.ON) {
                    if (mCurrentLocationType == 2) {
                        return;
                    }
                    mCurrentLocationType = 2;
                } else {
                    if (mCurrentLocationType == 1) {
                        return;
                    }
                    mCurrentLocationType = 1;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sid", ParamsUtils.getDevice(SettingWatchActivity.this).getSid());
                params.put("pos", Integer.toString(mCurrentLocationType));
                sendSetting(params, "pos");
            }
        });



        // ON posts silence=3 and disables the seek bar; OFF posts silence=4 and enables it again.
        // The volume can therefore only be dragged while silence is off. The same early return
        // skips the post when the field already matches.
        message_start_switch = (SwitchButton)findViewById(R.id.message_start_switch);
        message_start_switch.setOnStatusChangeListener(new SwitchButton.OnStatusChangeListener() {
            @Override
            public void onChange(SwitchButton.STATUS status) {
                if (status == SwitchButton.STATUS.ON) {
                    if (mCurrentSilenceType == 3) {
                        return;
                    }
                    mCurrentSilenceType = 3;
                    setting_voice_seekbar.setEnabled(false);
                } else {
                    if (mCurrentSilenceType == 4) {
                        return;
                    }
                    mCurrentSilenceType = 4;
                    setting_voice_seekbar.setEnabled(true);

                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sid", ParamsUtils.getDevice(SettingWatchActivity.this).getSid());
                params.put("silence", Integer.toString(mCurrentSilenceType));
                sendSetting(params, "silence");
            }
        });



        // ON posts unlockalarm=1 and OFF posts unlockalarm=0, with the same early return when the
        // field already matches. Class mode never locks this switch.
        unlock_type_switch = (SwitchButton)findViewById(R.id.unlock_type_switch);
        unlock_type_switch.setOnStatusChangeListener(new SwitchButton.OnStatusChangeListener() {
            @Override
            public void onChange(SwitchButton.STATUS status) {
                if (status == SwitchButton.STATUS.ON) {
                    if (mCurrentUnlockalarm == 1) {
                        return;
                    }
                    mCurrentUnlockalarm = 1;
                } else {
                    if (mCurrentUnlockalarm == 0) {
                        return;
                    }
                    mCurrentUnlockalarm = 0;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sid", ParamsUtils.getDevice(SettingWatchActivity.this).getSid());
                params.put("unlockalarm", Integer.toString(mCurrentUnlockalarm));
                sendSetting(params, "unlockalarm");
            }
        });

        // Tapping the row opens SettingWatchClassActivity with the five class-time strings. Before
        // a load has filled the map it is null, and the tap does nothing.
        class_type_layout = (RelativeLayout)findViewById(R.id.class_type_layout);
        class_type_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mCurrentClassType != null){
                    Intent intent = new Intent(SettingWatchActivity.this , SettingWatchClassActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("amend", mCurrentClassType.get("amend"));
                    bundle.putString("amstart", mCurrentClassType.get("amstart"));
                    bundle.putString("pmend", mCurrentClassType.get("pmend"));
                    bundle.putString("pmstart", mCurrentClassType.get("pmstart"));
                    bundle.putString("week", mCurrentClassType.get("week"));

                    intent.putExtras(bundle);
                    // The edited values come back through onActivityResult under this same request
                    // code.
                    startActivityForResult(intent, ParamsUtils.choice_class_time);
                }
            }
        });

        class_type_content = (TextView)findViewById(R.id.class_type_content);

        // Unlike the other switches, this one does not change a field itself. It compares the
        // requested status with the map's "open" string and, only when they differ, leaves the
        // post and the UI update to forbiddenTask. With no class data loaded, the toggle is
        // ignored and the switch stays where the user put it.
        class_type_switch = (SwitchButton)findViewById(R.id.class_type_switch);
        class_type_switch.setOnStatusChangeListener(new SwitchButton.OnStatusChangeListener() {
            @Override
            public void onChange(final SwitchButton.STATUS status) {
                if (mCurrentClassType != null) {
                    if (status == SwitchButton.STATUS.ON) {
                        // Requires the map to carry an "open" entry, since equals is called on its
                        // value.
                        if (mCurrentClassType.get("open").equals("1")) {

                        } else {
                            forbiddenTask(1);
                        }
                    } else {
                        if (mCurrentClassType.get("open").equals("0")) {

                        } else {
                            forbiddenTask(0);
                        }
                    }
                }
            }
        });


        setting_voice_seekbar = (SeekBar)findViewById(R.id.setting_voice_seekbar);
        setting_voice_nouse = (RelativeLayout)findViewById(R.id.setting_voice_nouse);
        // Taps on this overlay row are only logged and change no setting.
        setting_voice_nouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("setting_voice_nouse");
            }
        });

        // The device version string is parsed as a double. A value of 1 shows the overlay and
        // disables the seek bar, 1.5 or 2 hides the overlay, and any other value leaves both as
        // the layout set them. A version that is not a number makes parseDouble throw
        // NumberFormatException.
        if(Double.parseDouble(ParamsUtils.getDevice(SettingWatchActivity.this).getVersion()) == 1){
            setting_voice_nouse.setVisibility(View.VISIBLE);
            setting_voice_seekbar.setEnabled(false);
        }else if(Double.parseDouble(ParamsUtils.getDevice(SettingWatchActivity.this).getVersion()) == 1.5 || Double.parseDouble(ParamsUtils.getDevice(SettingWatchActivity.this).getVersion()) == 2){
            setting_voice_nouse.setVisibility(View.GONE);
        }

        // Only the end of a drag posts, so each gesture sends one request rather than one per
        // progress step.
        setting_voice_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                usersettingVolume();
            }
        });

        // The load starts last, after every listener is in place.
        getUsersettingCurrent();
    }

    /**
     * Posts the device sid and, on success, applies volume, silence, location, unlock alarm and
     * class data in that order. A network error only shows a toast, so the switches keep their
     * default look and the int fields stay at Java's default 0.
     */
    private void getUsersettingCurrent(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(SettingWatchActivity.this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.usersetting_current, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在加载配置信息");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {

                // The dialog is closed first, so it is gone even if a later parsing step throws.
                dismissDialog();

                /**
                 * ********  音量大小
                 */
                volume = JsonParse.getVolumeType(response);
                // The bar is offset by 2 from the server volume: volume 2 maps to progress 0 and
                // volume 5 to progress 3. usersettingVolume adds the 2 back.
                setting_voice_seekbar.setProgress(volume - 2);

                /**
                 *******  静音模式
                 */
                mCurrentSilenceType = JsonParse.getSlienceType(response);
                // Silence is applied after volume, so its enabled state for the seek bar is the
                // one that stays. A value of 3 turns silence on and locks the bar; any other value
                // turns it off and unlocks the bar.
                if (mCurrentSilenceType == 3) {
                    message_start_switch.setStatus(SwitchButton.STATUS.ON);
                    setting_voice_seekbar.setEnabled(false);
                } else {
                    message_start_switch.setStatus(SwitchButton.STATUS.OFF);
                    setting_voice_seekbar.setEnabled(true);
                }

                /**
                 * 开启关闭省电模式
                 */
                mCurrentLocationType = JsonParse.getLocationType(response);
                if (mCurrentLocationType == 1) {
                    location_type_switch.setStatus(SwitchButton.STATUS.OFF);
                } else {
                    location_type_switch.setStatus(SwitchButton.STATUS.ON);
                }

                /**
                 * 开启关闭脱落模式
                 */
                mCurrentUnlockalarm = JsonParse.getUnlockalarm(response);
                if (mCurrentUnlockalarm == 1) {
                    unlock_type_switch.setStatus(SwitchButton.STATUS.ON);
                } else {
                    unlock_type_switch.setStatus(SwitchButton.STATUS.OFF);
                }

                /**
                 * 开启关闭上课模式
                 */
                mCurrentClassType = JsonParse.getClassTask(response);
                // If the server sends no class data, the screen turns the class switch off and
                // closes itself.
                if (mCurrentClassType == null) {
                    class_type_switch.setStatus(SwitchButton.STATUS.OFF);
                    finish();
                } else {
                    // Builds the same text as onActivityResult: the morning range, the afternoon
                    // range, a newline, then one character for each listed weekday.
                    String classTimeText = "上午 " + mCurrentClassType.get("amstart") + "-" + mCurrentClassType.get("amend")
                            + " 下午 " + mCurrentClassType.get("pmstart") + "-" + mCurrentClassType.get("pmend") + "\n星期";

                    // An empty week string leaves the text ending at the 星期 heading. Otherwise a
                    // value such as "1,3,5" appends "一 三 五 ". Numbers outside 1 to 7 add nothing,
                    // and an entry that is not a number makes Integer.parseInt throw.
                    if (!mCurrentClassType.get("week").equals("")) {
                        String[] weekDays = mCurrentClassType.get("week").split(",");
                        int[] week = new int[weekDays.length];
                        for (int i = 0; i < weekDays.length; i++) {
                            week[i] = Integer.parseInt(weekDays[i]);
                            if (week[i] == 1) {
                                classTimeText = classTimeText + "一 ";
                            } else if (week[i] == 2) {
                                classTimeText = classTimeText + "二 ";
                            } else if (week[i] == 3) {
                                classTimeText = classTimeText + "三 ";
                            } else if (week[i] == 4) {
                                classTimeText = classTimeText + "四 ";
                            } else if (week[i] == 5) {
                                classTimeText = classTimeText + "五 ";
                            } else if (week[i] == 6) {
                                classTimeText = classTimeText + "六 ";
                            } else if (week[i] == 7) {
                                classTimeText = classTimeText + "日 ";
                            }
                        }
                    }
                    class_type_content.setText(classTimeText);

                    // An "open" value of "1" means class mode is on: the summary layout is hidden
                    // and the silence and location switches are made both unclickable and
                    // disabled. Any other value reverses this.
                    if (mCurrentClassType.get("open").equals("1")) {
                        class_type_switch.setStatus(SwitchButton.STATUS.ON);
                        not_class_layout.setVisibility(View.GONE);

                        message_start_switch.setClickable(false);
                        message_start_switch.setEnabled(false);
                        location_type_switch.setClickable(false);
                        location_type_switch.setEnabled(false);
                    } else {
                        class_type_switch.setStatus(SwitchButton.STATUS.OFF);
                        not_class_layout.setVisibility(View.VISIBLE);

                        message_start_switch.setClickable(true);
                        message_start_switch.setEnabled(true);
                        location_type_switch.setClickable(true);
                        location_type_switch.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(SettingWatchActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * Posts one setting change. The type names which field changed; it selects the dialog text and
     * decides which field and switch to reverse on failure. The caller must update that field
     * before calling, because both the dialog and the rollback read its new value.
     */
    private void sendSetting(HashMap<String , String> params, final String type){

        helper.commonPostRequest(Base.SERVER_URL + Base.SETTING_ADD_URL, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // The dialog text follows the value the listener already stored. For example,
                // silence 3 picks the 开启 text and 4 picks the 关闭 text.
                if (type.equals("silence")) {
                    if (mCurrentSilenceType == 3) {
                        showDialog("开启静音模式");
                    } else {
                        showDialog("关闭静音模式");
                    }
                } else if (type.equals("pos")) {
                    if (mCurrentLocationType == 1) {
                        showDialog("关闭省电模式");
                    } else {
                        showDialog("开启省电模式");
                    }
                } else if (type.equals("unlockalarm")) {
                    if (mCurrentUnlockalarm == 0) {
                        showDialog("关闭脱落报警");
                    } else {
                        showDialog("开启脱落报警");
                    }
                }
            }
        }, new OKHttpHelper.RequestListener() {

            @Override
            public void onSuccess(String response) {

                dismissDialog();

                try {
                    JSONObject object = new JSONObject(response);
                    // A result of 1 only shows a confirmation toast, and a result of 0 reverts the
                    // change. Any other result, or a JSON parse failure, keeps the new value and
                    // shows no message.
                    if (object.getInt("result") == 1) {
                        CommonUtils.showToast(SettingWatchActivity.this, "设置成功", R.color.lorvinia_black_alert);
                    } else if (object.getInt("result") == 0) {
                        CommonUtils.showToast(SettingWatchActivity.this, "设置失败，请重试", R.color.lorvinia_black_alert);
                        // Reverting flips the field to its other value and sets the switch to
                        // match. For example, a failed silence=3 post sets the field to 4 and the
                        // switch to OFF. Since the field then matches, the listener's early return
                        // stops this from posting again.
                        if (type.equals("silence")) {
                            if (mCurrentSilenceType == 3) {
                                mCurrentSilenceType = 4;
                                message_start_switch.setStatus(SwitchButton.STATUS.OFF);
                            } else {
                                mCurrentSilenceType = 3;
                                message_start_switch.setStatus(SwitchButton.STATUS.ON);
                            }
                        } else if (type.equals("pos")) {
                            if (mCurrentLocationType == 1) {
                                mCurrentLocationType = 2;
                                location_type_switch.setStatus(SwitchButton.STATUS.ON);
                            } else {
                                mCurrentLocationType = 1;
                                location_type_switch.setStatus(SwitchButton.STATUS.OFF);
                            }
                        } else if (type.equals("unlockalarm")) {
                            if (mCurrentUnlockalarm == 0) {
                                mCurrentUnlockalarm = 1;
                                unlock_type_switch.setStatus(SwitchButton.STATUS.ON);
                            } else {
                                mCurrentUnlockalarm = 0;
                                unlock_type_switch.setStatus(SwitchButton.STATUS.OFF);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure shows the error toast and performs the same reversal as a result
            // of 0.
            @Override
            public void onError() {
                dismissDialog();

                CommonUtils.showToast(SettingWatchActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                if (type.equals("silence")) {
                    if (mCurrentSilenceType == 3) {
                        mCurrentSilenceType = 4;
                        message_start_switch.setStatus(SwitchButton.STATUS.OFF);
                    } else {
                        mCurrentSilenceType = 3;
                        message_start_switch.setStatus(SwitchButton.STATUS.ON);
                    }
                } else if (type.equals("pos")) {
                    if (mCurrentLocationType == 1) {
                        mCurrentLocationType = 2;
                        location_type_switch.setStatus(SwitchButton.STATUS.ON);
                    } else {
                        mCurrentLocationType = 1;
                        location_type_switch.setStatus(SwitchButton.STATUS.OFF);
                    }
                } else if (type.equals("unlockalarm")) {
                    if (mCurrentUnlockalarm == 0) {
                        mCurrentUnlockalarm = 1;
                        unlock_type_switch.setStatus(SwitchButton.STATUS.ON);
                    } else {
                        mCurrentUnlockalarm = 0;
                        unlock_type_switch.setStatus(SwitchButton.STATUS.OFF);
                    }
                }
            }
        });
    }

    /**
     * Posts forbidden=1 to turn class mode on or 0 to turn it off. On result 1 it stores the new
     * value in the map's "open" entry and applies the matching layout and lock state. On any other
     * result or a network error it shows the previous state again and leaves "open" as it was.
     */
    private void forbiddenTask(int forbidden){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("forbidden", "" + forbidden);
        params.put("sid", ParamsUtils.getDevice(SettingWatchActivity.this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.forbiddenTask, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // Picks the dialog text from the requested value rather than from the map, which
                // is still unchanged at this point.
                if (forbidden == 1) {
                    showDialog("开启上课禁用模式");
                } else {
                    showDialog("关闭上课禁用模式");
                }
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();

                // Only a parsed result of 1 counts as success here.
                if (JsonParse.getResult(response) == 1) {

                    // Storing the new "open" value keeps the class switch listener in step, so a
                    // later status change to the same state does not post again.
                    mCurrentClassType.put("open", "" + forbidden);
                    if (forbidden == 1) {
                        class_type_switch.setStatus(SwitchButton.STATUS.ON);
                        not_class_layout.setVisibility(View.GONE);

                        message_start_switch.setClickable(false);
                        message_start_switch.setEnabled(false);
                        location_type_switch.setClickable(false);
                        location_type_switch.setEnabled(false);
                    } else {
                        class_type_switch.setStatus(SwitchButton.STATUS.OFF);
                        not_class_layout.setVisibility(View.VISIBLE);

                        message_start_switch.setClickable(true);
                        message_start_switch.setEnabled(true);
                        location_type_switch.setClickable(true);
                        location_type_switch.setEnabled(true);
                    }
                } else {
                    // Undoes the user's toggle. For example, a failed request to turn class mode
                    // on sets the switch to OFF, shows the summary layout and unlocks the silence
                    // and location switches.
                    if (forbidden == 1) {
                        class_type_switch.setStatus(SwitchButton.STATUS.OFF);
                        not_class_layout.setVisibility(View.VISIBLE);

                        message_start_switch.setClickable(true);
                        message_start_switch.setEnabled(true);
                        location_type_switch.setClickable(true);
                        location_type_switch.setEnabled(true);
                    } else {
                        class_type_switch.setStatus(SwitchButton.STATUS.ON);
                        not_class_layout.setVisibility(View.GONE);

                        message_start_switch.setClickable(false);
                        message_start_switch.setEnabled(false);
                        location_type_switch.setClickable(false);
                        location_type_switch.setEnabled(false);
                    }
                }
            }

            @Override
            public void onError() {
                dismissDialog();

                if (forbidden == 1) {
                    class_type_switch.setStatus(SwitchButton.STATUS.OFF);
                    not_class_layout.setVisibility(View.VISIBLE);

                    message_start_switch.setClickable(true);
                    message_start_switch.setEnabled(true);
                    location_type_switch.setClickable(true);
                    location_type_switch.setEnabled(true);
                } else {
                    class_type_switch.setStatus(SwitchButton.STATUS.ON);
                    not_class_layout.setVisibility(View.GONE);

                    message_start_switch.setClickable(false);
                    message_start_switch.setEnabled(false);
                    location_type_switch.setClickable(false);
                    location_type_switch.setEnabled(false);
                }
            }
        });
    }

    /**
     * Picks up class times saved in SettingWatchClassActivity. Any other request code, or a result
     * other than RESULT_OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ParamsUtils.choice_class_time && resultCode == RESULT_OK){

            // Creates a map to hold the returned values if none has been loaded yet.
            if(mCurrentClassType == null){
                mCurrentClassType = new HashMap<String, String>();
            }
            // Replaces only the five time and week values. "open" is left untouched, and nothing
            // is posted from here.
            mCurrentClassType.put("amend", data.getExtras().getString("amend"));
            mCurrentClassType.put("amstart", data.getExtras().getString("amstart"));
            mCurrentClassType.put("pmend", data.getExtras().getString("pmend"));
            mCurrentClassType.put("pmstart", data.getExtras().getString("pmstart"));
            mCurrentClassType.put("week", data.getExtras().getString("week"));
            String classTimeText = "上午 " + mCurrentClassType.get("amstart") + "-" + mCurrentClassType.get("amend")
                    + " 下午 " + mCurrentClassType.get("pmstart") + "-" + mCurrentClassType.get("pmend") + "\n星期";

            // Uses the same week-to-text mapping as the load; for example, "6,7" appends "六 日 ".
            if (!mCurrentClassType.get("week").equals("")) {
                String[] weekDays = mCurrentClassType.get("week").split(",");
                int[] week = new int[weekDays.length];
                for (int i = 0; i < weekDays.length; i++) {
                    week[i] = Integer.parseInt(weekDays[i]);
                    if (week[i] == 1) {
                        classTimeText = classTimeText + "一 ";
                    } else if (week[i] == 2) {
                        classTimeText = classTimeText + "二 ";
                    } else if (week[i] == 3) {
                        classTimeText = classTimeText + "三 ";
                    } else if (week[i] == 4) {
                        classTimeText = classTimeText + "四 ";
                    } else if (week[i] == 5) {
                        classTimeText = classTimeText + "五 ";
                    } else if (week[i] == 6) {
                        classTimeText = classTimeText + "六 ";
                    } else if (week[i] == 7) {
                        classTimeText = classTimeText + "日 ";
                    }
                }
            }
            class_type_content.setText(classTimeText);
        }
    }

    /**
     * Sends the seek bar's current position as the volume; the drag listener calls it at the end
     * of each drag.
     */
    public void usersettingVolume(){
        // The helper's cancel is called with the volume endpoint key before each new volume post.
        helper.cancel(Base.usersetting_volume);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(SettingWatchActivity.this).getSid());
        // Adds the 2 back to the progress, mirroring the offset applied on load; for example,
        // progress 3 sends volume 5.
        params.put("volume", "" + (setting_voice_seekbar.getProgress() + 2));
        // No start listener is passed, so no dialog appears and the bar stays usable. Neither
        // outcome moves the bar back.
        helper.commonPostRequest(Base.SERVER_URL + Base.usersetting_volume, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                // The toast shows the message parsed from the server response and lasts 1000.
                CommonUtils.showToast(SettingWatchActivity.this, JsonParse.getDataMessage(response), R.color.lorvinia_black_alert, 1000);
            }

            @Override
            public void onError() {
                CommonUtils.showToast(SettingWatchActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert, 1000);
            }
        });
    }
}
