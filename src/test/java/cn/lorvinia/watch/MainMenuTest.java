/*
 * Robolectric tests for the main menu and the background service it starts, run against a stub
 * server that the tests change. A parent is signed in with watch 1, then the menu is opened either
 * directly or by the splash and automatic login path. The tests check what the menu loads:
 * location, avatar, family and the pending join dot. They also check each entry's Intent, the
 * band's scroll snapping, the two-press exit, and the mode and update tip windows. The last test
 * drives GuardService: its foreground notification, its repeating alarm and its restart.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import cn.lorvinia.watch.activity.NothingActivity;
import cn.lorvinia.watch.activity.TipWindowActivity;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.activity.laucher.SplashActivity;
import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;
import cn.lorvinia.watch.receiver.AlarmReceiver;
import cn.lorvinia.watch.receiver.MHReceiver;
import cn.lorvinia.watch.service.GuardService;
import net.renvifen.waawor.android.widget.MainMenuScrollView;
import stubserver.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The watch every test here signs in with, and that requestJoin asks to join.
     */
    static final String SID = "358000000000001";

    /** A parent signed in with watch 1. */
    static Context signedIn(String mobile, boolean modeChosen) throws Exception {
        Screens.fresh();
        Context app = RuntimeEnvironment.getApplication();
        Screens.signIn(mobile, "secret", SID);
        if (modeChosen) {
            // Saving a navigation mode stops the mode tip window from opening; the first-run test
            // passes false so that it does open.
            ParamsUtils.saveNavMode(app);
        }
        return app;
    }

    static Activity menu(Context app) throws Exception {
        Activity menu = Screens.open(new Intent(app, MainMenuActivity.class));
        Screens.settle(1500);
        return menu;
    }

    /** Splash, the automatic login, then the main menu. */
    static Activity start(Context app) throws Exception {
        // Splash starts the login screen, which signs in automatically and then starts the main
        // menu.
        Screens.open(new Intent(app, SplashActivity.class));
        Screens.open(Screens.nextStarted());
        Intent next = null;
        // Waits up to 20 × 500 ms = 10 s for the login to start its next screen; if none starts,
        // next stays null and the assertion below fails.
        for (int i = 0; i < 20 && next == null; i++) {
            Screens.settle(500);
            next = Screens.nextStarted();
        }
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        Activity menu = Screens.open(next);
        Screens.settle(2000);
        return menu;
    }


    static int picture(Activity a, int id) {
        // Identifies the picture by the resource it was created from, so the test can compare
        // against R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The frames the display would draw while the band's scroller runs. */
    static void frames(View band) {
        // Twenty 50 ms steps, 1 s in all, with computeScroll after each so the scroller moves as
        // though frames were drawn.
        for (int i = 0; i < 20; i++) {
            Screens.settle(50);
            band.computeScroll();
        }
    }

    /** Another parent asks to join watch 1's family; returns its uid. */
    static String requestJoin(String mobile) throws Exception {
        // Registering needs the SMS code, which the test reads back from the stub server with
        // lastCode.
        Screens.post(Base.SMS_REQUEST_URL, "mobile", mobile);
        String uid = new JSONObject(Screens.post(Base.regist, "name", "demoapp", "mobile", mobile, "password", "secret",
                "verify", WatchServer.lastCode(mobile))).getJSONObject("data").getString("_id");
        // Only the action 1 request is sent and nothing answers it, so the request stays pending
        // and the menu shows its dot.
        Screens.post(Base.bangDevice, "action", "1", "uid", uid, "sid", SID, "callName", "妈妈");
        return uid;
    }

    @Test
    public void startShowsTheWatchAvatarCityFamilyAndThePendingRequestDot() throws Exception {
        Context app = signedIn("13700000401", true);
        requestJoin("13700000402");
        Activity menu = start(app);
        // The city line comes from the watch's position as loaded on start.
        assertEquals("中国 · 北京市", Screens.text(menu, R.id.location_info));
        // The latitude is kept as a string with six decimals.
        assertEquals("39.908720", ParamsUtils.babyLat);
        assertNotEquals(R.drawable.ic_bg_avatar, picture(menu, R.id.mainMenuTopDevice));
        assertTrue(ParamsUtils.allFamilyMembers.containsKey("13700000401"));
        // With a pending request the settings picture is ic_setting; without one it is
        // ic_setting_none, as the next test checks.
        assertEquals(R.drawable.ic_setting, picture(menu, R.id.mainMenuTopSetting));
        menu.findViewById(R.id.mainMenuTopSetting).performClick();
        assertTrue(Screens.nextStarted().getBooleanExtra("isShowFamilyTip", false));
        // Starting through the splash also starts GuardService.
        assertEquals(GuardService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachEntryOpensItsScreenTheBandSnapsAndBackTwiceLeaves() throws Exception {
        Context app = signedIn("13700000403", true);
        Activity menu = menu(app);
        assertEquals(R.drawable.ic_setting_none, picture(menu, R.id.mainMenuTopSetting));
        // Each row pairs an entry's view id with the class expected after ".activity." in the
        // Intent's short class name.
        Object[][] entries = {{R.id.mainMenuTopSetting, "setting.SettingActivity"}, {R.id.mainMenuTopDevice, "babycenter.PersonalInfoActivity"},
                {R.id.mainMenuMap, "map.EmapMainActivity"}, {R.id.btn_call, "call.EmapCallActivity"},
                {R.id.btn_interesting_intercom, "interestintercom.InterestingIntercomDetailActivity"},
                {R.id.btn_health, "health.InteractivehHealthActivity"}, {R.id.btn_message, "messagebox.MessageBoxActivity"}};
        for (Object[] entry : entries) {
            menu.findViewById((Integer) entry[0]).performClick();
            Intent intent = Screens.nextStarted();
            assertEquals(".activity." + entry[1], intent.getComponent().getShortClassName());
            Screens.open(intent);
            // The map is handed the position, time and vtg of the latest heartbeat.
            if (entry[1].equals("map.EmapMainActivity")) {
                // the heartbeat's position
                assertEquals(39.90872, intent.getDoubleExtra("lat", 0), 1e-6);
                assertEquals("09:30:12", intent.getStringExtra("loc_time"));
                assertEquals(9, intent.getIntExtra("vtg", 0));
            } else if (entry[1].equals("babycenter.PersonalInfoActivity")) {
                assertEquals(ParamsUtils.getDevice(app).get_id(), intent.getStringExtra("deviceId"));
                assertTrue(intent.getBooleanExtra("isCurrentDevice", false));
            } else if (entry[1].toString().startsWith("inter")) {
                assertEquals(SID, intent.getStringExtra("sid"));
            }
        }

        MainMenuScrollView band = (MainMenuScrollView) menu.findViewById(R.id.mainmenu_scrollview);
        // The band's snap distance, 100 dp converted to pixels for this display.
        int snap = CommonUtils.dip2px(app, 100);
        menu.findViewById(R.id.mainMenuViewChanger).performClick();
        frames(band);
        assertEquals(snap, band.getScrollY());
        // The band's first inner child is translated by the same amount as the scroll.
        assertEquals(snap, (int) ((ViewGroup) band.getChildAt(0)).getChildAt(0).getTranslationY());
        menu.findViewById(R.id.mainMenuViewChanger).performClick();
        frames(band);
        assertEquals(0, band.getScrollY());
        // Released at 60 dp, more than half of the 100 dp snap, the band settles at the full 100
        // dp.
        band.scrollTo(0, CommonUtils.dip2px(app, 60));
        band.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        frames(band);
        assertEquals(snap, band.getScrollY());

        // The first back press only shows a toast and starts nothing; the second starts
        // IndexActivity with "from" set to "finish".
        menu.onBackPressed();
        assertEquals("再按一次，退出应用", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());
        menu.onBackPressed();
        Intent exit = Screens.nextStarted();
        assertEquals(IndexActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals("finish", exit.getStringExtra("from"));
    }

    @Test
    public void heartbeatFailureShowsAfterAPlaceNoCityNames() throws Exception {
        Context app = signedIn("13700000404", true);
        // A position of 0, 0 has no city name, so the menu shows the parse failure message.
        WatchServer.data(SID).put("lat", "0");
        WatchServer.data(SID).put("lng", "0");
        Activity menu = menu(app);
        assertEquals("解析手表位置失败!", Screens.text(menu, R.id.location_info));
        // a watch the server does not know: the heartbeat reports a failure
        app.getSharedPreferences("DeviceSaver", Context.MODE_PRIVATE).edit().putString("sid", "358000000000099").commit();
        app.sendBroadcast(new Intent(app, MHReceiver.class));
        Screens.settle(1500);
        assertEquals("定位手表失败", Screens.text(menu, R.id.location_info));
    }

    @Test
    public void firstRunStoresTheChosenModeLaterStartsFindAHigherVersionAndDownloadIt() throws Exception {
        Context app = signedIn("13700000405", false);
        menu(app);
        // No mode is saved yet, so opening the menu starts the mode tip window.
        Intent tip = Screens.nextStarted();
        assertEquals(TipWindowModel.NAVWINDOW, tip.getIntExtra("type", 0));
        Activity window = Screens.open(tip);
        assertTrue(Screens.texts(window).contains("模式选择"));
        // The negative choice stores location type 2 on the server for this watch and closes the
        // window.
        window.findViewById(R.id.tipwindow_neg).performClick();
        Screens.settle(1500);
        assertTrue(window.isFinishing());
        assertEquals(2, JsonParse.getLocationType(Screens.post(Base.usersetting_current, "sid", SID)));
        // the next start asks no more and finds no newer version than its own (1)
        menu(app);
        assertNull(Screens.nextStarted());

        // Raising the server's versionCode above the app's own 1 makes the next start offer the
        // update.
        WatchServer.data("version").put("versionCode", "2");
        menu(app);
        tip = Screens.nextStarted();
        assertEquals(TipWindowModel.UPDATEWINDOW, tip.getIntExtra("type", 0));
        window = Screens.open(tip);
        assertTrue(Screens.texts(window).contains("升级提醒"));
        // Accepting the update starts a download notification whose tap opens NothingActivity.
        window.findViewById(R.id.tipwindow_pos).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NothingActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(TipWindowActivity.UPDATE_NOTIFICATION_ID)
                .contentIntent).getSavedIntent().getComponent().getClassName());
        Screens.settle(2000);
        File apk = new File(ParamsUtils.fileCacheDir, "update.apk");
        // The downloaded file in the cache dir has the stub's length; the install Intent then
        // opens that path, and the notification text changes to say the download is complete.
        assertEquals(new File("stubs/server/update.apk").length(), apk.length());
        Intent install = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("新版本下载完成", shadowOf(shadowOf(nm).getNotification(TipWindowActivity.UPDATE_NOTIFICATION_ID)).getContentText());
    }

    @Test
    public void guardServiceKeepsItsNotificationAndAlarmAndIsRestartedWhenGone() throws Exception {
        Context app = signedIn("13700000407", true);
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Flags 0 and start id 1 for a first start.
        ServiceController<GuardService> service = Robolectric.buildService(GuardService.class).create().startCommand(0, 1);
        // an id of 0 would show no notification and leave the service in the background
        assertNotEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
        android.app.Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("13700000407", shadowOf(ongoing).getContentTitle());
        assertEquals(SplashActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every 5000 ms and fires AlarmReceiver.
        assertEquals(5000, shadowOf(alarms).peekNextScheduledAlarm().interval);
        Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());

        // A destroyed service starts itself again, and the alarm's broadcast starts it as well.
        service.destroy();
        Screens.settle(200);
        assertEquals(GuardService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(alarm);
        Screens.settle(200);
        assertEquals(GuardService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // Clearing all saved state with true stops the service.
        ParamsUtils.clearAll(app, true);
        assertEquals(GuardService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
