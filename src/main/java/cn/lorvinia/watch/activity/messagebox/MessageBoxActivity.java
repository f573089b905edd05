package cn.lorvinia.watch.activity.messagebox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.adapter.MessageBoxAdapter;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.MessageBoxModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息盒子：手表的消息（轨迹、SOS、开机、低电量、系统消息）
 */
public class MessageBoxActivity extends BaseActivity {

    SwipeRefreshLayout messagebox_swiperefresh = null;
    ListView messagebox_listview = null;
    LinearLayout messagebox_empty = null;
    MessageBoxAdapter adapter = null;
    ArrayList<MessageBoxModel> models = null;
    boolean isLoading = false;

    @Override
    public int initContentView() {
        return R.layout.activity_messagebox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("消息盒子");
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
        models = new ArrayList<MessageBoxModel>();
        init();
    }

    private void init() {
        messagebox_empty = (LinearLayout) findViewById(R.id.messagebox_empty);
        messagebox_swiperefresh = (SwipeRefreshLayout) findViewById(R.id.messagebox_swiperefresh);
        messagebox_swiperefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        messagebox_listview = (ListView) findViewById(R.id.messagebox_listview);
        messagebox_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading)
                    messagebox_swiperefresh.setRefreshing(false);
                else
                    loadMessages();
            }
        });
        adapter = new MessageBoxAdapter(this, models);
        messagebox_listview.setAdapter(adapter);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messagebox_swiperefresh.setRefreshing(true);
                loadMessages();
            }
        }, 300);
    }

    private void refreshEmpty() {
        messagebox_empty.setVisibility(models.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadMessages() {
        isLoading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.MESSAGE_REQUEST, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                messagebox_swiperefresh.setRefreshing(false);
                isLoading = false;
                ArrayList<MessageBoxModel> list = JsonParse.getMessageLists(response);
                if (list != null) {
                    models.clear();
                    models.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtils.showToast(MessageBoxActivity.this, JsonParse.getDataMessage(response), R.color.lorvinia_black_alert);
                }
                refreshEmpty();
            }

            @Override
            public void onError() {
                messagebox_swiperefresh.setRefreshing(false);
                isLoading = false;
                refreshEmpty();
                CommonUtils.showToast(MessageBoxActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messagebox, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_messagebox_delete) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除全部消息吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMessages();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteMessages() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.MSG_DEL_URL, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在删除消息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                if (JsonParse.getResult(response) == 1) {
                    models.clear();
                    adapter.notifyDataSetChanged();
                    refreshEmpty();
                    CommonUtils.showToast(MessageBoxActivity.this, "删除成功", R.color.lorvinia_black_alert);
                } else {
                    CommonUtils.showToast(MessageBoxActivity.this, "删除失败，请重试", R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(MessageBoxActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }
}
