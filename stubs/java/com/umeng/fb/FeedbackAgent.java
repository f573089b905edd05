/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent: hands out the app's default
 * conversation with the feedback service (one per process; the app keeps its own copy of the replies).
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private static Conversation sDefaultConversation;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            if (sDefaultConversation == null) {
                sDefaultConversation = new Conversation();
            }
            return sDefaultConversation;
        }
    }
}
