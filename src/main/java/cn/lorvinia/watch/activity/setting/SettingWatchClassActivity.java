package cn.lorvinia.watch.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import net.renvifen.waawor.android.widget.ClassChoiceView;
import net.renvifen.waawor.android.widget.TimePickerDialog;

/**
 * 上课模式的时间：上午和下午的上课起止时间（用 TimePickerDialog 选择）和每周的哪几天（ClassChoiceView）。
 * 由 SettingWatchActivity 以请求码 10026 打开，传入 amstart、amend、pmstart、pmend（"HH:mm"）和 week（"1,2,3"）；
 * 保存时提交 addClassTask，成功后以 RESULT_OK 返回这五个值。
 */
public class SettingWatchClassActivity extends BaseActivity {
    /**
     * TimePickerDialog 的 pos：分别对应四个时间
     */
    static final int POS_AMSTART = 0;
    static final int POS_AMEND = 1;
    static final int POS_PMSTART = 2;
    static final int POS_PMEND = 3;

    TextView[] timeViews = new TextView[4];
    ClassChoiceView[] weekViews = new ClassChoiceView[7];
    Button class_commit = null;

    @Override
    public int initContentView() {
        return R.layout.activity_settingwatchclass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("上课模式");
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
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        timeViews[POS_AMSTART] = (TextView) findViewById(R.id.class_amstart);
        timeViews[POS_AMEND] = (TextView) findViewById(R.id.class_amend);
        timeViews[POS_PMSTART] = (TextView) findViewById(R.id.class_pmstart);
        timeViews[POS_PMEND] = (TextView) findViewById(R.id.class_pmend);
        timeViews[POS_AMSTART].setText(formatTime(extras.getString("amstart"), "08:00"));
        timeViews[POS_AMEND].setText(formatTime(extras.getString("amend"), "11:30"));
        timeViews[POS_PMSTART].setText(formatTime(extras.getString("pmstart"), "14:00"));
        timeViews[POS_PMEND].setText(formatTime(extras.getString("pmend"), "17:00"));
        for (int i = 0; i < timeViews.length; i++) {
            final int pos = i;
            timeViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceTime(pos);
                }
            });
        }

        int[] weekIds = new int[]{R.id.class_week_1, R.id.class_week_2, R.id.class_week_3, R.id.class_week_4,
                R.id.class_week_5, R.id.class_week_6, R.id.class_week_7};
        for (int i = 0; i < weekIds.length; i++) {
            weekViews[i] = (ClassChoiceView) findViewById(weekIds[i]);
            weekViews[i].setChecked(false);
            weekViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ClassChoiceView) v).doAnimation();
                }
            });
        }
        String week = extras.getString("week");
        if (week != null && !week.equals("")) {
            String[] weekDays = week.split(",");
            for (int i = 0; i < weekDays.length; i++) {
                try {
                    int day = Integer.parseInt(weekDays[i].trim());
                    if (day >= 1 && day <= 7) {
                        weekViews[day - 1].setChecked(true);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        class_commit = (Button) findViewById(R.id.class_commit);
        class_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addClassTask();
            }
        });
    }

    /**
     * 打开时间选择：上午的时间在 0-12 点之间，下午的在 12-23 点之间
     */
    private void choiceTime(int pos) {
        String time = timeViews[pos].getText().toString();
        Intent intent = new Intent(SettingWatchClassActivity.this, TimePickerDialog.class);
        Bundle bundle = new Bundle();
        if (pos == POS_AMSTART || pos == POS_AMEND) {
            bundle.putInt("minHour", 0);
            bundle.putInt("maxHour", 12);
        } else {
            bundle.putInt("minHour", 12);
            bundle.putInt("maxHour", 23);
        }
        bundle.putInt("currentHour", Integer.parseInt(time.split(":")[0]));
        bundle.putInt("currentMinute", Integer.parseInt(time.split(":")[1]));
        bundle.putInt("pos", pos);
        intent.putExtras(bundle);
        startActivityForResult(intent, (pos == POS_AMSTART || pos == POS_AMEND) ? ParamsUtils.setting_class_time : ParamsUtils.setting_course_time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == ParamsUtils.setting_class_time || requestCode == ParamsUtils.setting_course_time)
                && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            int pos = data.getExtras().getInt("pos");
            if (pos >= 0 && pos < timeViews.length) {
                timeViews[pos].setText(formatTime(data.getExtras().getInt("hour"), data.getExtras().getInt("minute")));
            }
        }
    }

    private void addClassTask() {
        final String amstart = timeViews[POS_AMSTART].getText().toString();
        final String amend = timeViews[POS_AMEND].getText().toString();
        final String pmstart = timeViews[POS_PMSTART].getText().toString();
        final String pmend = timeViews[POS_PMEND].getText().toString();
        String weekTemp = "";
        for (int i = 0; i < weekViews.length; i++) {
            if (weekViews[i].isChecked()) {
                weekTemp += (weekTemp.equals("") ? "" : ",") + (i + 1);
            }
        }
        final String week = weekTemp;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(SettingWatchClassActivity.this).getSid());
        params.put("amstart", amstart);
        params.put("amend", amend);
        params.put("pmstart", pmstart);
        params.put("pmend", pmend);
        params.put("week", week);
        helper.commonPostRequest(Base.SERVER_URL + Base.addClassTask, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在设置上课时间，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                if (JsonParse.getResult(response) == 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("amstart", amstart);
                    bundle.putString("amend", amend);
                    bundle.putString("pmstart", pmstart);
                    bundle.putString("pmend", pmend);
                    bundle.putString("week", week);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    CommonUtils.showToast(SettingWatchClassActivity.this, JsonParse.getDataMessage(response), R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(SettingWatchClassActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * "H:m" 或 "HH:mm" 转成 "HH:mm"；为空或格式不对时用 def
     */
    private static String formatTime(String time, String def) {
        if (time == null || !time.contains(":")) {
            return def;
        }
        try {
            return formatTime(Integer.parseInt(time.split(":")[0].trim()), Integer.parseInt(time.split(":")[1].trim()));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String formatTime(int hour, int minute) {
        return (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
    }
}
