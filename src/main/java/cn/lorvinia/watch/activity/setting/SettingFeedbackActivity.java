package cn.lorvinia.watch.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.adapter.FeedBackAdapter;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.images.PhotoSelectorActivity;
import cn.lorvinia.watch.param.ParamsUtils;

import com.lantador.umenglib.UMengB;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.util.c;

import net.renvifen.waawor.android.widget.FeedBackListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：与客服的对话，用户的回复（文字或图片）在右侧，客服的回复在左侧
 * 	 所有回复都按账号保存在本地数据库中
 */
public class SettingFeedbackActivity extends BaseActivity {

    /** 一次最多选择的图片数 */
    private static final int MAX_PICTURES = 3;

    FeedBackListView feedback_listview = null;
    EditText feedback_edit = null;
    Button feedback_send = null;
    ImageView feedback_picture = null;

    FeedBackAdapter adapter = null;
    ArrayList<Reply> replys = null;
    Conversation conversation = null;
    String mobile = null;

    /** 图片压缩保存完成，msg.obj为图片名 */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String path = c.b(SettingFeedbackActivity.this, (String) msg.obj);
            addReply(new Reply(path, "", "user_reply", System.currentTimeMillis(), "image_reply", -1f));
        }
    };

    @Override
    public int initContentView() {
        return R.layout.activity_setting_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);

        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("意见反馈");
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

        mobile = ParamsUtils.getAccount(this).getMobile();
        conversation = new FeedbackAgent(this).getDefaultConversation();
        init();
        sync();
    }

    private void init() {
        replys = DBModel.getInstance(this).getUmeng(mobile);
        adapter = new FeedBackAdapter(this, replys);

        feedback_listview = (FeedBackListView) findViewById(R.id.feedback_listview);
        feedback_listview.setAdapter(adapter);
        feedback_listview.setOnResizeListener(new FeedBackListView.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                scrollToBottom();
            }
        });
        scrollToBottom();

        feedback_edit = (EditText) findViewById(R.id.feedback_edit);
        feedback_send = (Button) findViewById(R.id.feedback_send);
        feedback_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        feedback_picture = (ImageView) findViewById(R.id.feedback_picture);
        feedback_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingFeedbackActivity.this, PhotoSelectorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("maxChoice", MAX_PICTURES);
                intent.putExtras(bundle);
                startActivityForResult(intent, ParamsUtils.umeng_pic);
            }
        });
    }

    private void sendText() {
        String text = feedback_edit.getText().toString().trim();
        if (text.equals("")) {
            CommonUtils.showToast(this, "请输入反馈内容", R.color.lorvinia_black_alert);
            return;
        }
        feedback_edit.setText("");
        conversation.addUserReply(text);
        addReply(new Reply(text, "", "user_reply", System.currentTimeMillis(), "text_reply", -1f));
        sync();
    }

    /**
     * 保存一条回复并显示
     */
    private void addReply(Reply reply) {
        DBModel.getInstance(this).insertUmeng(reply, mobile);
        replys.add(reply);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * 发送用户的回复，接收客服的回复
     */
    private void sync() {
        conversation.sync(new SyncListener() {
            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                if (replyList == null || isFinishing()) {
                    return;
                }
                for (int i = 0; i < replyList.size(); i++) {
                    addReply(replyList.get(i));
                }
            }

            @Override
            public void onSendUserReply(List<Reply> replyList) {
            }
        });
    }

    private void scrollToBottom() {
        if (adapter.getCount() > 0) {
            feedback_listview.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ParamsUtils.umeng_pic && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getExtras().getStringArrayList("images");
            if (images == null) {
                return;
            }
            for (int i = 0; i < images.size(); i++) {
                String name = "feedback_" + System.currentTimeMillis() + "_" + i + ".jpg";
                UMengB.saveCompressedImage(this, Uri.fromFile(new File(images.get(i))), name, imageHandler);
            }
        }
    }
}
