package cn.lorvinia.watch.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.WebDetailActivity;
import cn.lorvinia.watch.activity.babycenter.BabyCenterActivity;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.courselist.CourseListActivity;
import cn.lorvinia.watch.activity.family.FamilyListActivity;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

/**
 * 设置菜单
 * 	 extra：isShowFamilyTip（有待审核的家庭成员时，家庭成员一栏显示红点）
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    TextView setting_account = null;
    TextView setting_watch = null;
    TextView setting_babycenter = null;
    View setting_family = null;
    ImageView setting_family_tip = null;
    TextView setting_course = null;
    TextView setting_feedback = null;
    TextView setting_about = null;
    TextView setting_service = null;
    TextView setting_update = null;
    TextView setting_loginout = null;

    boolean isShowFamilyTip = false;

    @Override
    public int initContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);

        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("设置");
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

        if (getIntent().getExtras() != null) {
            isShowFamilyTip = getIntent().getExtras().getBoolean("isShowFamilyTip");
        }

        setting_account = (TextView) findViewById(R.id.setting_account);
        setting_watch = (TextView) findViewById(R.id.setting_watch);
        setting_babycenter = (TextView) findViewById(R.id.setting_babycenter);
        setting_family = findViewById(R.id.setting_family);
        setting_family_tip = (ImageView) findViewById(R.id.setting_family_tip);
        setting_course = (TextView) findViewById(R.id.setting_course);
        setting_feedback = (TextView) findViewById(R.id.setting_feedback);
        setting_about = (TextView) findViewById(R.id.setting_about);
        setting_service = (TextView) findViewById(R.id.setting_service);
        setting_update = (TextView) findViewById(R.id.setting_update);
        setting_loginout = (TextView) findViewById(R.id.setting_loginout);

        setting_account.setOnClickListener(this);
        setting_watch.setOnClickListener(this);
        setting_babycenter.setOnClickListener(this);
        setting_family.setOnClickListener(this);
        setting_course.setOnClickListener(this);
        setting_feedback.setOnClickListener(this);
        setting_about.setOnClickListener(this);
        setting_service.setOnClickListener(this);
        setting_update.setOnClickListener(this);
        setting_loginout.setOnClickListener(this);

        setting_family_tip.setVisibility(isShowFamilyTip ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.setting_account:
                intent = new Intent(this, SettingAccountActivity.class);
                break;
            case R.id.setting_watch:
                intent = new Intent(this, SettingWatchActivity.class);
                break;
            case R.id.setting_babycenter:
                intent = new Intent(this, BabyCenterActivity.class);
                break;
            case R.id.setting_family:
                isShowFamilyTip = false;
                setting_family_tip.setVisibility(View.GONE);
                intent = new Intent(this, FamilyListActivity.class);
                break;
            case R.id.setting_course:
                intent = new Intent(this, CourseListActivity.class);
                break;
            case R.id.setting_feedback:
                intent = new Intent(this, SettingFeedbackActivity.class);
                break;
            case R.id.setting_about:
                intent = getWebIntent("关于我们", Base.SERVER_URL + Base.SETTING_ABOUT_LORVINIA_URL);
                break;
            case R.id.setting_service:
                intent = getWebIntent("服务协议", Base.SERVER_URL + Base.SETTING_ABOUT_SERVICE_URL);
                break;
            case R.id.setting_update:
                CommonUtils.checkUpdate(this, true);
                break;
            case R.id.setting_loginout:
                loginOut();
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private Intent getWebIntent(String title, String url) {
        Intent intent = new Intent(this, WebDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        return intent;
    }

    private void loginOut() {
        ParamsUtils.clearAll(this, true);
        Intent intent = new Intent(this, IndexActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "loginout");
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
