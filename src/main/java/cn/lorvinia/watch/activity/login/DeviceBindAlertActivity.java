package cn.lorvinia.watch.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.param.ParamsUtils;

import com.zbar.lib.CaptureActivity;

/**
 * 提示扫描手表的二维码来绑定手表
 * 	 extra：uid
 */
public class DeviceBindAlertActivity extends BaseActivity {

    Button devicebindalert_scan = null;
    Button devicebindalert_loginout = null;

    @Override
    public int initContentView() {
        return R.layout.activity_devicebindalert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("绑定手表");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        devicebindalert_scan = (Button) findViewById(R.id.devicebindalert_scan);
        devicebindalert_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(DeviceBindAlertActivity.this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, ParamsUtils.device_bind_alert);
            }
        });

        devicebindalert_loginout = (Button) findViewById(R.id.devicebindalert_loginout);
        devicebindalert_loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOut();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ParamsUtils.device_bind_alert && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, DeviceBindResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("result", data.getExtras().getString("result"));
            bundle.putString("uid", getIntent().getExtras().getString("uid"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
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

    /**
     * 还没有手表时这里就是首页，返回键退出应用（同主界面）
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, IndexActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "finish");
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
