/*
 * Signs a user in by name and password, with both fields prefilled from credentials saved earlier.
 * It validates the input, then posts the login along with a device-info string. The reply decides
 * the next screen: DeviceBindAlertActivity when the account has no current device, or
 * MainMenuActivity after the device and account data are saved. Credentials are saved through
 * ParamsUtils.saveLoginInfo only after the server returns result 1. The screen also links to
 * FindPasswordActivity and RegisterActivity.
 */
package cn.lorvinia.watch.activity.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private TextView mRegister;
    private TextView mResetPassword;
    private Button mLogin;
    /**
     * 登录名
     */
    private EditText mLoginName;
    /**
     * 密码
     */
    private EditText mLoginPassword;


    @Override
    public int initContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       getSwipeBackLayout().setEnableGesture(true);
       setShowTipWindow(false);
       mLoginName = (EditText) findViewById(R.id.login_phone_or_username);
       mLoginPassword = (EditText) findViewById(R.id.login_password);
       // Index 0 holds the saved name and index 1 the saved password, as the two setText calls use
       // them.
       String []loginInfo = ParamsUtils.getLoginInfo(LoginActivity.this);
       mLoginName.setText(loginInfo[0]);
       mLoginPassword.setText(loginInfo[1]);
       // The keyboard's Done action submits the form like the login button. Returning true for
       // every action consumes all editor actions on this field, not just Done.
       mLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               if (actionId == EditorInfo.IME_ACTION_DONE){
                   onLoginClickListener();
               }
               return true;
           }
       });
       mLogin = (Button) findViewById(R.id.login_btn_login);
       mResetPassword = (TextView) findViewById(R.id.login_btn_password);
       mRegister = (TextView) findViewById(R.id.login_btn_register);
       //为按钮添加点击事件
       mLogin.setOnClickListener(this);
       mResetPassword.setOnClickListener(this);
       mRegister.setOnClickListener(this);
   }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_btn_password:
                onResetPasswordClickListener();
                break;
            case R.id.login_btn_login:
                onLoginClickListener();
                break;
            case R.id.login_btn_register:
                onRegisterClickListener();
                break;
            default:
                break;
        }
    }

    /**
     * 登录按钮的点击事件
     */
    private void onLoginClickListener(){
        // Both values are trimmed before checking, so surrounding spaces never count toward the
        // 6-character minimum. Only the first failing rule is shown.
        String loginNameValue = mLoginName.getText().toString().trim();
        String loginPasswd = mLoginPassword.getText().toString().trim();
        String msg = "";
        boolean isBlank = false;
        if (loginNameValue.isEmpty()){
            isBlank = true;
            msg = "请填写用户名";
        }else if(loginPasswd.isEmpty()){
            isBlank = true;
            msg = "请填写密码";
        }else if (loginPasswd.length() < 6 ){
            isBlank = true;
            msg = "密码长度不能低于6位";
        }
        if (isBlank) {
            CommonUtils.showToast(this, msg, R.color.lorvinia_black_alert);
        }else {
            loginAuth(loginNameValue,loginPasswd);
        }
    }

    /**
     * 登录认证
     */
    private void loginAuth(final String name,final String password){
        HashMap<String, String> params = new HashMap<>();
        params.put("name",name);
        params.put("password",password);
        // The platform parameter is the fixed value "0" on every login.
        params.put("platform", "0");
        try {

            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            // sysinfo joins five values with '#': model, OS release, app versionName, screen
            // height and screen width, for example "Model#9#1.0#1920#1080". If the package lookup
            // throws, sysinfo is left out and the login is still sent.
            params.put("sysinfo", Build.MODEL+"#"
                            +Build.VERSION.RELEASE+"#"
                            +version+"#"
                            +CommonUtils.getScreenHeight(LoginActivity.this)+"#"
                            +CommonUtils.getScreenWidth(LoginActivity.this)
            );
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        helper.commonPostRequest(Base.SERVER_URL + Base.login, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在登录，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                dismissDialog();
                try{
                    JSONObject obj =  new JSONObject(string);
                    if (obj.getInt("result") == 1){
                        // Android's JSONObject.getString turns a JSON null into the text "null".
                        // So this branch covers accounts whose currentDevice is null, and sends
                        // them to the device-binding screen with only the account data saved.
                        if (obj.getJSONObject("data").getString("currentDevice").equals("null")){
                            ParamsUtils.saveAccountResult(LoginActivity.this, obj.getJSONObject("data"));
                            ParamsUtils.saveLoginInfo(LoginActivity.this,name,password);
                            //当前账户未绑定手表
                            Intent intent = new Intent(LoginActivity.this, DeviceBindAlertActivity.class);
                            Bundle bundle=new Bundle();

                            try {
                                // The data object is parsed again from its string form just to
                                // read _id. If that fails, the exception is printed and the
                                // activity starts without a uid extra.
                                JSONObject data = new JSONObject(obj.getString("data"));
                                bundle.putString("uid", data.getString("_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Login is removed from the back stack, so Back from the binding
                            // screen does not return here.
                            finish();
                        }else{
                            //保存登录状态
                            ParamsUtils.saveLoginInfo(LoginActivity.this,name,password);
                            // Both save calls run before their results are combined, so the
                            // account is still written when the device save fails. Only when both
                            // return true does the user move on to MainMenuActivity.
                            boolean deviceResult = ParamsUtils.saveDeviceResult(LoginActivity.this, obj.getJSONObject("data").getJSONObject("currentDevice"));
                            boolean accountResult = ParamsUtils.saveAccountResult(LoginActivity.this, obj.getJSONObject("data"));
                            if (deviceResult && accountResult){
                                Intent mIntent = new Intent();
                                mIntent.setClass(LoginActivity.this,MainMenuActivity.class);
                                startActivity(mIntent);
                                LoginActivity.this.finish();
                            }else {
                                CommonUtils.showToast(LoginActivity.this,"登录失败，请重试",R.color.lorvinia_black_alert);
                            }
                        }
                    }else {
                        // For any result other than 1, the data field carries the server's
                        // message, which is toasted.
                        CommonUtils.showToast(LoginActivity.this,obj.getString("data"), R.color.lorvinia_black_alert);
                    }
                }catch (JSONException e){
                    // A malformed reply is only logged. The dialog is already dismissed and the
                    // user gets no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(LoginActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * 重置密码按钮的点击事件
     */
    private void onResetPasswordClickListener(){
        //...找回密码事件
        Intent resetPassword = new Intent();
        // Login stays on the back stack beneath the reset screen, so finishing that screen returns
        // here.
        resetPassword.setClass(this,FindPasswordActivity.class);
        startActivity(resetPassword);
    }

    /**
     * 注册按钮的点击事件
     */
    private void onRegisterClickListener(){
        //...注册事件
        Intent register = new Intent();
        register.setClass(this,RegisterActivity.class);
        startActivity(register);
        // Unlike the reset path, login is finished here, so Back from registration does not return
        // to it.
        finish();
    }
}
