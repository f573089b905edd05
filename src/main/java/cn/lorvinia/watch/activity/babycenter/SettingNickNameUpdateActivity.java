/*
 * Lets the user edit one device's nickname and send it to the server. onCreate reads the device id
 * from the launching intent, and init fills the text field with the passed nickname, puts the
 * cursor at its end and asks for the soft keyboard. The toolbar's done item checks the trimmed
 * text, then posts id and nick. When the server returns result 1, the name goes back to the caller
 * as "nickName" with RESULT_OK and the screen closes. A result of 0, a bad response or a network
 * error only shows a toast and leaves the screen open.
 */
package cn.lorvinia.watch.activity.babycenter;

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

public class SettingNickNameUpdateActivity extends BaseActivity {
    /**
     * Comes from the "deviceId" extra and is sent as "id" in the update request.
     */
    private String mCurrentDeviceId;
    private EditText mNickName;

    @Override
    public int initContentView() {
        return R.layout.activity_setting_nick_name_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back closes the screen the same way as the navigation icon, without sending
        // anything.
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);

        toolbar_layout.setTitle("昵称");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED, so its nickname
                // label stays unchanged.
                finish();
            }
        });
        // Read before the user can press done, because updateNickName sends it as the device id.
        mCurrentDeviceId = getIntent().getStringExtra("deviceId");
        init();
    }

    private void init(){
        mNickName = (EditText)findViewById(R.id.update_nick_name);
        mNickName.setText(getIntent().getStringExtra("nickname"));
        mNickName.requestFocus();
        // Puts the cursor after the prefilled text; for example, "Tom" gives a selection at 3. The
        // length comes from the same extra that setText used.
        mNickName.setSelection(getIntent().getStringExtra("nickname").length());

        InputMethodManager inputManager =
                (InputMethodManager)mNickName.getContext().getSystemService(SettingProfileActivity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mNickName,0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the done item is handled here; every other item goes to the superclass.
        if (id == R.id.action_setting_profile_done) {
            onUpdateNickNameClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onUpdateNickNameClick(){
        // The text is trimmed first, so an entry of only spaces counts as empty and no request is
        // sent.
        final String nickNameValue = mNickName.getText().toString().trim();
        if (nickNameValue.isEmpty()) {
            CommonUtils.showToast(this,"昵称不能为空",R.color.lorvinia_black_alert);
            return;
        }
        // A false return from the word check rejects the name with a toast, before any network
        // call.
        if(!CommonUtils.checkInvalidateWords(nickNameValue)){
            CommonUtils.showToast(this,"昵称含有非法文字，请重新输入",R.color.lorvinia_black_alert);
            return;
        }
        updateNickName(nickNameValue);

    }

    private void updateNickName(final String name){
        HashMap<String,String> params = new HashMap<>();
        params.put("id",mCurrentDeviceId);
        params.put("nick",name);
        // The start listener shows a progress dialog, and both result callbacks dismiss it first.
        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_UPDATE, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在更新宝贝信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getInt("result") == 1){
                        // The locally stored name is updated only when the launcher passed
                        // isCurrentDevice as true; the default is false.
                        if(getIntent().getBooleanExtra("isCurrentDevice",false)){
                            ParamsUtils.setName(SettingNickNameUpdateActivity.this,name);
                        }
                        CommonUtils.showToast(SettingNickNameUpdateActivity.this,"更新宝贝昵称成功",R.color.lorvinia_black_alert);
                        Intent intent = new Intent();
                        // The "nickName" key is the one SettingProfileActivity reads to refresh
                        // its label.
                        intent.putExtra("nickName",name);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else if(json.getInt("result") == 0){
                        CommonUtils.showToast(SettingNickNameUpdateActivity.this,"更新宝贝信息失败，请重新再试",R.color.lorvinia_black_alert);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(SettingNickNameUpdateActivity.this,"更新宝贝信息失败，请重新再试",R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(SettingNickNameUpdateActivity.this,ParamsUtils.errorNetWork,R.color.lorvinia_black_alert);
            }
        });
    }
}
