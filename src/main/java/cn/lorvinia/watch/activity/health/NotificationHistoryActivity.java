/*
 * Shows the reminders already sent for the current device and lets the user delete all of them.
 * init sets up the pull-to-refresh layout, binds the adapter to the shared models list, and starts
 * the first load after 300 ms. loadLoveHistory replaces the list contents and refreshes the
 * adapter, while isLoading stops a pull from starting a second request while one is running. The
 * delete menu item asks for confirmation and then calls love_deleteBySid, which clears the list
 * and closes the screen when the server reports result 1.
 */
package cn.lorvinia.watch.activity.health;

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
import android.widget.ListView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.adapter.NotificationHistoryAdapter;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.LoveHistoryModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationHistoryActivity extends BaseActivity {
    ListView nohis_listview = null;
    SwipeRefreshLayout nohis_swiperefresh = null;
    NotificationHistoryAdapter adapter = null;
    /**
     * The adapter is built around this same list instance, so after init it is only cleared and
     * refilled, never reassigned.
     */
    ArrayList<LoveHistoryModel> models = null;
    /**
     * Set to true when a history request starts and back to false in both of its callbacks.
     */
    boolean isLoading = false;

    @Override
    public int initContentView() {
        return R.layout.activity_notificationhistory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("历史消息");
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
        // Must be created before init, because the adapter is constructed with this list.
        models = new ArrayList<LoveHistoryModel>();
        init();
    }

    private void init(){
        nohis_swiperefresh = (SwipeRefreshLayout) findViewById(R.id.nohis_swiperefresh);
        nohis_swiperefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        nohis_listview = (ListView)findViewById(R.id.nohis_listview);
        nohis_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during an active load only stops the spinner; the running request still
                // updates the list when it returns.
                if(isLoading)
                    nohis_swiperefresh.setRefreshing(false);
                else
                    loadLoveHistory();
            }
        });
        adapter = new NotificationHistoryAdapter(this,models,nohis_listview);
        nohis_listview.setAdapter(adapter);
        // setRefreshing(true) does not trigger onRefresh, so the first load shows the spinner by
        // hand and calls loadLoveHistory itself, 300 ms after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nohis_swiperefresh.setRefreshing(true);
                loadLoveHistory();
            }
        }, 300);
    }

    private void loadLoveHistory(){
        isLoading = true;
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        // No start listener is passed, so the refresh spinner is the only progress shown while
        // history loads.
        helper.commonPostRequest(Base.SERVER_URL + Base.love_history, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                nohis_swiperefresh.setRefreshing(false);
                isLoading = false;
                // The old entries are dropped before the parsed ones are added, so each load
                // replaces the list rather than appending to it.
                models.clear();
                models.addAll(JsonParse.getHistoryModelList(response));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                // On a network error the list keeps whatever it showed before, and only a toast is
                // added.
                nohis_swiperefresh.setRefreshing(false);
                isLoading = false;
                CommonUtils.showToast(NotificationHistoryActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_messagebox, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_messagebox_delete){
            // Asks before deleting; the negative button does nothing beyond closing the dialog.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除全部历史消息吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            love_deleteBySid();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void love_deleteBySid(){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.love_deleteBySid, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在清除历史消息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                // The server message is shown for every response; only a result of 1 empties the
                // local list and closes the screen 2 seconds later.
                CommonUtils.showToast(NotificationHistoryActivity.this, JsonParse.getDataMessage(response), R.color.lorvinia_black_alert);
                if(JsonParse.getResult(response) == 1){
                    models.clear();
                    adapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(NotificationHistoryActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }
}
