/*
 * Edits a baby's height as free text and saves it to the server for the device named in the
 * intent. onCreate fills the field from the intent's height extra, puts the cursor at the end and
 * asks for the soft keyboard. The done menu item trims the text and rejects an empty value with a
 * toast; otherwise it posts id and height to the device-update endpoint. When the server replies
 * with result 1, the screen returns the height as RESULT_OK, which PersonalInfoActivity passes to
 * its fragment.
 */
package cn.lorvinia.watch.activity.babycenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingHeightUpdateActivity extends BaseActivity {
    private String mCurrentDeviceId;
    private EditText mHeight;

    @Override
    public int initContentView() {
        return R.layout.activity_setting_height_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);

        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("身高");
        toolbar_layout.setTitleTextColor(0xFFFFFFFF);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 给左上角图标加上一个返回的图标
        getSupportActionBar().setHomeButtonEnabled(true); // 使左上角图标可点击

        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mCurrentDeviceId = this.getIntent().getStringExtra("deviceId");
        String heightValue = this.getIntent().getStringExtra("height");

        mHeight = (EditText) findViewById(R.id.height);

        // Callers must pass a height extra, since equals is called on it directly. The placeholder
        // "--" is shown as an empty field.
        if (heightValue.equals("--")) {
            heightValue = "";
        }
        mHeight.setText(heightValue);

        //更新光标位置
        mHeight.setSelection(heightValue.length());

        //弹出软键盘
        mHeight.requestFocus();
        // Calling showSoftInput right after requestFocus opens the keyboard on the field without a
        // tap.
        InputMethodManager inputManager = (InputMethodManager) mHeight.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mHeight, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        final int itemId = item.getItemId();
        if (itemId == R.id.action_setting_profile_done) {
            onUpdateHeightClick();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void onUpdateHeightClick() {
        // Trimming makes whitespace-only input count as empty, and the trimmed text is what gets
        // sent.
        String heightValue = mHeight.getText().toString().trim();
        if (heightValue.isEmpty()) {
            CommonUtils.showToast(this, "身高不能为空", R.color.lorvinia_black_alert);
        } else {
            updateHeight(heightValue);
        }
    }

    /**
     * height is final so that the success callback returns exactly the value that was sent.
     */
    private void updateHeight(final String height) {
        HashMap<String, String> params = new HashMap<>();

        params.put("id", mCurrentDeviceId);
        params.put("height", height);

        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_UPDATE, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在更新宝贝信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // Only result 1 closes the screen and returns the height. Result 0 shows a
                    // failure toast and leaves the field for another try, while any other value or
                    // unparsable JSON only prints a stack trace.
                    if (json.getInt("result") == 1) {
                        CommonUtils.showToast(SettingHeightUpdateActivity.this, "更新宝贝身高成功", R.color.lorvinia_black_alert);

                        Intent intent = new Intent();
                        intent.putExtra("height", height);

                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (json.getInt("result") == 0) {
                        CommonUtils.showToast(SettingHeightUpdateActivity.this, "更新宝贝信息失败，请重新再试", R.color.lorvinia_black_alert);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // A network failure closes the progress dialog and shows a toast, and the screen
                // stays open so the user can try again.
                dismissDialog();
                CommonUtils.showToast(SettingHeightUpdateActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }
}
