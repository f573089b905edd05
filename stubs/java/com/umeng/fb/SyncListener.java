/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.SyncListener: told on the main thread, after
 * Conversation.sync, of the service's new replies and of the user's replies just sent.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onReceiveDevReply(List<Reply> replyList);

    void onSendUserReply(List<Reply> replyList);
}
