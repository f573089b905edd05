/*
 * Launch entry that decides whether to start the splash flow. When ParamsUtils.isLogin is already
 * set it closes itself and, if the launch extras carry a fromId equal to the bound device's sid,
 * opens that intercom detail. Otherwise it records such a matching fromId in
 * ParamsUtils.messageFromId, sets the flag and starts IndexActivity. Pause and resume are reported
 * to JPush.
 */
package cn.lorvinia.watch.activity.laucher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;
import cn.lorvinia.watch.activity.interestintercom.InterestingIntercomDetailActivity;
import cn.lorvinia.watch.param.ParamsUtils;

import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ParamsUtils.isLogin) {
            // finish only schedules the close, so the startActivity call below still opens the
            // detail screen.
            finish();
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("fromId") != null) {
                if (getIntent().getExtras().getString("fromId").equals(ParamsUtils.getDevice(this).getSid())) {
                    Intent intent = new Intent(this, InterestingIntercomDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("sid", getIntent().getExtras().getString("fromId"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        } else {
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("fromId") != null) {
                if (getIntent().getExtras().getString("fromId").equals(ParamsUtils.getDevice(this).getSid())) {
                    ParamsUtils.messageFromId = getIntent().getExtras().getString("fromId");
                }
            }
            // Set before starting IndexActivity, whose onCreate closes itself when the flag is
            // false.
            ParamsUtils.isLogin = true;
            MobclickAgent.updateOnlineConfig(getApplicationContext());
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    /**
     * Back is ignored while this screen is deciding where to go.
     */
    @Override
    public void onBackPressed() {
    }
}
