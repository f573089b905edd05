/*
 * Lets the user pick a baby's gender, 男 or 女, and saves it to the server for the device named in
 * the intent. onCreate reads deviceId and the current gender from the intent and preselects the
 * matching image, and clicks on the images change the selection and genderValue together. The done
 * menu item posts id and gender to the device-update endpoint. When the server replies with result
 * 1, the screen returns the new gender as RESULT_OK, which PersonalInfoActivity hands to its
 * fragment.
 */
package cn.lorvinia.watch.activity.babycenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingGenderUpdateActivity extends BaseActivity implements View.OnClickListener {

    private String mCurrentDeviceId;
    /**
     * The value sent to the server, kept in step with whichever image is selected.
     */
    private String genderValue;

    private ImageView mGenderBoy;
    private ImageView mGenderGirl;

    @Override
    public int initContentView(){
        return R.layout.activity_setting_gender_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSwipeBackLayout().setEnableGesture(true);

        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("性别");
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
        genderValue = this.getIntent().getStringExtra("gender");

        mGenderBoy = (ImageView)findViewById(R.id.gender_boy);
        mGenderGirl = (ImageView)findViewById(R.id.gender_girl);

        mGenderBoy.setOnClickListener(this);
        mGenderGirl.setOnClickListener(this);

        // A missing gender, the placeholder "--" or 男 select the boy image and set 男, so a value
        // is always sent. Any other value selects the girl image and is kept exactly as given.
        if (genderValue == null || genderValue.equals("--") || genderValue.equals("男")){
            genderValue="男";
            mGenderBoy.setSelected(true);
            mGenderGirl.setSelected(false);
        }else{
            mGenderBoy.setSelected(false);
            mGenderGirl.setSelected(true);
        }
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

        // Only the done item triggers the server update; every other item, including home, goes to
        // the base class.
        if (itemId == R.id.action_setting_profile_done) {
            onGenderUpdateClick();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void onGenderUpdateClick() {
        HashMap<String, String> params = new HashMap<>();

        params.put("id", mCurrentDeviceId);
        params.put("gender", genderValue);

        // helper, showDialog and dismissDialog are inherited. The start listener opens a progress
        // dialog that both the success and the error callback dismiss.
        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_UPDATE, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在更新宝贝信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                try{
                    JSONObject json = new JSONObject(result);
                    // Only result 1 closes the screen and returns the gender. Result 0 shows a
                    // failure toast and keeps the screen open, while any other value or unparsable
                    // JSON only prints a stack trace.
                    if (json.getInt("result") == 1) {
                        CommonUtils.showToast(SettingGenderUpdateActivity.this, "更新宝贝性别成功", R.color.lorvinia_black_alert);

                        Intent intent = new Intent();
                        intent.putExtra("gender",genderValue);

                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (json.getInt("result") == 0){
                        CommonUtils.showToast(SettingGenderUpdateActivity.this, "更新宝贝信息失败，请重新再试", R.color.lorvinia_black_alert);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(SettingGenderUpdateActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public void onClick(View v){
        // Selecting one image deselects the other. Nothing is sent until the done item is tapped.
        switch (v.getId()){
            case R.id.gender_boy:
                mGenderBoy.setSelected(true);
                mGenderGirl.setSelected(false);
                genderValue="男";
                break;
            case R.id.gender_girl:
                mGenderGirl.setSelected(true);
                mGenderBoy.setSelected(false);
                genderValue="女";
                break;
            default:
                break;
        }
    }
}
