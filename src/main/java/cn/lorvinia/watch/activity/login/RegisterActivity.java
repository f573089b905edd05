/*
 * Registration screen that checks the phone number, verification code and two password entries on
 * the device, then posts them with device details to the server. A verification code is requested
 * by a separate post; when that succeeds it records the send time in ParamsUtils.lastSMSTime. A
 * handler loop started in init reads that time every second to lock the code button through a
 * two-minute countdown, and onDestroy stops the loop. After a successful registration it saves the
 * returned account and login details and opens DeviceBindAlertActivity with the new user id.
 */
package cn.lorvinia.watch.activity.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the register, already-have-account and code buttons, telling them apart by
 * view id in onClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText mMobilePhoneNumView, mPasswordView, mPasswordRepeatView, mCodeView;
    private Button mRegisterBtn, mCodeButton;
    private TextView mAlreadyHaveAccountBtn;

    @Override
    public int initContentView() {
        return R.layout.activity_register;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the user swipe back out of registration; the tip window is switched off for this
        // screen.
        getSwipeBackLayout().setEnableGesture(true);
        setShowTipWindow(false);
        init();
    }

    private void init() {
        mRegisterBtn = (Button) findViewById(R.id.reg_btn_register);
        mAlreadyHaveAccountBtn = (TextView) findViewById(R.id.reg_btn_have_account);
        mRegisterBtn.setOnClickListener(this);
        mAlreadyHaveAccountBtn.setOnClickListener(this);

        mMobilePhoneNumView = (EditText) findViewById(R.id.reg_phone);
        mCodeView = (EditText) findViewById(R.id.reg_code);
        mCodeButton = (Button) findViewById(R.id.reg_code_button);

        // Starts the once-a-second countdown loop, so the code button's state reflects any recent
        // request already recorded in ParamsUtils.lastSMSTime.
        sms_handler.post(sms_runnable);

        mPasswordView = (EditText) findViewById(R.id.reg_username);
        mPasswordRepeatView = (EditText) findViewById(R.id.reg_password);
        // Pressing the keyboard's done action on the repeat-password field submits the form. The
        // listener returns true for every action, so all editor actions on this field are consumed
        // here.
        mPasswordRepeatView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attempRegister();
                }
                return true;
            }
        });

        mCodeButton.setOnClickListener(this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; other items go to the base class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reg_code_button:
                // Only an empty phone number is rejected before asking for a code; the full format
                // check happens later in attempRegister.
                if (mMobilePhoneNumView.getText().toString().trim().equals("")) {
                    CommonUtils.showToast(RegisterActivity.this, "您输入的手机号码格式不正确，请重新输入", R.color.lorvinia_black_alert);
                    return;
                }

                requestCode(mMobilePhoneNumView.getText().toString().trim());
                break;
            case R.id.reg_btn_register:
                attempRegister();
                break;
            case R.id.reg_btn_have_account:
                Intent loginIntent = new Intent();
                loginIntent.setClass(RegisterActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                // Finishing removes registration from the back stack, so back from the login
                // screen does not return here.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the phone number to the SMS endpoint, with a progress dialog shown on start and
     * dismissed on success or error.
     */
    private void requestCode(String mobileNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobileNum);
        helper.commonPostRequest(
                Base.SERVER_URL + Base.SMS_REQUEST_URL,
                params,
                new OKHttpHelper.StartListener() {
                    @Override
                    public void onStart() {
                        showDialog("正在获取验证码，请稍后");
                    }
                },
                new OKHttpHelper.RequestListener() {
                    @Override
                    public void onSuccess(String string) {
                        dismissDialog();
                        try {
                            JSONObject object = new JSONObject(string);
                            // Only result 1 starts the countdown. The next handler tick then
                            // disables the button. The server's data text is shown whatever the
                            // result.
                            if (object.getInt("result") == 1)
                                ParamsUtils.lastSMSTime = System.currentTimeMillis();
                            CommonUtils.showToast(RegisterActivity.this, object.getString("data"), R.color.lorvinia_black_alert);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        dismissDialog();
                        CommonUtils.showToast(RegisterActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                    }
                });
    }


    /**
     * Checks are made in order and only the first failure is reported. For example, an empty code
     * with a bad phone number shows the phone error. Any passing input is sent to register.
     */
    private void attempRegister() {
        String mCodeContent = mCodeView.getText().toString().trim();
        String mPhoneNumContent = mMobilePhoneNumView.getText().toString().trim();
        String mPasswordContent = mPasswordView.getText().toString().trim();
        String mPasswordRepeatContent = mPasswordRepeatView.getText().toString().trim();

        Boolean isBlank = false;
        String msg = "";
        if (mPhoneNumContent.isEmpty()) {
            isBlank = true;
            msg = "请输入手机号码";
        } else if (!mPhoneNumContent.matches("1\\d{10}")) {
            isBlank = true;
            msg = "您输入的手机号码格式不正确，请重新输入";
        } else if (mCodeContent.isEmpty()) {
            isBlank = true;
            msg = "请输入验证码";
        } else if (mPasswordContent.isEmpty()) {
            isBlank = true;
            msg = "请输入密码";
        } else if (mPasswordRepeatContent.isEmpty()) {
            isBlank = true;
            msg = "请再次输入密码";
        } else if (mPasswordContent.length() < 6 || mPasswordRepeatContent.length() < 6) {
            isBlank = true;
            msg = "密码长度不能低于6位";
        } else if (!mPasswordContent.equals(mPasswordRepeatContent)) {
            isBlank = true;
            msg = "两次输入的密码不一致";
        }


        if (isBlank) {
            CommonUtils.showToast(RegisterActivity.this, msg, R.color.lorvinia_black_alert);
        } else {
            // The repeat entry is sent as the password; the previous check has already made it
            // equal to the first entry.
            register(mPhoneNumContent, mCodeContent, mPasswordRepeatContent);
        }
    }

    /**
     * Builds the registration form with the push registration id and a platform value of "0", and
     * posts it to the register endpoint.
     */
    private void register(final String phoneNum, String code, final String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "demoapp");
        params.put("mobile", phoneNum);
        params.put("password", password);
        params.put("verify", code);
        params.put("jpushid", JPushInterface.getRegistrationID(this));
        params.put("platform", "0");
        try {
            // Joins model, OS release, app version name, screen height and screen width with '#'.
            // If the package lookup throws, sysinfo is left out and the request is still sent.
            params.put("sysinfo", android.os.Build.MODEL + "#" + android.os.Build.VERSION.RELEASE + "#" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "#" + CommonUtils.getScreenHeight(this) + "#" + CommonUtils.getScreenWidth(this));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        helper.commonPostRequest(
                Base.SERVER_URL + Base.regist,
                params,
                new OKHttpHelper.StartListener() {
                    @Override
                    public void onStart() {
                        showDialog("正在注册用户，请稍后");
                    }
                },
                new OKHttpHelper.RequestListener() {
                    @Override
                    public void onSuccess(String string) {
                        dismissDialog();
                        // On result 1, the data field holds a JSON string that is parsed again.
                        // Its contents are stored as the account, and its _id becomes the uid
                        // passed to the bind screen. Otherwise the server's message is shown.
                        if (JsonParse.getResult(string) == 1) {
                            try {
                                ParamsUtils.saveAccountResult(RegisterActivity.this, new JSONObject(new JSONObject(string).getString("data")));
                                ParamsUtils.saveLoginInfo(RegisterActivity.this, phoneNum, password);

                                Intent registerIntent = new Intent(RegisterActivity.this, DeviceBindAlertActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("uid", new JSONObject(new JSONObject(string).getString("data")).getString("_id"));
                                registerIntent.putExtras(bundle);
                                startActivity(registerIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtils.showToast(RegisterActivity.this, JsonParse.getDataMessage(string), R.color.lorvinia_black_alert);
                        }
                    }

                    @Override
                    public void onError() {
                        dismissDialog();
                        CommonUtils.showToast(RegisterActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                    }
                });
    }

    /**
     * Each run queues one empty message, and the handler then reposts this runnable one second
     * later. That pair forms the ticking loop.
     */
    Runnable sms_runnable = new Runnable() {
        @Override
        public void run() {
            sms_handler.sendEmptyMessage(0);
        }
    };

    // Refreshes the verification code button every second with the remaining wait time
    Handler sms_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // After 120000 ms the button is re-enabled. Before then it shows whole seconds left by
            // integer division: 30500 ms elapsed gives 120 - 30 = 90.
            if (System.currentTimeMillis() - ParamsUtils.lastSMSTime > 2 * 60 * 1000) {
                mCodeButton.setEnabled(true);
                mCodeButton.setClickable(true);
                mCodeButton.setText("获取验证码");
            } else {
                mCodeButton.setEnabled(false);
                mCodeButton.setClickable(false);
                mCodeButton.setText("" + (2 * 60 - (System.currentTimeMillis() - ParamsUtils.lastSMSTime) / 1000));
            }

            postDelayed(sms_runnable, 1000);
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removes the pending reposted tick, so the loop stops touching the button after the
        // activity is destroyed.
        sms_handler.removeCallbacks(sms_runnable);
    }

}
