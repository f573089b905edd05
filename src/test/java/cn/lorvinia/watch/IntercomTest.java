/*
 * Robolectric tests for the intercom voice chat between a parent and a watch, run against a stub
 * server. A test signs in two parents and joins both to one watch's family, then opens the
 * intercom from the main menu. It records by sending touch events to the record button, copying a
 * stub voice file to the path the screen picked. Results are checked in the local message database
 * as well as in the list rows and on the server. The send, fail and resend path is shared by the
 * tests for both watch versions; they differ only in which Base upload field is pointed at a dead
 * address.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;
import cn.lorvinia.watch.activity.family.FamilyDetailActivity;
import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.common.MediaPlayManager;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.MessageDetailModel;
import cn.lorvinia.watch.param.Base;

@RunWith(RobolectricTestRunner.class)
public class IntercomTest {

    /**
     * Two parents' phone numbers with one shared password; ME is the signed-in user whose
     * recordings show on the right side of the chat.
     */
    private static final String ME = "13812340901", MUM = "13812340902", PW = "abc123";

    /** Records for ms (the recorder is shadowed: the file is put where the screen records), sliding up or not. */
    private static MessageDetailModel hold(Activity chat, long ms, boolean slideUp) throws Exception {
        View button = chat.findViewById(R.id.record_voice_btn);
        // The screen picks recordFileName on the press, so the field is read only after
        // ACTION_DOWN.
        touch(button, MotionEvent.ACTION_DOWN, 20);
        File file = new File((String) ReflectionHelpers.getField(chat, "recordFileName"));
        file.getParentFile().mkdirs();
        // Gives the upload real bytes at that path, because the shadowed recorder writes no audio.
        Files.copy(new File("stubs/server/voice.amr").toPath(), file.toPath());
        // The time between press and release is the recording's length, for example 1800 ms, which
        // is stored as duration "2".
        Screens.pass(ms);
        if (slideUp) {
            // A move to y = -100, above the button, before the release is the slide-up gesture;
            // the tests expect it to send nothing.
            touch(button, MotionEvent.ACTION_MOVE, -100);
        }
        touch(button, MotionEvent.ACTION_UP, slideUp ? -100 : 20);
        Screens.pass(1500);
        List<MessageDetailModel> rows = rows(chat);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1); // the newest
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, x is fixed at 10 and meta state is 0; only the
        // action and y change between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private static List<MessageDetailModel> rows(Activity chat) {
        // Reads the rows stored in the database for the chat's own sid, so the assertions see what
        // was saved rather than what the list happens to show.
        return DBModel.getInstance(chat).getOneMessageDetailModelsGroup(chat, (String) ReflectionHelpers.getField(chat, "sid"), -1);
    }

    /** Signed in with the watch, with MUM in its family, on the intercom opened from the main menu. */
    private static Activity intercom(String sid) throws Exception {
        Screens.fresh();
        Screens.signIn(ME, PW, sid);
        // The sign-in returns the user's JSON object; its _id is the uid the family posts need.
        String mum = Screens.signIn(MUM, PW, null).getString("_id");
        // Two bangDevice posts for MUM's uid on this watch, action 1 (with her call name) and then
        // action 2, make her a member of its family.
        Screens.post(Base.bangDevice, "uid", mum, "sid", sid, "action", "1", "callName", "妈妈");
        Screens.post(Base.bangDevice, "uid", mum, "sid", sid, "action", "2");
        // Signing ME in again yields his own _id, which setCallName needs so that his call name is
        // "爸爸".
        String me = Screens.signIn(ME, PW, null).getString("_id");
        Screens.post(Base.setCallName, "uid", me, "callName", "爸爸");
        return fromMenu();
    }

    private static Activity fromMenu() throws Exception {
        Activity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        Screens.settle(500);
        // Drains every Intent the menu started while loading, so the next one taken is the
        // intercom's.
        while (Screens.nextStarted() != null) {
        }
        menu.findViewById(R.id.btn_interesting_intercom).performClick();
        return Screens.open(Screens.nextStarted());
    }

    private static View row(Activity chat, int i) {
        return ((ListView) chat.findViewById(R.id.message_detail_listview)).getChildAt(i);
    }

    /** Sent (and seen by the other family member), then failed with the upload address down, then resent. */
    private static Activity sendFailResend(String sid, String field, String content) throws Exception {
        Activity chat = intercom(sid);
        // A 1800 ms hold gives state "1" (sent) and duration "2".
        MessageDetailModel sent = hold(chat, 1800, false);
        assertEquals("1", sent.getMessage_detail_state());
        assertEquals("2", sent.getMessage_detail_duration());
        String stored = Screens.post(Base.chat_getMessage, "mobile", MUM);
        assertTrue(stored.contains("\"messageId\":\"" + sent.getMessage_detail_id() + "\""));
        // The server keeps the file name behind a route fragment that depends on the watch
        // version: "?filename=" or "/qiniu/".
        assertTrue(stored.contains(content + new File(sent.getMessage_detail_filename()).getName() + "\""));

        // Pointing the upload address at port 1 of the same server makes only this one send fail;
        // the old value is put back at once so the resend can succeed.
        String up = ReflectionHelpers.getStaticField(Base.class, field);
        ReflectionHelpers.setStaticField(Base.class, field, Base.SERVER_URL + ":1/");
        MessageDetailModel failed = hold(chat, 2000, false);
        ReflectionHelpers.setStaticField(Base.class, field, up);
        assertEquals("2", failed.getMessage_detail_state());
        // Row 1 is the failed second recording; its failed mark is also the resend button.
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.right_message_state_failed).getVisibility());
        row(chat, 1).findViewById(R.id.right_message_state_failed).performClick();
        Screens.pass(1500);
        // After the resend, the state goes from "2" back to "1", and both the failed mark and the
        // spinner are hidden.
        assertEquals("1", rows(chat).get(1).getMessage_detail_state());
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.right_message_state_failed).getVisibility());
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.right_progressBar1).getVisibility());
        return chat;
    }

    @Test
    public void aRecordingToAVersion1WatchGoesByChatUploadAndSendMessage() throws Exception {
        // A version 1 watch's upload goes through the chat_upload field.
        sendFailResend("358000000000002", "chat_upload", "?filename=");
    }

    @Test
    public void aRecordingToAVersion2WatchGoesByTheQiniuUploadAndMyAvatarOpensMyFamilyDetail() throws Exception {
        // A version 2 watch's upload goes through the qiniu field instead.
        Activity chat = sendFailResend("358000000000001", "qiniu", "/qiniu/");
        // Tapping my own avatar opens my family detail, carrying the call name set in intercom().
        row(chat, 0).findViewById(R.id.right_content_user_portrait).performClick();
        Intent detail = Screens.nextStarted();
        assertEquals(FamilyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("爸爸", detail.getStringExtra("callname"));
    }

    @Test
    public void aVoiceFromTheWatchShowsWithItsDotAndPlays() throws Exception {
        Activity chat = intercom("358000000000001");
        // Takes the first message the server holds for ME and delivers it as a JPush custom
        // message of type 4, limited to this app's package by the category.
        JSONObject body = new JSONObject(Screens.post(Base.chat_getMessage, "mobile", ME)).getJSONArray("data").getJSONObject(0);
        chat.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(chat.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, new JSONObject().put("type", 4).put("body", body).toString()));
        Screens.pass(3000);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.left_content_layout).getVisibility());
        assertEquals("宝贝", ((TextView) row(chat, 0).findViewById(R.id.left_content_user_uname)).getText().toString());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.left_audio_unread_notify).getVisibility());

        // Makes any audio source report 2000 ms long with no preparation delay, so playback can
        // start within the 100 ms that follows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(chat, 0).findViewById(R.id.left_message_layout).performClick();
        Screens.pass(100);
        assertTrue(MediaPlayManager.getInstance(chat).isPlaying());
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.left_audio_unread_notify).getVisibility());
        // Playing the voice clears its unread dot and marks the stored row as read (1).
        assertEquals(1, rows(chat).get(0).getMessage_detail_read());
        // the list refreshed while it plays keeps its playing animation
        ((BaseAdapter) ((ListView) chat.findViewById(R.id.message_detail_listview)).getAdapter()).notifyDataSetChanged();
        Screens.pass(100);
        assertTrue(((AnimationDrawable) row(chat, 0).findViewById(R.id.left_audio_antt_view).getBackground()).isRunning());
    }

    @Test
    public void aShortOrSlidUpRecordingSendsNothingAndTheNextPlainHoldSends() throws Exception {
        Activity chat = intercom("358000000000001");
        // A 600 ms hold is too short to send, and a 2000 ms hold that slides up is cancelled;
        // neither leaves a row, which is why hold returns null.
        assertNull(hold(chat, 600, false));
        assertNull(hold(chat, 2000, true));
        assertEquals("1", hold(chat, 2000, false).getMessage_detail_state());
        // Only the third, plain hold is stored, so exactly one row remains.
        assertEquals(1, rows(chat).size());
    }

    @Test
    public void deletingOneAndThenAllEmptiesTheList() throws Exception {
        Activity chat = intercom("358000000000001");
        MessageDetailModel first = hold(chat, 2000, false);
        hold(chat, 2000, false);
        // A long press on a row shows a popup whose delete item removes that row and its audio
        // file.
        row(chat, 0).findViewById(R.id.right_message_layout).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_interestingintercomdetail_pop_delete).performClick();
        assertEquals(1, rows(chat).size());
        assertFalse(new File(first.getMessage_detail_filename()).exists());

        // The delete-all menu item asks for confirmation before it empties the list.
        shadowOf(chat).clickMenuItem(R.id.action_messagebox_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.pass(600);
        assertEquals(0, rows(chat).size());
        assertEquals(0, ((ListView) chat.findViewById(R.id.message_detail_listview)).getCount());
    }

    @Test
    public void theListShowsSevenAtATimeAndPullingDownLoadsTheOlderOnes() throws Exception {
        Screens.fresh();
        Screens.signIn(ME, PW, "358000000000001");
        // Nine stored messages with mtime 1000 to 9000 ms, so old1 is the oldest and old9 the
        // newest.
        for (int i = 1; i <= 9; i++) {
            MessageDetailModel m = new MessageDetailModel();
            m.setMessage_detail_id("old" + i);
            m.setMessage_detail_sendid(ME);
            m.setMessage_detail_filename("/old" + i + ".amr");
            m.setMessage_detail_message("");
            m.setMessage_detail_state("1");
            m.setMessage_detail_mtime(i * 1000L);
            m.setMessage_detail_duration("2");
            DBModel.getInstance(RuntimeEnvironment.getApplication()).addMessageGroup(RuntimeEnvironment.getApplication(), m, "358000000000001", ME);
        }
        Activity chat = fromMenu();
        ListView list = chat.findViewById(R.id.message_detail_listview);
        // Only the newest seven (old3 to old9) are shown, oldest at the top.
        assertEquals(7, list.getCount());
        assertEquals("old3", ((MessageDetailModel) list.getItemAtPosition(0)).getMessage_detail_id());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(chat.findViewById(R.id.message_detail_swiperefresh), "mListener")).onRefresh();
        assertEquals(9, list.getCount());
        assertEquals("old1", ((MessageDetailModel) list.getItemAtPosition(0)).getMessage_detail_id());
    }
}
