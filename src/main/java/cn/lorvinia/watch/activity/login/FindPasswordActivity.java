/*
 * Lets a user reset a forgotten password by phone. It first requests an SMS verification code for
 * the entered number. It then validates the form and posts the number, code and new password to
 * the server. On success it opens IndexActivity. A Handler loop runs from init() until onDestroy
 * and ticks about once per second. Each tick compares the clock with the shared static
 * ParamsUtils.lastSMSTime, so the code button stays locked for 120 seconds after a successful code
 * request. Because that timestamp is shared, a countdown started earlier still applies when this
 * screen is opened again.
 */
package cn.lorvinia.watch.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity  extends BaseActivity implements View.OnClickListener {
    private EditText mNewPassword;//密码
    private EditText mNewPasswordRepeat;//重复密码
    private EditText mMobilePhoneNumView;//手机号码
    private EditText mCodeView;//验证码
    private Button mCodeButton;//获取验证码按钮
    private Button mNewPasswordBtn;//重置密码按钮

    @Override
    public int initContentView() {
        return R.layout.activity_password_reget_check_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is switched on here. The toolbar's navigation icon and the home menu item
        // (see onOptionsItemSelected) both simply finish this screen.
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("找回密码");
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
        setShowTipWindow(false);
        // init() calls findViewById, so it must run after super.onCreate, where BaseActivity's
        // initContentView layout is expected to be set.
        init();
    }

    private void init() {
        mNewPasswordBtn = (Button) findViewById(R.id.password_reget_btn_ok2);
        mNewPasswordBtn.setOnClickListener(this);
        mMobilePhoneNumView = (EditText) findViewById(R.id.password_reget_phone);
        mCodeView = (EditText) findViewById(R.id.reg_code);
        mCodeButton = (Button) findViewById(R.id.reg_code_button);
        mCodeButton.setOnClickListener(this);
        mNewPassword = (EditText) findViewById(R.id.password_reget_new_password);
        mNewPasswordRepeat = (EditText) findViewById(R.id.password_reget_new_password_repeat);
        // Starts the countdown loop at once, so the code button shows any cooldown still running
        // from an earlier request as soon as the screen opens.
        sms_handler.post(sms_runnable);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item only finishes the activity; super still runs, so the base handling of the
        // item is kept.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the code button and the reset button register this listener, so the default branch
        // is never reached by them.
        switch (view.getId()) {
            case R.id.reg_code_button:
                attempPhoneNum();
                break;
            case R.id.password_reget_btn_ok2:
                onResetPasswordButtonClickListener();
                break;
            default:

                break;
        }
    }

    /**
     * 尝试提交手机号，请求验证码
     */
    private void attempPhoneNum(){
        // Here the number is only checked for being non-empty. The 11-digit pattern is checked
        // only on the reset path, so a malformed number is still sent to the code endpoint.
        String mPhoneNumContent = mMobilePhoneNumView.getText().toString().trim();
        if (mPhoneNumContent.isEmpty())
            CommonUtils.showToast(this, "请输入手机号码", R.color.lorvinia_black_alert);
        else
            requestCode(mPhoneNumContent);
    }

    /**
     * 请求验证码，展示等待对话框
     */
    private void requestCode(final String mobileNum){
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile",mobileNum);
        // Posts just the mobile number. The start listener shows a blocking dialog, and both the
        // success and error callbacks dismiss it first.
        helper.commonPostRequest(Base.SERVER_URL + Base.RESET_PASSWORD_URL, params, new OKHttpHelper.StartListener() {

            @Override
            public void onStart() {
                showDialog("正在获取验证码，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                dismissDialog();

                JSONObject object = null;
                try {
                    object = new JSONObject(string);
                    // Only result 1 stamps lastSMSTime, which is the value the countdown handler
                    // reads, so a refused request leaves the button usable. The server's data text
                    // is toasted in both cases. If the reply is not valid JSON, or lacks result or
                    // data, the exception is only printed and no toast appears.
                    if (object.getInt("result") == 1)
                        ParamsUtils.lastSMSTime = System.currentTimeMillis();
                    CommonUtils.showToast(FindPasswordActivity.this, object.getString("data"),R.color.lorvinia_black_alert);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(FindPasswordActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * 重置密码按钮的点击事件,检测用户输入信息
     */
    private void onResetPasswordButtonClickListener(){
        // The checks run in a fixed order and only the first failure is reported. Despite its
        // name, isBlank marks any validation failure, not only empty fields.
        boolean isBlank = false;
        String msg = "";
        String passwordValue1 = mNewPassword.getText().toString().trim();
        String passwordValue2 = mNewPasswordRepeat.getText().toString().trim();
        String phoneNumValue = mMobilePhoneNumView.getText().toString().trim();
        String cryptCodeValue = mCodeView.getText().toString().trim();
        if (phoneNumValue.isEmpty()){
            isBlank = true;
            msg = "请输入手机号码";
        }else if (!phoneNumValue.matches("1\\d{10}")){
            isBlank = true;
            msg = "您输入的手机号码格式不正确，请重新输入";
        }else if (cryptCodeValue.isEmpty()){
            isBlank = true;
            msg = "请输入验证码";
        }else if (passwordValue1.isEmpty()){
            isBlank = true;
            msg = "请输入密码";
        }else if (passwordValue2.isEmpty()){
            isBlank = true;
            msg = "请重复输入密码";
        }else if (!passwordValue1.equals(passwordValue2)){
            isBlank = true;
            msg = "两次输入的密码不一致";
        }else if (passwordValue1.length() < 6 || passwordValue2.length() < 6){
            isBlank = true;
            msg = "密码长度不能低于6位";
        }
        if (isBlank){
            CommonUtils.showToast(this,msg,R.color.lorvinia_black_alert);
        }else{
            setNewPassword(passwordValue1,phoneNumValue,cryptCodeValue);
        }
    }

    /**
     * 修改密码
     */
    private void setNewPassword(final String password, String phone,String code){
        // The server expects the parameter keys mobile, verify and password. The code goes in
        // under verify.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile",phone);
        params.put("verify",code);
        params.put("password",password);
        helper.commonPostRequest(Base.SERVER_URL + Base.CHANGE_PASSWORD, params, new OKHttpHelper.StartListener() {

            @Override
            public void onStart() {
                showDialog("正在更新密码，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                dismissDialog();
                try{

                    JSONObject object = new JSONObject(string);
                    // On result 1 it opens IndexActivity with from=login. FLAG_ACTIVITY_CLEAR_TOP
                    // closes every activity above an existing IndexActivity in the task, this one
                    // included. This screen does not finish itself otherwise. The server message
                    // is toasted whether or not the reset succeeded.
                    if (object.getInt("result") == 1){
                        Intent intent = new Intent(FindPasswordActivity.this, IndexActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("from", "login");
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    CommonUtils.showToast(FindPasswordActivity.this, object.getString("data"), R.color.lorvinia_black_alert);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(FindPasswordActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }
    /**
     * 倒计时定时器
     */
    Runnable sms_runnable = new Runnable(){
        @Override
        public void run() {
            sms_handler.sendEmptyMessage(0);
        }
    };
    /**
     * It is created in a field initializer while the activity is built on the main thread. The
     * no-argument Handler binds to that thread's Looper, so handleMessage may touch the button
     * directly.
     */
    Handler sms_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cooldown is 120,000 ms. Example: a request 45,300 ms ago gives 45,300 / 1000 =
            // 45 by integer division, and the label reads 120 - 45 = 75. At exactly 120,000 ms the
            // button is still disabled and shows 0. It re-enables on the next tick after that.
            if (System.currentTimeMillis() - ParamsUtils.lastSMSTime > 1000 * 120) {
                mCodeButton.setEnabled(true);
                mCodeButton.setClickable(true);
                mCodeButton.setText("获取验证码");
            } else {
                mCodeButton.setEnabled(false);
                mCodeButton.setClickable(false);
                mCodeButton.setText("" + (120 - (System.currentTimeMillis() - ParamsUtils.lastSMSTime) / 1000));
            }
            // The loop reschedules itself on every branch, even when idle. Its only stop is
            // removeCallbacks in onDestroy.
            postDelayed(sms_runnable, 1000);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending sms_runnable so the loop stops rescheduling itself once the activity
        // is gone.
        sms_handler.removeCallbacks(sms_runnable);
    }
}
