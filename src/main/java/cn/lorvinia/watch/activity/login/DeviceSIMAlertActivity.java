/*
 * Final screen after device setup, with a single next button. On click it reads the "fromWhere"
 * extra: a registration flow marks the user as logged in and opens IndexActivity, and any other
 * flow opens BabyCenterActivity. The activity finishes in both cases. Since back presses are
 * swallowed, the next button is the only way to leave.
 */
package cn.lorvinia.watch.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.babycenter.BabyCenterActivity;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.param.ParamsUtils;

public class DeviceSIMAlertActivity extends BaseActivity {

    private Button mNext;

    @Override
    public int initContentView() {
        return R.layout.activity_device_sim_alert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("设置成功");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }


    private void init() {
        mNext = (Button) findViewById(R.id.next);
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getInt yields 0 when the key is absent, so a missing extra counts as
                // registration only if BIND_FROM_REGIST equals 0.
                if(getIntent().getExtras().getInt("fromWhere")==ParamsUtils.BIND_FROM_REGIST){
                    backToMainMenu();
                }else{
                    backBabyCenter();
                }
            }
        });
    }

    private void backToMainMenu() {
        // Sets the shared static login flag before IndexActivity opens with "from" set to "main".
        ParamsUtils.isLogin=true;
        Intent intent=new Intent(this, IndexActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("from","main");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void backBabyCenter() {
        Intent intent=new Intent(this, BabyCenterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The empty body ignores the back key, keeping the user on this screen until next is pressed.
     */
    @Override
    public void onBackPressed() {
    }
}
