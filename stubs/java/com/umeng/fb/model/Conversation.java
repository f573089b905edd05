/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.model.Conversation: the user's conversation with
 * the app's feedback service. The service stand-in accepts the user's replies and sends none back:
 * sync reports the replies added since the last sync as sent and no new service replies.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {

    private final List<Reply> mUnsent = new ArrayList<Reply>();

    public synchronized void addUserReply(String content) {
        mUnsent.add(new Reply(content, UUID.randomUUID().toString(), Reply.TYPE_USER_REPLY,
                System.currentTimeMillis(), Reply.CONTENT_TYPE_TEXT_REPLY, -1f));
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent;
        synchronized (this) {
            sent = new ArrayList<Reply>(mUnsent);
            mUnsent.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveDevReply(new ArrayList<Reply>());
                    listener.onSendUserReply(sent);
                }
            }
        });
    }
}
