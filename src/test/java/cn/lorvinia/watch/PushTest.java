/*
 * Robolectric tests that feed the app push messages and check what it does with each one: stored
 * chats, posted notifications, started screens and server-side effects. The app must already be
 * signed in with its main menu running. `push` broadcasts the push SDK's message-received action
 * with a JSON extra of type, occurTime and body, then runs the main loop. `inFront` decides
 * whether a tip window starts at once or is held until `comeBack` resumes a screen. `notification`
 * looks up what was posted under an id, and the tests pass the push type as that id.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;
import cn.jpush.android.api.JPushInterface;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The JSON has the three fields the receiver reads; the 300 ms of main-loop time lets the
     * receiver and its follow-up work finish before the caller asserts.
     */
    static void push(Context app, int type, long occurTime, Object body) throws Exception {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, new JSONObject().put("type", type).put("occurTime", occurTime).put("body", body).toString());
        app.sendBroadcast(intent);
        Screens.settle(300);
    }

    /** The app in front (getCurrentPackageName) or not (Robolectric's default: no task, so tips wait for the next screen). */
    static void inFront(Context app, boolean front) {
        // A single task whose top activity is in this app's package counts as in front; the empty
        // list leaves the app with no running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, IndexActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(front ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    /** The user leaves the screen and comes back to it. */
    static void comeBack(Activity screen) {
        // Pause before resume, as the lifecycle does, so the screen's onResume runs again and
        // shows whatever it holds back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /**
     * Gives null when nothing was posted under that id, which the tests use to assert that a push
     * was dropped.
     */
    static android.app.Notification notification(Context app, int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void voicePushIsStoredNotifiedMarkedReadAndItsTapOpensTheIntercom() throws Exception {
        Context app = MainMenuTest.signedIn("13700000411", true);
        Activity menu = MainMenuTest.start(app);
        String mobile = "13700000411";
        // The first waiting voice message in the server's chat queue for this parent becomes the
        // push body, so the app can later acknowledge a real message id.
        JSONObject voice = new JSONObject(Screens.post(Base.chat_getMessage, "mobile", mobile)).getJSONArray("data").getJSONObject(0);

        push(app, 4, System.currentTimeMillis(), voice);
        // Storing the voice message finishes only after background work, so this polls up to 20
        // times at 500 ms (at most 10 s) and stops as soon as the unread count is non-zero.
        for (int i = 0; i < 20 && DBModel.getInstance(app).getNoReadNumGroup(app) == 0; i++) {
            Screens.settle(500);
        }
        Screens.settle(500);
        assertEquals(1, DBModel.getInstance(app).getNoReadNumGroup(app));
        assertEquals("1", ((TextView) menu.findViewById(R.id.btn_interesting_intercom_num)).getText().toString());
        // An empty server queue shows that the app reported the message as received after storing
        // it.
        assertEquals("[]", new JSONObject(Screens.post(Base.chat_getMessage, "mobile", mobile)).getJSONArray("data").toString());
        // The notification's PendingIntent is unwrapped to the intent it would fire, which must
        // carry the watch's sid as fromId.
        Intent tap = shadowOf(notification(app, 4).contentIntent).getSavedIntent();
        assertEquals(MainMenuTest.SID, tap.getStringExtra("fromId"));
        Screens.open(tap);
        Intent intercom = Screens.nextStarted();
        assertEquals(MainMenuTest.SID, intercom.getStringExtra("sid"));

        // the same message again is not stored twice; its id waits and the main menu sends it again
        push(app, 4, System.currentTimeMillis(), voice);
        // The repeated push leaves exactly one id in the not-yet-reported list.
        assertEquals(1, DBModel.getInstance(app).getAllUnUpdateMessages(mobile).size());
        comeBack(menu);
        Screens.settle(1500);
        assertEquals(0, DBModel.getInstance(app).getAllUnUpdateMessages(mobile).size());
        assertEquals(1, DBModel.getInstance(app).getNoReadNumGroup(app));
    }

    @Test
    public void logoutPushNewerThanTheLoginShowsTheLogoutWindowAnOlderOneNothing() throws Exception {
        Context app = MainMenuTest.signedIn("13700000412", true);
        Activity menu = MainMenuTest.menu(app);
        // An occurTime 1000 ms before the current login makes the push older than the login, so it
        // must yield neither a notification nor a screen.
        push(app, 3, ParamsUtils.currentLoginTime - 1000, "您的账号在另一台手机登录");
        assertNull(notification(app, 3));
        assertNull(Screens.nextStarted());

        inFront(app, true);
        push(app, 3, System.currentTimeMillis(), "您的账号在另一台手机登录");
        Intent tip = Screens.nextStarted();
        // The window shows the app's own logout text rather than the push body, while the
        // notification shows the body.
        assertEquals(TipWindowModel.LOGINOUTWINDOW, tip.getIntExtra("type", 0));
        assertEquals("您的账号已在其他地方登陆，请确认账号安全", tip.getStringExtra("message"));
        assertEquals("您的账号在另一台手机登录", shadowOf(notification(app, 3)).getContentText());

        // in the background the window waits for the next screen; a fresh login's main menu drops it
        inFront(app, false);
        push(app, 3, System.currentTimeMillis(), "您的账号在另一台手机登录");
        // Opening a new main menu cancels the waiting notification, and the resume below then
        // starts nothing.
        MainMenuTest.menu(app);
        assertNull(notification(app, 3));
        comeBack(menu);
        assertNull(Screens.nextStarted());

        push(app, 3, System.currentTimeMillis(), "您的账号在另一台手机登录");
        assertNull(Screens.nextStarted());
        comeBack(menu);
        Activity window = Screens.open(Screens.nextStarted());
        assertTrue(Screens.texts(window).contains("下线通知"));
        // Confirming the logout window sends the app to the index screen marked as coming from a
        // logout and clears the stored account id.
        window.findViewById(R.id.tipwindow_pos).performClick();
        Intent index = Screens.nextStarted();
        assertEquals("loginout", index.getStringExtra("from"));
        assertEquals("", ParamsUtils.getAccount(app).get_id());
    }

    @Test
    public void joinPushShowsTheDotAndTheJoinWindowAgreesOrIgnores() throws Exception {
        Context app = MainMenuTest.signedIn("13700000413", true);
        Activity menu = MainMenuTest.menu(app);
        // Action "2" taps the agree button and "3" taps ignore, each for a new requesting parent,
        // so the two rounds do not share a request.
        for (String action : new String[]{"2", "3"}) {
            String uid = MainMenuTest.requestJoin("1370000042" + action);
            push(app, 7, System.currentTimeMillis(), new JSONObject().put("title", "妈妈申请加入家庭").put("uid", uid).put("sid", MainMenuTest.SID));
            assertEquals(R.drawable.ic_setting, MainMenuTest.picture(menu, R.id.mainMenuTopSetting));
            comeBack(menu);
            Activity window = Screens.open(Screens.nextStarted());
            assertEquals("[加入家庭群组, 妈妈申请加入家庭, 忽略, 同意]", Screens.texts(window).toString());
            window.findViewById(action.equals("2") ? R.id.tipwindow_pos : R.id.tipwindow_neg).performClick();
            Screens.settle(1000);
            assertTrue(window.isFinishing());
            String state = Screens.post(Base.checkDevice, "code", "LRV0001", "uid", uid);
            // The server's recorded state follows the button: agreeing ("2") gives state 3 and
            // ignoring ("3") gives state 2.
            assertEquals(action.equals("2") ? 3 : 2, JsonParse.getCheckDeviceResult(state).getState());
        }
    }

    @Test
    public void notificationAndNoticeTypesReachTheirPlaces() throws Exception {
        Context app = MainMenuTest.signedIn("13700000414", true);
        Activity menu = MainMenuTest.menu(app);
        // Types 0, 6 and 11 each post a notification under their own type id, with the body as its
        // text.
        for (int type : new int[]{0, 6, 11}) {
            push(app, type, System.currentTimeMillis(), "通知" + type);
            assertEquals("通知" + type, shadowOf(notification(app, type)).getContentText());
        }
        // In the background, types 8, 9 and 10 start nothing until the menu resumes.
        push(app, 8, System.currentTimeMillis(), "手表已被主账号解绑");
        push(app, 9, System.currentTimeMillis(), "");
        push(app, 10, System.currentTimeMillis(), new JSONObject().put("title", "活动").put("content", "周末有活动"));
        assertNull(Screens.nextStarted());
        comeBack(menu);
        // On resume the type 9 window, with the app's own device-deleted text, comes before the
        // type 8 window, although type 8 was pushed first; type 10 queues no window.
        assertEquals("您关注的当前设备已被删除!", Screens.nextStarted().getStringExtra("message"));
        assertEquals("手表已被主账号解绑", Screens.nextStarted().getStringExtra("message"));
        assertNull(Screens.nextStarted());

        // In front, type 10 starts its screen at once, with the body's title and content passed as
        // extras.
        inFront(app, true);
        push(app, 10, System.currentTimeMillis(), new JSONObject().put("title", "活动").put("content", "周末有活动"));
        Intent normal = Screens.nextStarted();
        assertEquals("活动", normal.getStringExtra("title"));
        assertEquals("周末有活动", normal.getStringExtra("message"));
    }
}
