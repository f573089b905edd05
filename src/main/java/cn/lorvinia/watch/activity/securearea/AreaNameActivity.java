package cn.lorvinia.watch.activity.securearea;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;

/**
 * 安全区域的名称。由 SecureAreaNewActivity 以请求码 10014 打开，传入 "nickname"（当前名称，没有时为“家”），
 * 确定后以 RESULT_OK 返回 "name"。名称不能为空。
 */
public class AreaNameActivity extends BaseActivity {
    EditText areaname_edit = null;

    @Override
    public int initContentView() {
        return R.layout.activity_areaname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("区域名称");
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
        init();
    }

    private void init() {
        areaname_edit = (EditText) findViewById(R.id.areaname_edit);
        String name = getIntent().getStringExtra("nickname");
        if (name == null || name.equals("")) {
            name = "家";
        }
        areaname_edit.setText(name);
        areaname_edit.setSelection(name.length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.secure_area_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            String name = areaname_edit.getText().toString().trim();
            if (name.equals("")) {
                CommonUtils.showToast(this, "安全区域名称不能为空", R.color.lorvinia_black_alert);
            } else {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
