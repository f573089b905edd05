/*
 * Walks the binding screens under Robolectric. Helpers open the binding alert for an account id,
 * feed a code through the scanner screen, report which result panel shows, and answer
 * BabyInfoActivity's picture and relation steps. Tests sign accounts in through Screens, some with
 * FREE first bound by another account. They then drive the screens by clicks and passed-back
 * results and check panels, toast messages, started screens and the server's answers.
 */
package cn.lorvinia.watch;

import static cn.lorvinia.watch.SignInTest.click;
import static cn.lorvinia.watch.SignInTest.screen;
import static cn.lorvinia.watch.SignInTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.activity.login.BabyInfoActivity;
import cn.lorvinia.watch.activity.login.BabyRelativeNameActivity;
import cn.lorvinia.watch.activity.login.DeviceBindAlertActivity;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

/** Bind a watch: scan, join or create a family, baby info, relation name, SIM reminder. */
@RunWith(RobolectricTestRunner.class)
public class BindWatchTest {

    /**
     * The watch the code "LRV0003" resolves to in these tests. Whether it is free or already has a
     * family depends on the sign-ins each test makes first.
     */
    private static final String FREE = "358000000000003";

    private static Activity alert(String uid) throws Exception {
        // Opens the binding alert screen directly, with the account's uid as an extra.
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), DeviceBindAlertActivity.class).putExtra("uid", uid));
    }

    /** The binding screen's scan (the user types the code into the scanner); returns the answered result screen. */
    private static Activity scan(Activity alert, String code) throws Exception {
        alert.findViewById(R.id.devicebindalert_scan).performClick();
        IntentForResult scanner = shadowOf(alert).getNextStartedActivityForResult();
        // The scanner's start is taken off the queue here, so the next started screen read below
        // is the one the result opens.
        Screens.nextStarted();
        Activity capture = Screens.open(scanner.intent);
        // The scanner screen takes the code through its edit box and confirm button, so no camera
        // is involved.
        type(capture, android.R.id.edit, code);
        capture.findViewById(android.R.id.button1).performClick();
        // The scanner's result code and intent go back to the alert, which then starts the result
        // screen.
        shadowOf(alert).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Activity result = Screens.open(Screens.nextStarted());
        Screens.settle(1000);
        return result;
    }

    /** The one state panel of the result screen that shows. */
    private static int shown(Activity result) {
        int found = 0;
        for (int panel : new int[]{R.id.devicebind_failcode, R.id.devicebind_startjoin, R.id.devicebind_waitjoin,
                R.id.devicebind_reject, R.id.devicebind_alreadyjoin, R.id.devicebind_newcode}) {
            if (result.findViewById(panel).getVisibility() == View.VISIBLE) {
                // Fails when two panels show at once. When none shows, the method returns 0.
                assertEquals(0, found);
                found = panel;
            }
        }
        return found;
    }

    private static Intent info(String uid, int fromWhere) {
        // BabyInfoActivity for FREE with the given fromWhere; the tests pass 1 and 2.
        return new Intent(RuntimeEnvironment.getApplication(), BabyInfoActivity.class).putExtra("uid", uid)
                .putExtra("sid", FREE).putExtra("fromWhere", fromWhere).putExtra("version", "1.5");
    }

    /** The avatar as the picture screens return it: the chooser's camera, the photo, its crop (done or left). */
    private static void avatar(Activity info, int cropResult) throws Exception {
        File picture = File.createTempFile("avatar", ".png");
        // A real image is copied to a temp path so the photo and crop answers point at a readable
        // picture.
        Files.copy(Paths.get("stubs/server/advert.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        info.findViewById(R.id.baby_avatar).performClick();
        // The three answers are, in order, the chooser's camera pick (type -1,
        // PictureChooserDialog.TYPE_CAMERA), the taken photo and the crop.
        Intent[] answers = {new Intent().putExtra("type", -1), new Intent().putExtra("path", picture.getPath()),
                new Intent().putExtra("path", picture.getPath())};
        for (int i = 0; i < answers.length; i++) {
            Screens.nextStarted();
            // Only the crop's result code varies. RESULT_CANCELED mimics leaving the crop, which
            // the nickname test shows leaves no avatar chosen.
            shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                    i < 2 ? Activity.RESULT_OK : cropResult, answers[i]);
        }
    }

    private static void relation(Activity names, int chip) {
        ((ViewGroup) ((ViewGroup) names.findViewById(R.id.babyrelativename_grid)).getChildAt(chip)).getChildAt(0).performClick();
    }

    @Test
    public void newUserBindsAFreeWatchAndEndsOnItsMainMenu() throws Exception {
        Screens.fresh();
        String uid = Screens.signIn("13722220001", "secret1", null).getString("_id");
        ActivityController<IndexActivity> index = SignInTest.start();
        Activity result = scan(Screens.open(Screens.nextStarted()), "LRV0003");
        // A code whose watch has no family shows the newcode panel.
        assertEquals(R.id.devicebind_newcode, shown(result));
        result.findViewById(R.id.devicebind_newcode_next).performClick();
        Activity info = Screens.open(Screens.nextStarted());
        avatar(info, Activity.RESULT_OK);
        type(info, R.id.baby_name, "小宝");
        click(info, R.id.next);
        Activity names = Screens.open(Screens.nextStarted());
        relation(names, 1);
        click(names, R.id.babyrelativename_commit);
        Activity sim = Screens.open(Screens.nextStarted());
        sim.findViewById(R.id.next).performClick();
        // The SIM reminder's next intent is delivered to the running IndexActivity, which goes on
        // to the main menu.
        index.newIntent(Screens.nextStarted());
        Screens.settle(2500);

        assertEquals("MainMenuActivity", screen(Screens.nextStarted()));
        assertEquals(FREE, ParamsUtils.getDevice(sim).getSid());
        assertEquals("小宝", ParamsUtils.getDevice(sim).getNickName());
        JSONObject member = new JSONObject(Screens.post(Base.getUserDetail, "uid", uid)).getJSONArray("data").getJSONObject(0);
        // Relation chip 1 is saved on the server as this member's call name.
        assertEquals("妈妈", member.getString("callname"));
    }

    @Test
    public void secondAccountAsksToJoinAndCancels() throws Exception {
        Screens.fresh();
        // The first account binds FREE, so the second account's scan finds a family to join.
        Screens.signIn("13722220002", "secret1", FREE);
        String uid = Screens.signIn("13722220003", "secret1", null).getString("_id");
        Activity result = scan(alert(uid), "LRV0003");
        assertEquals(R.id.devicebind_startjoin, shown(result));
        result.findViewById(R.id.devicebind_startjoin_join).performClick();
        IntentForResult join = shadowOf(result).getNextStartedActivityForResult();
        // Joining starts the relation screen for a result with request code 10022.
        assertEquals(10022, join.requestCode);
        Activity names = Screens.open(join.intent);
        relation(names, 4);
        type(names, R.id.babyrelativename_edit, "舅舅");
        click(names, R.id.babyrelativename_commit);
        shadowOf(result).receiveResult(join.intent, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
        // Once the relation is returned, the request is pending and the panel switches to
        // waitjoin; a new scan by the same account finds it pending too.
        assertEquals(R.id.devicebind_waitjoin, shown(result));
        Activity waiting = scan(alert(uid), "LRV0003");
        assertEquals(R.id.devicebind_waitjoin, shown(waiting));

        // Cancelling returns both this screen and a fresh scan to startjoin.
        click(result, R.id.devicebind_waitjoin_cancel);
        assertEquals(R.id.devicebind_startjoin, shown(result));
        assertEquals(R.id.devicebind_startjoin, shown(scan(alert(uid), "LRV0003")));

        // the main account unbinds the watch: a cancel the server refuses can be pressed again
        Screens.post(Base.login, "name", "13722220002", "password", "secret1", "platform", "0");
        Screens.post(Base.DEVICE_DELETE, "sid", FREE);
        assertEquals("这块手表还没有家庭", click(waiting, R.id.devicebind_waitjoin_cancel));
        assertEquals("这块手表还没有家庭", click(waiting, R.id.devicebind_waitjoin_cancel));
        // Both refused cancels give the same message, and the panel stays on waitjoin.
        assertEquals(R.id.devicebind_waitjoin, shown(waiting));
    }

    @Test
    public void resultScreenShowsWrongCodeRejectedAndMemberStates() throws Exception {
        Screens.fresh();
        // The main account's id is kept so it can scan at the end as a member of the watch's
        // family.
        String main = Screens.signIn("13722220004", "secret1", FREE).getString("_id");
        String uid = Screens.signIn("13722220005", "secret1", null).getString("_id");
        Activity result = scan(alert(uid), "LRV9999");
        // An unknown code shows the failcode panel.
        assertEquals(R.id.devicebind_failcode, shown(result));
        result.findViewById(R.id.devicebind_failcode_rescan).performClick();
        IntentForResult rescan = shadowOf(result).getNextStartedActivityForResult();
        // Rescanning asks for a result with request code 10011. Answering with another code
        // re-checks on the same screen without opening a new one.
        assertEquals(10011, rescan.requestCode);
        shadowOf(result).receiveResult(rescan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "LRV0004"));
        Screens.settle(1000);
        assertEquals(R.id.devicebind_newcode, shown(result));

        // These two bangDevice posts put the account's request for FREE in the state that shows
        // the reject panel on the next scan.
        Screens.post(Base.bangDevice, "action", "1", "uid", uid, "sid", FREE, "callName", "叔叔");
        Screens.post(Base.bangDevice, "action", "3", "uid", uid, "sid", FREE);
        result = scan(alert(uid), "LRV0003");
        assertEquals(R.id.devicebind_reject, shown(result));
        result.findViewById(R.id.devicebind_reject_join).performClick();
        // Joining again from the reject panel opens the relation screen in its bangDevice mode.
        assertEquals("bangDevice", shadowOf(result).getNextStartedActivityForResult().intent.getStringExtra("usefor"));
        // An account already in the family sees the alreadyjoin panel.
        assertEquals(R.id.devicebind_alreadyjoin, shown(scan(alert(main), "LRV0003")));
    }

    @Test
    public void nicknameAndCallNameChecksSendNothing() throws Exception {
        Screens.fresh();
        String uid = Screens.signIn("13722220006", "secret1", null).getString("_id");
        Activity info = Screens.open(info(uid, 1));
        type(info, R.id.baby_name, "小宝");
        // Without an avatar, next is refused before the nick is checked.
        assertEquals("你还没有选择宝宝头像", click(info, R.id.next));
        avatar(info, Activity.RESULT_CANCELED); // the photo taken but its crop left
        assertEquals("你还没有选择宝宝头像", click(info, R.id.next));
        avatar(info, Activity.RESULT_OK);
        type(info, R.id.baby_name, " ");
        assertEquals("宝宝昵称不能为空", click(info, R.id.next));
        type(info, R.id.baby_name, "一二三四五六七八九");
        // Nine characters is over the length the screen accepts.
        assertEquals("宝宝昵称过长，请重新输入", click(info, R.id.next));
        type(info, R.id.baby_name, "小宝\uD83D\uDE00");
        // A name ending in a character outside the Basic Multilingual Plane, written as a
        // surrogate pair, is refused as illegal.
        assertEquals("宝宝昵称含有非法文字，请重新输入", click(info, R.id.next));

        // The relation screen is opened in its setCallName mode, which has the same commit checks.
        Activity names = Screens.open(new Intent(info, BabyRelativeNameActivity.class)
                .putExtra("uid", uid).putExtra("sid", FREE).putExtra("usefor", "setCallName"));
        // With no relation chosen or typed, commit asks for one.
        assertEquals("请填写您跟宝宝的亲属关系", click(names, R.id.babyrelativename_commit));
        relation(names, 4);
        type(names, R.id.babyrelativename_edit, "一二三四五六七八九");
        assertEquals("用户昵称过长，请重新输入", click(names, R.id.babyrelativename_commit));
        // None of the refused inputs started a screen.
        assertNull(Screens.nextStarted());
        // After all of these refusals, the server's check of the code is still expected to report
        // state 5.
        assertTrue(Screens.post(Base.checkDevice, "code", "LRV0003", "uid", uid).contains("\"state\":5"));
    }

    @Test
    public void fromTheBabyCentreTheSimReminderLeadsBackThere() throws Exception {
        Screens.fresh();
        // Signs in with watch 358000000000001 already bound, then opens the info screen with
        // fromWhere 2 for FREE.
        Activity info = Screens.open(info(Screens.signIn("13722220007", "secret1", "358000000000001").getString("_id"), 2));
        avatar(info, Activity.RESULT_OK);
        type(info, R.id.baby_name, "二宝");
        click(info, R.id.next);
        Intent sim = Screens.nextStarted();
        // fromWhere is passed on to the SIM reminder, whose next button then leads back to
        // BabyCenterActivity.
        assertEquals(2, sim.getIntExtra("fromWhere", 0));
        Screens.open(sim).findViewById(R.id.next).performClick();
        assertEquals("BabyCenterActivity", screen(Screens.nextStarted()));
        JSONObject login = new JSONObject(Screens.post(Base.login, "name", "13722220007", "password", "secret1", "platform", "0"));
        assertEquals("358000000000001", login.getJSONObject("data").getJSONObject("currentDevice").getString("sid")); // stays current
    }

    @Test
    public void bindingScreenLogsOutToTheWelcomePager() throws Exception {
        Screens.fresh();
        String uid = Screens.signIn("13722220008", "secret1", null).getString("_id");
        ActivityController<IndexActivity> index = SignInTest.start();
        // The screen IndexActivity starts is taken off the queue, and the alert is opened directly
        // instead.
        Screens.nextStarted();
        Activity alert = alert(uid);
        alert.findViewById(R.id.devicebindalert_loginout).performClick();
        Intent out = Screens.nextStarted();
        assertEquals("loginout", out.getStringExtra("from"));
        // Logging out starts a screen with from "loginout" and sets the stored login state to 0.
        assertEquals(0, ParamsUtils.getLoginState(alert));
        // Once that intent is delivered to IndexActivity, it leads to PreAdActivity.
        index.newIntent(out);
        assertEquals("PreAdActivity", screen(Screens.nextStarted()));
    }
}
