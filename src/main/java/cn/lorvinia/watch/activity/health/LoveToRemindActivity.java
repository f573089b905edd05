/*
 * Lets the user write a reminder of at most 15 characters, optionally schedule it for a chosen
 * date and time, and post it to the server for the device's sid. onCreate sets up the toolbar and
 * then calls init, which wires the views. The switch listener keeps mstatus current, the time
 * field opens a date picker followed by a time picker, and the text watcher trims over-long input.
 * The commit button calls loveSend when the text is not empty, and loveSend reads mstatus and the
 * shown time. The menu item opens NotificationHistoryActivity.
 */
package cn.lorvinia.watch.activity.health;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.Calendar;
import java.util.HashMap;

import net.renvifen.waawor.android.widget.CustomDatePickerDialog;
import net.renvifen.waawor.android.widget.CustomTimePickerDialog;
import net.renvifen.waawor.android.widget.SwitchButton;

public class LoveToRemindActivity extends BaseActivity {
    SwitchButton lovetoremind_time_switch = null;
    TextView lovetoremind_time = null;
    EditText lovetoremind_edittext = null;
    TextView lovetoremind_time_commit = null;
    /**
     * Starts OFF and is changed only by the switch listener; loveSend reads it to fill "delay" and
     * to decide whether "t_time" is sent at all.
     */
    SwitchButton.STATUS mstatus = SwitchButton.STATUS.OFF;
    /**
     * Throttles the length warning: it is cleared when the toast appears and set back to true 3
     * seconds later by a delayed runnable.
     */
    boolean isShowToast = true;

    @Override
    public int initContentView() {
        return R.layout.activity_lovetoremind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("爱心提醒");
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
        lovetoremind_time_switch = (SwitchButton) findViewById(R.id.lovetoremind_time_switch);
        lovetoremind_time_switch.setOnStatusChangeListener(new SwitchButton.OnStatusChangeListener() {
            @Override
            public void onChange(SwitchButton.STATUS status) {
                mstatus = status;
            }
        });
        lovetoremind_time = (TextView) findViewById(R.id.lovetoremind_time);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Shows the current moment as year-MM-dd HH:mm with zero padding; Calendar.MONTH is
        // zero-based, so 1 is added, e.g. MONTH 2, day 5, 9:07 becomes "-03-05 09:07" after the
        // year.
        lovetoremind_time.setText(year + "-" + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "") +
                "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "") +
                " " + (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "") +
                ":" + (minute < 10 ? "0" + minute : minute + ""));
        lovetoremind_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pickers open at the current moment, not at the time already shown in the
                // field.
                final Calendar cal = Calendar.getInstance();
                new CustomDatePickerDialog(LoveToRemindActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The date part is kept in a final string so the inner time listener can
                        // append hour and minute; the field is rewritten only in onTimeSet, so it
                        // keeps its old text until a time is set.
                        final String date = year + "-" + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "") +
                                "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "");
                            new CustomTimePickerDialog(LoveToRemindActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    lovetoremind_time.setText(date + " " + (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "") + ":" +
                                            (minute < 10 ? "0" + minute : minute + ""));
                                }
                            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
                    }
                }, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        lovetoremind_edittext = (EditText) findViewById(R.id.lovetoremind_edittext);
        lovetoremind_edittext.addTextChangedListener(lengthLimitWatcher);
        lovetoremind_time_commit = (TextView) findViewById(R.id.lovetoremind_time_commit);
        lovetoremind_time_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text shows a prompt instead of sending; text made only of spaces passes
                // this check and is sent.
                if(lovetoremind_edittext.getText().toString().equals("")){
                    CommonUtils.showToast(LoveToRemindActivity.this,"请输入提醒内容", R.color.lorvinia_black_alert);
                }else{
                    loveSend();
                }
            }
        });
    }

    /**
     * Caps the reminder at 15 characters by rewriting the field whenever it grows past that
     * length.
     */
    TextWatcher lengthLimitWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.toString().length();
            // Pasting 20 characters keeps characters 0 to 14; setText fires this callback again,
            // but the new length is 15, so the rewrite happens only once.
            if(length > 15) {
                lovetoremind_edittext.setText(s.toString().subSequence(0, 15));

                // Puts the cursor at the end of the trimmed text, so typing goes on from there
                // after setText.
                CharSequence text = lovetoremind_edittext.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }

                // Without this flag every extra keystroke past the limit would show another toast;
                // here at most one appears per 3 seconds.
                if(isShowToast) {
                    CommonUtils.showToast(LoveToRemindActivity.this, "请发送15字以内的消息", R.color.lorvinia_black_alert);
                    isShowToast = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isShowToast = true;
                        }
                    }, 3000);
                }
            }
        }
    };

    private void loveSend(){
        // Request fields are sid, text and delay ("1" when the switch is ON, otherwise "0");
        // t_time is added only for a scheduled send.
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        params.put("text", lovetoremind_edittext.getText().toString());
        params.put("delay", (mstatus == SwitchButton.STATUS.ON)?"1":"0");
        if(mstatus == SwitchButton.STATUS.ON){
            // Sends the time exactly as shown in the field, in the year-MM-dd HH:mm form built
            // above.
            params.put("t_time", lovetoremind_time.getText().toString());
        }
        // onStart shows a progress dialog, and both the success and the error callback dismiss it.
        helper.commonPostRequest(Base.SERVER_URL + Base.love_send_url, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在发送");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                // The input is cleared on any successful response, whatever the server result, and
                // the toast shows the message parsed from the response.
                lovetoremind_edittext.setText("");
                CommonUtils.showToast(LoveToRemindActivity.this, JsonParse.loveSend(response), R.color.lorvinia_black_alert);
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(LoveToRemindActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lovetoremind, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The history item opens NotificationHistoryActivity; every item still falls through to
        // the superclass, whose value is returned.
        if(id == R.id.action_lovetoremind_history){
            Intent intent = new Intent(this,NotificationHistoryActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
