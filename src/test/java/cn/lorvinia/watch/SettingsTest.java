/*
 * Drives the settings screens of the app through Robolectric against the stub watch server, with a
 * fresh sign-in for each test. Each screen is reached by clicking and then opening the activity
 * that the click asked for. settings() and watchSettings() build the starting point. next() and
 * follow() take started intents off the shadow queue and open them, and click() returns the toast
 * a click left behind. Account changes are checked in three ways: by the toast, by what
 * ParamsUtils saved on the phone, and by logging in to the server again with login().
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvinia.watch.activity.laucher.SplashActivity;
import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;
import net.renvifen.waawor.android.widget.SwitchButton;
import stubserver.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The watch id that settings() signs in with in most tests; the test with a refused switch
     * uses 358000000000002 in its place.
     */
    static final String SID = "358000000000001";

    /** Signs in (password abc123) with a watch and opens the settings menu from the main menu's settings icon. */
    static Activity settings(String mobile, String sid) throws Exception {
        Screens.fresh();
        Screens.signIn(mobile, "abc123", sid);
        Activity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        Screens.settle(500);
        // Draining the queue here keeps intents the menu started on its own out of the search that
        // follow() makes after the click below.
        while (Screens.nextStarted() != null) {
            // what the main menu opened on its own (the location-mode prompt)
        }
        menu.findViewById(R.id.mainMenuTopSetting).performClick();
        // The package part of the suffix keeps next() from stopping at another class whose name
        // merely ends in SettingActivity.
        return follow("activity.setting.SettingActivity");
    }

    /** The watch settings, loaded. */
    static Activity watchSettings(String mobile, String sid) throws Exception {
        // Starts from the settings menu of a fresh sign-in, so each call repeats the whole
        // sign-in.
        settings(mobile, sid).findViewById(R.id.setting_watch).performClick();
        Activity watch = follow("SettingWatchActivity");
        Screens.settle(800);
        return watch;
    }

    /**
     * Opens the newest started screen whose class name ends with name, dropping the newer ones
     * that do not match.
     */
    static Activity follow(String name) throws Exception {
        return Screens.open(next(name));
    }

    /** Pops the screens the app asked for, newest first, up to the one whose class name ends so. */
    static Intent next(String name) {
        // Each intent taken off the queue is gone, matched or not, so a failed search leaves the
        // queue empty, and a second screen of the same name can only be found by a later call.
        for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) {
            if (i.getComponent().getClassName().endsWith(name)) {
                return i;
            }
        }
        throw new AssertionError("not started: " + name);
    }

    /**
     * Toasts are not reset here, so a click that shows no toast returns the last toast of an
     * earlier step.
     */
    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.settle(800);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Asks the server directly, without the screens; the tests below expect result 1 for the
     * credentials now valid and 0 for those replaced.
     */
    static int login(String mobile, String password) throws Exception {
        return new JSONObject(Screens.post(Base.login, "name", mobile, "password", password, "platform", "0")).getInt("result");
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        Activity settings = settings("13800010001", SID);
        // rows and screens are paired by index: row i must start a screen ending in screens[i],
        // and both about and service open WebDetailActivity.
        int[] rows = {R.id.setting_account, R.id.setting_watch, R.id.setting_babycenter, R.id.setting_family,
                R.id.setting_course, R.id.setting_feedback, R.id.setting_about, R.id.setting_service};
        String[] screens = {"SettingAccountActivity", "SettingWatchActivity", "BabyCenterActivity", "FamilyListActivity",
                "CourseListActivity", "SettingFeedbackActivity", "WebDetailActivity", "WebDetailActivity"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Screens.open(next(screens[i]));
            Screens.settle(300);
        }
        // Update is the one row that opens nothing; it answers with a toast saying the version is
        // the latest.
        assertEquals("已是最新版本", click(settings, R.id.setting_update));
    }

    /**
     * The button id carries the phone screen's name, but on the password screen it is the submit
     * button.
     */
    static String change(Activity update, String old, String password, String repeat) {
        type(update, R.id.setting_account_password_old, old);
        type(update, R.id.setting_account_password_new, password);
        type(update, R.id.setting_account_password_repeat, repeat);
        return click(update, R.id.setting_account_phone_deactive_btn);
    }

    @Test
    public void passwordChecksAndChange() throws Exception {
        settings("13800010002", SID).findViewById(R.id.setting_account).performClick();
        follow("SettingAccountActivity").findViewById(R.id.setting_account_password).performClick();
        Activity update = follow("SettingAccountPasswordUpdateActivity");
        // Checks run in this order: a repeat that differs (xyz789 against xyz78) is refused before
        // length is looked at, the five-letter pair then fails the six-character rule, and only a
        // well-formed request reaches the server, which refuses the wrong old password.
        assertEquals("密码不一致，请检查", change(update, "abc123", "xyz789", "xyz78"));
        assertEquals("密码至少为6位", change(update, "abc123", "xyz78", "xyz78"));
        assertEquals("原密码错误", change(update, "wrong1", "xyz789", "xyz789"));
        // Its toast is not asserted; the change is checked below on the phone and on the server.
        change(update, "abc123", "xyz789", "xyz789");
        // Index 1 of the saved login info is the password, index 0 the number.
        assertEquals("xyz789", ParamsUtils.getLoginInfo(update)[1]);
        assertEquals(1, login("13800010002", "xyz789"));
        assertEquals(0, login("13800010002", "abc123"));
    }

    @Test
    public void phoneChangeLogsOutAndTheNewNumberLogsIn() throws Exception {
        settings("13800010003", SID).findViewById(R.id.setting_account).performClick();
        follow("SettingAccountActivity").findViewById(R.id.setting_account_phone).performClick();
        Activity check = follow("SettingAccountPhoneActivity");
        type(check, R.id.setting_account_password, "bad123");
        // A wrong password is refused on the check screen, which stays open for a second try.
        assertEquals("验证失败，请重试", click(check, R.id.setting_account_phone_deactive_btn));
        type(check, R.id.setting_account_password, "abc123");
        click(check, R.id.setting_account_phone_deactive_btn);
        Activity phone = follow("SettingAccountPhoneNewActivity");
        type(phone, R.id.setting_account_phone_new_num, "13800010033");
        click(phone, R.id.phone_update_reg_code_button);
        // The verification code is taken from the stub server for this number rather than from any
        // screen.
        type(phone, R.id.reg_code, WatchServer.lastCode("13800010033"));
        click(phone, R.id.setting_account_phone_deactive_btn);
        // Changing the number ends the session: the index screen is started with from set to
        // login, the new number is saved and the login state is 0.
        assertEquals("login", next("IndexActivity").getExtras().getString("from"));
        assertEquals("13800010033", ParamsUtils.getLoginInfo(phone)[0]);
        assertEquals(0, ParamsUtils.getLoginState(phone));
        // the watch's chat table now carries the new number
        SQLiteDatabase db = SQLiteDatabase.openDatabase(phone.getDatabasePath("message_db").getPath(), null, 0);
        // Table names join wu_, the watch id and the number, e.g. wu_358000000000001_13800010033
        // in this test.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name=?", new String[]{"wu_" + SID + "_13800010033"}));
        db.close();
        assertEquals(1, login("13800010033", "abc123"));
        assertEquals(0, login("13800010003", "abc123"));
    }

    @Test
    public void powerSavingAndTheTopVolumeComeBack() throws Exception {
        Activity watch = watchSettings("13800010004", SID);
        // With this watch the setting_voice_nouse view is hidden, so the volume bar is usable.
        assertEquals(View.GONE, watch.findViewById(R.id.setting_voice_nouse).getVisibility());
        assertEquals(SwitchButton.STATUS.OFF, ((SwitchButton) watch.findViewById(R.id.location_type_switch)).getStatus());
        assertEquals("设置成功", click(watch, R.id.location_type_switch));
        SeekBar volume = watch.findViewById(R.id.setting_voice_seekbar);
        volume.setProgress(volume.getMax());
        // setProgress alone reaches only onProgressChanged, so the end of a drag is sent by hand
        // to make the screen save the volume.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        Screens.settle(800);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // Reopening with the same intent loads the settings again from the server, so the asserted
        // values show what was stored, not what the old screen held.
        Activity again = Screens.open(watch.getIntent());
        Screens.settle(800);
        assertEquals(SwitchButton.STATUS.ON, ((SwitchButton) again.findViewById(R.id.location_type_switch)).getStatus());
        SeekBar top = again.findViewById(R.id.setting_voice_seekbar);
        assertEquals(top.getMax(), top.getProgress());
    }

    @Test
    public void aRefusedSwitchTurnsBackAndAVersion1WatchHasNoVolume() throws Exception {
        // With watch 358000000000002 the setting_voice_nouse view is shown.
        Activity watch = watchSettings("13800010006", "358000000000002");
        assertEquals(View.VISIBLE, watch.findViewById(R.id.setting_voice_nouse).getVisibility());
        SwitchButton alarm = watch.findViewById(R.id.unlock_type_switch);
        assertEquals(SwitchButton.STATUS.ON, alarm.getStatus());
        // the server no longer knows the watch the phone has saved
        watch.getSharedPreferences("DeviceSaver", 0).edit().putString("sid", "358000000000009").commit();
        // The request goes out for the sid saved in DeviceSaver, which the server does not know,
        // so the toast reports failure and the switch is set back to ON.
        assertEquals("设置失败，请重试", click(watch, R.id.unlock_type_switch));
        assertEquals(SwitchButton.STATUS.ON, alarm.getStatus());
    }

    @Test
    public void logOutLandsOnTheWelcomePagerAndTheNextStartAsksForALogin() throws Exception {
        Activity settings = settings("13800010005", SID);
        settings.findViewById(R.id.setting_loginout).performClick();
        Intent index = next("IndexActivity");
        assertEquals("loginout", index.getExtras().getString("from"));
        assertTrue(settings.isFinishing());
        // Logging out clears the saved watch, so getSid() gives the empty string.
        assertEquals("", ParamsUtils.getDevice(settings).getSid());
        // the next start: splash, index, the welcome pager with its login
        Screens.open(new Intent(settings, SplashActivity.class));
        Screens.open(next("IndexActivity"));
        Screens.settle(2000);
        // next() throws if PreAdActivity was never started, so this line checks that the start
        // ends on the welcome pager instead of signing in.
        next("PreAdActivity");
    }
}
