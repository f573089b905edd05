/*
 * Drives the baby centre, main menu and profile screens under Robolectric, with server calls made
 * through Screens. Each test starts from Screens.fresh and a sign-in with watch A; centre can also
 * bind watch B. Screens are reached by tapping views and opening the intents they start. Results
 * are read from views, toasts, the stored device and the server's login answer, so each test
 * checks both what a screen shows and what is kept locally and on the server.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvinia.watch.activity.babycenter.PersonalInfoActivity;
import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.activity.setting.SettingActivity;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

@RunWith(RobolectricTestRunner.class)
public class BabyCentreTest {

    /**
     * A is the watch bound at sign-in; it stays current unless a test switches. B is the second
     * watch, bound by centre(true). MOBILE is the one account every test signs in with.
     */
    private static final String A = "358000000000001", B = "358000000000003", MOBILE = "13833330001";

    @Test
    public void centreListsBothWatchesAndSwitchMakesTheOtherCurrentEverywhere() throws Exception {
        Activity centre = centre(true);
        // Rows follow binding order, A then B, and A starts as the marked current watch.
        assertEquals("[宝贝, 小二] marked 0", rows(centre));
        choose(centre, 1, 1); // edit the other watch's profile
        Activity profile = Screens.open(Screens.nextStarted());
        Screens.settle(800);
        // The profile screen opened for B shows B's nick and is told through isCurrentDevice that
        // B is not current.
        assertTrue(Screens.texts(profile).contains("小二") && !profile.getIntent().getBooleanExtra("isCurrentDevice", true));

        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        Screens.settle(1500);
        // Takes every screen the main menu started off the queue, so the nextStarted read after
        // the intercom tap is the intercom's own.
        while (Screens.nextStarted() != null) {
            // the main menu's own windows
        }
        // The menu is paused across the switch and resumed after it, so its onResume has to pick
        // up the new watch.
        menu.pause();
        choose(centre, 1, 0);
        assertEquals("[宝贝, 小二] marked 1", rows(centre));
        assertEquals(B, ParamsUtils.getDevice(centre).getSid());
        // The switch is checked in three places: the list mark, the locally stored device and the
        // server's login answer.
        assertEquals(B, login().getJSONObject("currentDevice").getString("sid"));
        menu.resume(); // reads the new watch's chat table
        assertEquals("中国 · 上海市", Screens.text(menu.get(), R.id.location_info));
        menu.get().findViewById(R.id.btn_interesting_intercom).performClick();
        // The intercom screen is started for B as well.
        assertEquals(B, Screens.nextStarted().getExtras().getString("sid"));
    }

    @Test
    public void unbindDropsAWatchAndUnbindingTheCurrentOneLogsInAgain() throws Exception {
        Activity centre = centre(true);
        // Row 1 is B; its item 2 unbinds, and confirm presses the dialog's positive button.
        choose(centre, 1, 2);
        confirm();
        assertEquals("[宝贝] marked 0", rows(centre));
        // On the current watch's row the unbind is item 1. Removing the current watch starts the
        // login screen with from "main", clears the stored sid and leaves the server with no
        // current device.
        choose(centre, 0, 1);
        confirm();
        assertEquals("main", Screens.nextStarted().getExtras().getString("from"));
        assertEquals("", ParamsUtils.getDevice(centre).getSid());
        assertEquals("null", login().getString("currentDevice"));
    }

    @Test
    public void addingAWatchThroughTheScanLandsOnItsBabyInfo() throws Exception {
        Activity centre = centre(false);
        shadowOf(centre).clickMenuItem(R.id.action_babycenter_add);
        IntentForResult scan = shadowOf(centre).getNextStartedActivityForResult();
        // The scan is started for a result with ParamsUtils.start_newbaby, and the test answers it
        // the way the scanner would, with a code.
        assertEquals(ParamsUtils.start_newbaby, scan.requestCode);
        shadowOf(centre).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "LRV0003"));
        Activity bind = Screens.open(Screens.nextStarted());
        Screens.settle(800);
        bind.findViewById(R.id.devicebind_newcode_next).performClick();
        Intent info = Screens.nextStarted();
        assertTrue(info.getComponent().getClassName().endsWith("BabyInfoActivity"));
        // The scanned code leads to B's sid, and fromWhere 2 marks BabyInfoActivity as reached
        // from the centre.
        assertEquals("358000000000003 2", info.getStringExtra("sid") + " " + info.getIntExtra("fromWhere", 0));
    }

    @Test
    public void personalInfoShowsTheProfileAndTheWatchTab() throws Exception {
        signIn();
        Activity info = personalInfo().get();
        assertTrue(Screens.texts(info).containsAll(List.of("宝贝", "--")));
        info.findViewById(R.id.personalinfo_watch).performClick();
        Screens.settle(1000);
        // the pager's smooth scroll does not run here: read the watch page's views
        assertEquals("13900000001 GPS定位 3km/h", Screens.text(info, R.id.personalinfo_watch_device) + " "
                + Screens.text(info, R.id.personalinfo_watch_location_type) + " " + Screens.text(info, R.id.personalinfo_watch_speed));
        ImageView battery = info.findViewById(R.id.personalinfo_watch_battery);
        // The battery icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.device_battery3, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachProfileFieldChangedShowsAfterReopening() throws Exception {
        signIn();
        ActivityController<PersonalInfoActivity> controller = personalInfo();
        Activity info = controller.get();
        // Each change goes through the same edit-screen flow. A blank nick and one with angle
        // brackets are refused with toasts, and then a valid nick is saved.
        change(info, R.id.nick_name, R.id.update_nick_name, " ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        change(info, R.id.nick_name, R.id.update_nick_name, "小<宝>");
        assertEquals("昵称含有非法文字，请重新输入", ShadowToast.getTextOfLatestToast());
        change(info, R.id.nick_name, R.id.update_nick_name, "小宝");
        // A null value taps the box itself, here the girl option.
        change(info, R.id.gender, R.id.gender_girl, null);
        change(info, R.id.height, R.id.height, "105");
        change(info, R.id.weight, R.id.weight, "18");
        info.findViewById(R.id.birth).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.alertDialogDatePicker)).updateDate(2019, 4, 6);
        picker.findViewById(R.id.alertDialogConfirm).performClick();
        Screens.settle(800);

        // Registers PicturesTest's media provider under the "media" authority for the camera flow
        // that follows.
        Robolectric.buildContentProvider(PicturesTest.Media.class).create("media");
        // The old avatar is kept so the end of the test can show it changed.
        String face = ParamsUtils.getDevice(info).getAvatar();
        info.findViewById(R.id.setting_profile_avatar).performClick();
        PicturesTest.choose(info, R.id.picturechooser_camera);
        PicturesTest.shoot(info, 800, 600);
        String cropped = PicturesTest.crop(info);
        Screens.settle(1000);
        assertEquals("更新宝贝头像成功", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // Once the screen is destroyed, the cropped file no longer exists.
        assertFalse(new File(cropped).exists());

        // A fresh PersonalInfoActivity shows every changed value, and the stored device holds the
        // new nick and a new .jpg avatar.
        Activity again = personalInfo().get();
        assertTrue(Screens.texts(again).containsAll(List.of("小宝", "女", "105", "18", "2019-5-6")));
        assertEquals("小宝", ParamsUtils.getDevice(again).getNickName());
        String newFace = ParamsUtils.getDevice(again).getAvatar();
        assertTrue(!newFace.equals(face) && newFace.endsWith(".jpg"));
    }

    private static void signIn() throws Exception {
        // Starts from Screens.fresh, then signs MOBILE in with watch A.
        Screens.fresh();
        Screens.signIn(MOBILE, "secret1", A);
    }

    /** Signs in with watch A (and B bound too when asked; A stays current) and opens the centre from settings. */
    private static Activity centre(boolean two) throws Exception {
        signIn();
        if (two) {
            // Binds B to the same account through the DEVICE_ADD call; A stays current.
            Screens.upload(Base.DEVICE_ADD, "path", "nick", "小二", "sid", B, "isnew", "1", "version", "1");
        }
        Activity settings = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // The centre is reached the way a user reaches it, from the settings screen's baby centre
        // item.
        settings.findViewById(R.id.setting_babycenter).performClick();
        Activity centre = Screens.open(Screens.nextStarted());
        Screens.settle(800);
        return centre;
    }

    /** The nicks listed and the row marked as the current watch. */
    private static String rows(Activity centre) {
        ListView list = centre.findViewById(R.id.babycenter_listview);
        StringBuilder nicks = new StringBuilder();
        int marked = -1;
        // Reads only the child views the list has laid out. marked stays -1 when no row shows the
        // icon and ends on the last such row if several do; "[宝贝, 小二] marked 0" means two rows
        // with the first marked.
        for (int i = 0; i < list.getChildCount(); i++) {
            nicks.append(i > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.baby_name)).getText());
            marked = list.getChildAt(i).findViewById(R.id.baby_icon_me).isShown() ? i : marked;
        }
        return "[" + nicks + "] marked " + marked;
    }

    /** Taps a watch, then an item of the choice dialog. */
    private static void choose(Activity centre, int row, int item) {
        ((ListView) centre.findViewById(R.id.babycenter_listview)).performItemClick(null, row, row);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, item, item);
        Screens.settle(800);
    }

    private static void confirm() {
        // Taps the positive button of the most recent AlertDialog, then settles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(1500);
    }

    private static JSONObject login() throws Exception {
        // Logs in again through the server and returns the data object; its currentDevice shows
        // which watch the server holds as current.
        return new JSONObject(Screens.post(Base.login, "name", MOBILE, "password", "secret1", "platform", "0")).getJSONObject("data");
    }

    /** PersonalInfoActivity as the main menu's avatar opens it. */
    private static ActivityController<PersonalInfoActivity> personalInfo() throws Exception {
        Activity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        menu.findViewById(R.id.mainMenuTopDevice).performClick();
        // Built from the started intent with setup, so the caller holds the controller and can
        // pause, stop and destroy the screen.
        ActivityController<PersonalInfoActivity> info = Robolectric.buildActivity(PersonalInfoActivity.class, Screens.nextStarted()).setup();
        Screens.settle(800);
        return info;
    }

    /** Taps a profile row; in its edit screen types the value in the box (or taps it when null) and taps done. */
    private static void change(Activity info, int row, int box, String value) throws Exception {
        info.findViewById(row).performClick();
        // The row starts its edit screen for a result, and the test opens that screen directly
        // from the intent.
        IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        Activity edit = Screens.open(asked.intent);
        if (value == null) {
            edit.findViewById(box).performClick();
        } else {
            ((EditText) edit.findViewById(box)).setText(value);
        }
        // The done menu item makes the edit screen validate the value and set its result.
        shadowOf(edit).clickMenuItem(R.id.action_setting_profile_done);
        Screens.settle(800);
        // The edit screen's result code and intent are handed back to the info screen as
        // onActivityResult would receive them.
        shadowOf(info).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

}
