/*
 * Lets the user edit one device's weight value and save it to the server. onCreate reads the
 * device id and the current weight from the launching Intent, prefills the field and opens the
 * soft keyboard. The toolbar's done item checks that the text is not empty, then posts the id and
 * weight through the helper and dialog inherited from BaseActivity. A server result of 1 returns
 * the new weight to the caller with RESULT_OK and closes the screen; failures show a toast and
 * leave the screen open.
 */
package cn.lorvinia.watch.activity.babycenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class SettingWeightUpdateActivity extends BaseActivity {
    /**
     * Taken from the "deviceId" extra and sent unchanged as the "id" request parameter.
     */
    private String mCurrentDeviceId;
    private EditText mWeight;

    @Override
    public int initContentView() {
        return R.layout.activity_setting_weight_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the base class sets the layout and creates the network helper there, and
        // findViewById and updateWeight depend on both.
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("体重");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Closing this way sets no result, so the caller gets the default RESULT_CANCELED and
        // keeps its old weight.
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent receiveIntent = getIntent();
        mCurrentDeviceId = receiveIntent.getStringExtra("deviceId");
        String weight = receiveIntent.getStringExtra("weight");

        mWeight = (EditText) findViewById(R.id.weight);
        // "--" is treated as "no weight yet", so the field starts empty instead of showing the
        // placeholder.
        if (weight.equals("--")) {
            weight = "";
        }
        mWeight.setText(weight);
        // Puts the cursor after the existing text, for example at index 4 for "12.5", so typing
        // appends to it.
        mWeight.setSelection(weight.length());
        mWeight.requestFocus();

        // Asks the input method to open the keyboard for the field that was just focused, so the
        // user can type at once.
        InputMethodManager inputManager = (InputMethodManager) mWeight.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mWeight, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        int id = item.getItemId();
        // Only the done item is handled here; every other item, including the home button, goes to
        // the superclass.
        if (id == R.id.action_setting_profile_done) {
            onUpdateWeightClick();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void onUpdateWeightClick() {
        // Trimming makes whitespace-only input count as empty, for example "  " becomes "", which
        // triggers the toast instead of a request.
        final String weight = mWeight.getText().toString().trim();
        if (weight.isEmpty()) {
            CommonUtils.showToast(SettingWeightUpdateActivity.this, "体重不能为空", R.color.lorvinia_black_alert);
        } else {
            // No number check is made here; any non-empty trimmed text is sent as it is.
            updateWeight(weight);
        }
    }


    /**
     * The weight is final so the success callback can return the exact value that was sent.
     */
    private void updateWeight(final String weight) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mCurrentDeviceId);
        params.put("weight", weight);

        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_UPDATE, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // A non-cancelable spinner is shown when the request starts; both onSuccess and
                // onError dismiss it first.
                showDialog("正在更新宝贝信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Result 1 is success and 0 is a reported failure; any other value only
                    // dismisses the dialog and shows nothing.
                    if (jsonObject.getInt("result") == 1) {
                        CommonUtils.showToast(SettingWeightUpdateActivity.this, "更新宝贝体重成功", R.color.lorvinia_black_alert);
                        Intent backIntent = new Intent();
                        // Sends the trimmed weight back under the same "weight" key the screen was
                        // launched with.
                        backIntent.putExtra("weight", weight);
                        setResult(RESULT_OK, backIntent);
                        finish();
                    } else if (jsonObject.getInt("result") == 0) {
                        CommonUtils.showToast(SettingWeightUpdateActivity.this, "更新宝贝信息失败，请重新再试", R.color.lorvinia_black_alert);
                    }
                } catch (JSONException e) {
                    // This is reached when the body is not JSON or has no integer "result" field,
                    // and it shows the same failure toast.
                    e.printStackTrace();
                    CommonUtils.showToast(SettingWeightUpdateActivity.this, "更新宝贝信息失败，请重新再试", R.color.lorvinia_black_alert);
                }

            }

            @Override
            public void onError() {
                dismissDialog();
                // Transport-level failure: the dialog is closed and the shared network error text
                // is shown, while the screen stays open.
                CommonUtils.showToast(SettingWeightUpdateActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });

    }
}
