/*
 * Shows the launch splash and, while ParamsUtils.isLogin is set, logs in automatically with the
 * saved credentials. The stored advertisement image is shown from local storage, and a newer ad is
 * fetched in the background for the next launch. The login reply sends the user to device binding,
 * the main menu or PreAdActivity, but not before about three seconds have passed since the request
 * started. If the user taps the ad first, the reply is parked in waitString and replayed by
 * operResultCallBack when the ad page returns RESULT_OK. The static ParamsUtils.isUpdateAdv flag
 * keeps this screen's ad downloads from overlapping.
 */
package cn.lorvinia.watch.activity.laucher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.WebDetailActivity;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.login.DeviceBindAlertActivity;
import cn.lorvinia.watch.activity.login.PreAdActivity;
import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.AdvModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
    ImageView splash_image = null;
    /**
     * Set when the login request starts; operCallBack subtracts it from the reply time to work out
     * how much longer the splash must stay.
     */
    long authStartTime = 0;
    /**
     * True while the ad page opened from the splash image is showing; any login outcome in that
     * time is stored instead of acted on.
     */
    boolean isJumpToAdv = false;
    /**
     * Null means no login reply is waiting; an empty string means a deferred network failure,
     * which operResultCallBack turns into the error toast and PreAdActivity.
     */
    String waitString = null;

    @Override
    public int initContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTipWindow(false);
        // SplashActivity sets this flag before starting this screen, so an instance created
        // without it closes at once.
        if (!ParamsUtils.isLogin) {
            finish();
        } else {
            splash_image = (ImageView) findViewById(R.id.splash_image);
            // Measures the image once after its first layout, when getHeight is no longer zero;
            // the listener removes itself so later layout passes do not recompute it.
            splash_image.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                 ViewTreeObserver.OnGlobalLayoutListener

                                                                                 () {
                                                                                     @Override
                                                                                     public void onGlobalLayout() {
                                                                                         // Above SDK 19 the status bar height is also
                                                                                         // subtracted; for example, an image 1920 high on an
                                                                                         // 1800 screen with a 60 status bar gives extraHeight
                                                                                         // 60.
                                                                                         if (Build.VERSION.SDK_INT > 19) {
                                                                                             ParamsUtils.extraHeight = splash_image.getHeight() -
                                                                                                     CommonUtils.getScreenHeight(IndexActivity.this) -
                                                                                                     CommonUtils.getStataBar(IndexActivity.this);
                                                                                         } else {
                                                                                             ParamsUtils.extraHeight = splash_image.getHeight() -
                                                                                                     CommonUtils.getScreenHeight(IndexActivity.this);
                                                                                         }
                                                                                         splash_image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                                     }
                                                                                 }
            );
            // The last ad whose image loadAdv downloaded successfully, or null on first run.
            final AdvModel advModel = DBModel.getInstance(this).getAdvModel();

            if (advModel != null) {
                File file;
                String url = advModel.getImageUrl();
                String dirPath = ParamsUtils.advDir;
                // The local file name is the last URL path segment with any query dropped, so an
                // image URL ending in /ads/a.jpg?v=2 is looked for as advDir/a.jpg.
                if (url.indexOf("?") != -1) {
                    String urlWithoutQuery = url.substring(0, url.indexOf("?"));
                    file = new File(dirPath + File.separator + urlWithoutQuery.substring(urlWithoutQuery.lastIndexOf("/") + 1));
                } else {
                    file = new File(dirPath + File.separator + url.substring(url.lastIndexOf("/") + 1));
                }
                //是否已下载广告
                if (file.exists()) {
                    ImageLoader.getInstance().displayImage("file://" + file.getPath(), splash_image);
                } else if (!ParamsUtils.isUpdateAdv) {
                    ParamsUtils.isUpdateAdv = true;
                    helper.downloadFile(advModel.getImageUrl() + "?imageMogr2/thumbnail/!50p", ParamsUtils.advDir, new OKHttpHelper.RequestListener
                            () {
                        @Override
                        public void onSuccess(String string) {
                            ParamsUtils.isUpdateAdv = false;
                        }

                        @Override
                        public void onError() {
                            ParamsUtils.isUpdateAdv = false;
                        }
                    }, null);
                }
                // Opening the ad sets isJumpToAdv first, so a login reply that arrives while the
                // ad page is open does not navigate away under it; request code ParamsUtils.adv
                // routes its return to onActivityResult.
                splash_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isJumpToAdv = true;
                        if (!advModel.getAction().equals("")) {
                        }
                        Intent intent = new Intent(IndexActivity.this, WebDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "广告");
                        bundle.putString("url", advModel.getAction());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ParamsUtils.adv);
                    }
                });
            }
            // Both requests run in parallel; loadAdv only refreshes the cache and does not change
            // the image shown now.
            loadAdv();
            userLoginAuth();
        }
    }

    /**
     * Asks the server for the current welcome ad with an empty parameter map, and stores it in the
     * database only after its image has downloaded, so a model saved here always has a completed
     * download behind it.
     */
    private void loadAdv() {
        final OKHttpHelper helper = new OKHttpHelper();
        final HashMap<String, String> params = new HashMap<>();
        helper.commonPostRequest(Base.SERVER_URL + Base.welcomeAds, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                final AdvModel advModel = JsonParse.getAdvModel(string);
                // Skips when the reply does not parse to an ad, the ad is already stored, or
                // another download holds the flag.
                if (advModel == null || DBModel.getInstance(IndexActivity.this).checkIsAddAdv(advModel) || ParamsUtils.isUpdateAdv) {
                    return;
                }
                ParamsUtils.isUpdateAdv = true;
                helper.downloadFile(advModel.getImageUrl() + "?imageMogr2/thumbnail/!50p", ParamsUtils.advDir, new OKHttpHelper.RequestListener() {
                    @Override
                    public void onSuccess(String string) {
                        DBModel.getInstance(IndexActivity.this).addAdvModel(advModel);
                        ParamsUtils.isUpdateAdv = false;
                    }

                    @Override
                    public void onError() {
                        ParamsUtils.isUpdateAdv = false;
                    }
                }, null);
            }

            // Failures are ignored; the splash keeps the ad it already had.
            @Override
            public void onError() {
            }
        });
    }

    /**
     * Without a saved name and password, or when the stored login state is not 1, the user goes to
     * PreAdActivity under finish_result, whose RESULT_OK closes this screen.
     */
    private void userLoginAuth() {
        String[] userInfo = ParamsUtils.getLoginInfo(this);
        if (userInfo[0].isEmpty() || userInfo[1].isEmpty() || ParamsUtils.getLoginState(this) != 1) {
            Intent intent_loginout = new Intent(this, PreAdActivity.class);
            startActivityForResult(intent_loginout, ParamsUtils.finish_result);
        } else {
            auth(userInfo[0], userInfo[1]);
        }
    }

    /**
     * Sends the saved credentials with platform "0" and a sysinfo string of
     * model#release#versionName#screenHeight#screenWidth, e.g. "X1#9#1.2#1800#1080".
     */
    private void auth(String name, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("password", password);
        params.put("platform", "0");
        // If the package lookup fails, sysinfo is left out and the request is still sent.
        try {
            params.put("sysinfo", android.os.Build.MODEL + "#" + android.os.Build.VERSION.RELEASE + "#" +
                    getPackageManager().getPackageInfo(getPackageName(), 0)
                            .versionName + "#" + CommonUtils.getScreenHeight(this) + "#" + CommonUtils.getScreenWidth(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        helper.commonPostRequest(Base.SERVER_URL + Base.login, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // Timing starts when the request starts, not when the activity was created.
                authStartTime = System.currentTimeMillis();
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                operCallBack(string);
            }

            @Override
            public void onError() {
                // A failed request is mapped to an empty string, which operCallBack treats as a
                // network error.
                operCallBack("");
            }
        });
    }

    /**
     * Turns the login reply into navigation: an empty string is a network error; result 1 with no
     * current device goes to device binding; result 1 with a device goes to the main menu if both
     * saves succeed; anything else shows a toast (the server's data text, or "login failed, please
     * log in manually") and returns to PreAdActivity. Each branch stores the raw reply in
     * waitString instead when the ad page is open.
     */
    private void operCallBack(final String string) {
        if (string.equals("")) {
            if (!isJumpToAdv) {
                CommonUtils.showToast(this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                Intent intent_loginout = new Intent(this, PreAdActivity.class);
                startActivityForResult(intent_loginout, ParamsUtils.finish_result);
            } else {
                waitString = "";
            }
        } else {
            try {
                final JSONObject obj = new JSONObject(string);
                if (obj.getInt("result") == 1) {
                    // The delay is max(0, 3000 - displayTime): a reply after 1200 ms waits 1800 ms
                    // more, one after 3500 ms goes at once.
                    final long displayTime = System.currentTimeMillis() - authStartTime;
                    // getString returns the text "null" when the server sends JSON null, which
                    // marks an account with no bound device.
                    if (obj.getJSONObject("data").getString("currentDevice").equals("null")) {
                        ParamsUtils.saveAccountResult(this, obj.getJSONObject("data"));
                        // Re-parses the data object as a string only to read the account id passed
                        // on to DeviceBindAlertActivity.
                        final String uid = new JSONObject(obj.getString("data")).getString("_id");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // isJumpToAdv is read when the delay ends, so a tap on the ad
                                // during the wait still defers navigation.
                                if (!isJumpToAdv) {
                                    Intent intent = new Intent(IndexActivity.this, DeviceBindAlertActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("uid", uid);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    // The whole reply is kept rather than the decision, so
                                    // operResultCallBack parses it again and saves the account a
                                    // second time.
                                    waitString = string;
                                }
                            }
                        }, displayTime > 3000 ? 0 : 3000 - displayTime);
                    } else {
                        boolean deviceResult = ParamsUtils.saveDeviceResult(this, obj.getJSONObject
                                ("data").getJSONObject("currentDevice"));
                        boolean accountResult = ParamsUtils.saveAccountResult(this, obj.getJSONObject("data"));
                        if (deviceResult && accountResult) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isJumpToAdv) {
                                        Intent intent = new Intent(IndexActivity.this, MainMenuActivity.class);
                                        startActivity(intent);
                                    } else {
                                        waitString = string;
                                    }
                                }
                            }, displayTime > 3000 ? 0 : 3000 - displayTime);
                        } else {
                            if (!isJumpToAdv) {
                                CommonUtils.showToast(this, "登录失败，请手动登录", R.color.lorvinia_black_alert);
                                Intent intent_loginout = new Intent(this, PreAdActivity.class);
                                startActivityForResult(intent_loginout, ParamsUtils.finish_result);
                            } else {
                                waitString = string;
                            }
                        }
                    }
                } else {
                    if (!isJumpToAdv) {
                        CommonUtils.showToast(this, obj.getString("data"), R.color.lorvinia_black_alert);
                        Intent intent_loginout = new Intent(this, PreAdActivity.class);
                        startActivityForResult(intent_loginout, ParamsUtils.finish_result);
                    } else {
                        waitString = string;
                    }
                }
            } catch (JSONException e) {
                // Malformed or incomplete JSON is handled like a network failure; the recursive
                // call takes the empty-string branch and does not recurse again.
                e.printStackTrace();
                operCallBack("");
            }
        }
    }

    /**
     * Replays a reply parked in waitString once the ad page has returned: the same decisions as
     * operCallBack, without the three-second delay or the ad check, because the splash has already
     * been shown long enough.
     */
    private void operResultCallBack(String string) {
        if (string.equals("")) {
            CommonUtils.showToast(this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            Intent intent_loginout = new Intent(this, PreAdActivity.class);
            startActivityForResult(intent_loginout, ParamsUtils.finish_result);
        } else {
            try {
                JSONObject obj = new JSONObject(string);
                if (obj.getInt("result") == 1) {
                    if (obj.getJSONObject("data").getString("currentDevice").equals("null")) {
                        ParamsUtils.saveAccountResult(this, obj.getJSONObject("data"));
                        String uid = new JSONObject(obj.getString("data")).getString("_id");
                        Intent intent = new Intent(this, DeviceBindAlertActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", uid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        boolean deviceResult = ParamsUtils.saveDeviceResult(this, obj.getJSONObject
                                ("data").getJSONObject("currentDevice"));
                        boolean accountResult = ParamsUtils.saveAccountResult(this, obj.getJSONObject("data"));
                        if (deviceResult && accountResult) {
                            Intent intent = new Intent(this, MainMenuActivity.class);
                            startActivity(intent);
                        } else {
                            CommonUtils.showToast(this, "登录失败，请手动登录", R.color.lorvinia_black_alert);
                            Intent intent_loginout = new Intent(this, PreAdActivity.class);
                            startActivityForResult(intent_loginout, ParamsUtils.finish_result);
                        }
                    }
                } else {
                    CommonUtils.showToast(this, obj.getString("data"), R.color.lorvinia_black_alert);
                    Intent intent_loginout = new Intent(this, PreAdActivity.class);
                    startActivityForResult(intent_loginout, ParamsUtils.finish_result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // As in operCallBack, a parse error falls back to the network-error path.
                operResultCallBack("");
            }
        }
    }

    /**
     * A reused instance receives a "from" extra: "login" or "loginout" reopens PreAdActivity,
     * "finish" clears the login flag and closes, "main" runs the automatic login again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String type = bundle.getString("from");
            if (type.equals("loginout") || type.equals("login")) {
                Intent intent_loginout = new Intent(this, PreAdActivity.class);
                startActivityForResult(intent_loginout, ParamsUtils.finish_result);
            } else if (type.equals("finish")) {
                ParamsUtils.isLogin = false;
                finish();
            } else if (type.equals("main")) {
                userLoginAuth();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; other results leave the splash open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ParamsUtils.finish_result) {
                // Clearing the flag before finishing lets the next SplashActivity launch start
                // this screen afresh.
                ParamsUtils.isLogin = false;
                finish();
            } else if (requestCode == ParamsUtils.adv) {
                // If the login reply has not arrived yet, waitString is still null; clearing
                // isJumpToAdv below lets it navigate normally when it does.
                if (waitString != null) {
                    operResultCallBack(waitString);
                }
                isJumpToAdv = false;
            }
        }
    }

    /**
     * Back is swallowed so the splash cannot be dismissed in the middle of the login flow.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag on any destruction, so SplashActivity starts IndexActivity again on the
        // next launch.
        ParamsUtils.isLogin = false;
    }
}
