/*
 * Screen for viewing and changing the watch phone number stored on the server for the current
 * device. On creation it sets up the toolbar and the commit button, then at once posts the device
 * sid to fetch the current number into the text field. Pressing commit posts the sid together with
 * the field's text. Both requests use the inherited helper and showDialog/dismissDialog, and show
 * the same toast on a network error. A successful update opens a dialog that cannot be cancelled,
 * and its only button closes the screen.
 */
package cn.lorvinia.watch.activity.call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

public class EmapCallSettingActivity extends BaseActivity {
    /**
     * Both views are looked up in init() and stay null until then, so the request callbacks depend
     * on init() having run first.
     */
    EditText setting_emapcall_phone = null;
    Button setting_emapcall_commit = null;

    @Override
    public int initContentView() {
        return R.layout.activity_emapcallsetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("手表号码");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The navigation arrow just finishes the activity, and no result is set for the caller.
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // init() must run before the fetch because the fetch's success callback writes into
        // setting_emapcall_phone.
        init();
        getWatchPhoneNumber();
    }

    private void init() {
        setting_emapcall_phone = (EditText) findViewById(R.id.setting_emapcall_phone);
        setting_emapcall_commit = (Button) findViewById(R.id.setting_emapcall_commit);
        setting_emapcall_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWatchPhoneNumber();
            }
        });
    }

    /**
     * Fetches the number for the device returned by ParamsUtils.getDevice. A result of 0 counts as
     * failure and any other value as success. On success the value read by
     * JsonParse.getDataMessage replaces whatever is in the field, including anything the user has
     * already typed.
     */
    private void getWatchPhoneNumber() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", ParamsUtils.getDevice(EmapCallSettingActivity.this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.getWatchPhoneNumber, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在加载中");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                int result = JsonParse.getResult(response);
                if (result == 0) {
                    CommonUtils.showToast(EmapCallSettingActivity.this,
                            "获取手表号码失败，请重试", R.color.lorvinia_black_alert);
                } else {
                    String data = JsonParse.getDataMessage(response);
                    setting_emapcall_phone.setText(data);
                }
            }

            @Override
            public void onError() {
                // On a network error the progress dialog is closed first, then the generic network
                // message is shown.
                dismissDialog();
                CommonUtils.showToast(EmapCallSettingActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * The field text is read once, when the map is built, so typing after this point does not
     * change what is sent.
     */
    private void setWatchPhoneNumber() {
        // Only the exact empty string is checked: an empty field shows the format toast and sends
        // nothing, while any non-empty text, even spaces, is sent.
        if (setting_emapcall_phone.getText().toString().equals("")) {
            CommonUtils.showToast(EmapCallSettingActivity.this,
                    "您输入的手表号码格式错误，请重新输入",R.color.lorvinia_black_alert);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", ParamsUtils.getDevice(EmapCallSettingActivity.this).getSid());
        params.put("phoneNumber", setting_emapcall_phone.getText().toString());
        helper.commonPostRequest(Base.SERVER_URL + Base.setWatchPhoneNumber, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // Hides the keyboard before the progress dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(setting_emapcall_phone.getWindowToken(), 0);
                showDialog("正在设置，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                int result = JsonParse.getResult(response);
                // As in the fetch, only a result of 0 is treated as failure.
                if (result == 0) {
                    CommonUtils.showToast(EmapCallSettingActivity.this,
                            "设置手表号码失败，请重试", R.color.lorvinia_black_alert);
                } else {
                    // setCancelable(false) stops the back key or an outside tap from closing the
                    // dialog, so the positive button, which finishes the activity, is the only way
                    // out.
                    new AlertDialog.Builder(EmapCallSettingActivity.this)
                            .setTitle("提示")
                            .setMessage("手表号码更新成功")
                            .setPositiveButton("继续语音通话",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).setCancelable(false).show();
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(EmapCallSettingActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }
}
