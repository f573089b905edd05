/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.model.Reply (the SDK was a manual download, not
 * served by any Maven repository): one message of a feedback conversation.
 */
package com.umeng.fb.model;

public class Reply {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String CONTENT_TYPE_TEXT_REPLY = "text_reply";

    public String content;
    public String type;
    public long created_at;
    public String content_type;

    public Reply(String content, String reply_id, String type, long created_at, String content_type,
                 float audio_duration) {
        this.content = content;
        this.type = type;
        this.created_at = created_at;
        this.content_type = content_type;
    }
}
