/*
 * Tests the family group of a watch: joining through binding, agreeing to a join request,
 * renaming, changing the avatar, removing a member, leaving and dissolving. Most tests start from
 * twoParents, which signs in the main account with the watch, posts a second parent's request and
 * agreement to the server, signs in as the chosen account and opens the family list. Member
 * details open for result from the list, and back feeds each screen's result code and data to the
 * one that started it, the same hand-off the system makes. Results are checked through row texts,
 * toasts, button state and the server's replies.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.lorvinia.watch.activity.login.DeviceBindResultActivity;
import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.activity.setting.SettingActivity;
import cn.lorvinia.watch.model.FamilyModel;
import cn.lorvinia.watch.param.Base;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /**
     * The watch id and the phone numbers of the main account and the second parent.
     */
    private static final String SID = "358000000000001", MAIN = "13733330001", SECOND = "13733330002";

    /** The main account with its watch and a second parent "妈妈" it agreed to; then the family list as one of them. */
    private static ListView twoParents(String as) throws Exception {
        Screens.fresh();
        Screens.signIn(MAIN, "pass", SID);
        // The second account signs in with no watch; its id from the sign-in reply is what the
        // binding requests name.
        String second = Screens.signIn(SECOND, "pass", null).getString("_id");
        // Posts action "1" and then action "2" for the same account and watch, in that order,
        // which is what makes it a member called "妈妈".
        for (String action : new String[]{"1", "2"}) {
            Screens.post(Base.bangDevice, "action", action, "uid", second, "sid", SID, "callName", "妈妈");
        }
        Screens.signIn(as, "pass", SID);
        return familyList(Screens.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)));
    }

    /** Settings' family row → the family list. */
    private static ListView familyList(Activity settings) throws Exception {
        settings.findViewById(R.id.setting_family).performClick();
        Activity list = Screens.open(Screens.nextStarted());
        Screens.settle(1500);
        return (ListView) list.findViewById(R.id.familylist_listview);
    }

    /** A tap on row i opens the member's detail for result. */
    private static Activity detail(ListView list, int i) throws Exception {
        list.performItemClick(list.getChildAt(i), i, i);
        // The detail screen is opened from the list activity's next intent started for result, so
        // back can later return its result to the list.
        return Screens.open(shadowOf((Activity) list.getContext()).getNextStartedActivityForResult().intent);
    }

    /** Hands a screen's result back to the one that started it for result, and returns that screen's result code. */
    private static int back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Screens.settle(1500);
        // Returns the code the finished screen had set, so callers can assert it was RESULT_OK.
        return shadowOf(from).getResultCode();
    }

    private static String rows(ListView list) {
        // Drops the "(picture WxH)" entries avatars add to the screen texts, so rows compare only
        // names, numbers and labels.
        return Screens.texts((Activity) list.getContext()).toString().replaceAll("\\(picture \\d+x\\d+\\), ", "");
    }

    private static void confirmBottomButton(Activity detail) {
        // The bottom button's action only runs after its confirmation dialog is accepted.
        detail.findViewById(R.id.familydetail_next).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(1500);
    }

    @Test
    public void joinRequestSentThroughBindingIsPendingAndAgreeingMakesAMemberWhoSeesTheWatch() throws Exception {
        Screens.fresh();
        Screens.signIn(MAIN, "pass", SID);
        JSONObject second = Screens.signIn(SECOND, "pass", null);
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), DeviceBindResultActivity.class);
        // Fakes a scanned code for the watch together with the second account's id, as the scan
        // screen would pass them.
        scanned.putExtra("result", "LRV0001").putExtra("uid", second.getString("_id"));
        Activity bind = Screens.open(scanned);
        Screens.settle(1500);
        bind.findViewById(R.id.devicebind_startjoin_join).performClick();
        Activity relation = Screens.open(shadowOf(bind).getNextStartedActivityForResult().intent);
        ((ViewGroup) ((ViewGroup) relation.findViewById(R.id.babyrelativename_grid)).getChildAt(1)).getChildAt(0).performClick();
        relation.findViewById(R.id.babyrelativename_commit).performClick();
        Screens.settle(1500);
        back(relation, bind);
        // After the request is sent, the binding screen shows its waiting state instead of the
        // watch.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.devicebind_waitjoin).getVisibility());

        Screens.signIn(MAIN, "pass", SID);
        Activity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        Screens.settle(1500);
        // Drains the main menu's own started activities so the next one is the settings screen the
        // top button opens.
        while (Screens.nextStarted() != null) {
            // the main menu's own windows
        }
        menu.findViewById(R.id.mainMenuTopSetting).performClick();
        Activity settings = Screens.open(Screens.nextStarted());
        // The tip on the family row shows that a join request is pending.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_family_tip).getVisibility());
        ListView list = familyList(settings);
        // The pending member's row ends with an agree label after its name and number.
        assertTrue(rows(list).endsWith("未命名 （主账号）, " + MAIN + ", 妈妈, " + SECOND + ", 同意]"));

        // Builds row 1's view straight from the adapter and taps its join button, instead of
        // looking for it among the list's children.
        list.getAdapter().getView(1, null, list).findViewById(R.id.adapter_familylist_join).performClick();
        Screens.settle(1500);
        assertEquals("已同意加入家庭群组", getTextOfLatestToast());
        // Once agreed, the row no longer ends with the agree label.
        assertTrue(rows(list).endsWith("妈妈, " + SECOND + "]"));
        // The second account's next sign-in reports the watch as its current device.
        assertEquals(SID, Screens.signIn(SECOND, "pass", null).getJSONObject("currentDevice").getString("sid"));
    }

    @Test
    public void ownCallNameChosenInTheRelationScreenIsSavedAndShowsInTheList() throws Exception {
        ListView list = twoParents(MAIN);
        Activity detail = detail(list, 0);
        shadowOf(detail).clickMenuItem(R.id.action_ok);
        // Confirming with no name set is refused with a toast.
        assertEquals("用户昵称不能为空", getTextOfLatestToast());

        detail.findViewById(R.id.familydetail_name).performClick();
        Activity relation = Screens.open(shadowOf(detail).getNextStartedActivityForResult().intent);
        TextView name = (TextView) relation.findViewById(R.id.familyrelation_edit);
        // A nine-character name is refused and the relation screen stays open.
        name.setText("一二三四五六七八九");
        relation.findViewById(R.id.familyrelation_commit).performClick();
        assertEquals("用户昵称过长，请重新输入", getTextOfLatestToast());
        assertFalse(relation.isFinishing());
        name.setText("老爸");
        relation.findViewById(R.id.familyrelation_commit).performClick();
        back(relation, detail);
        shadowOf(detail).clickMenuItem(R.id.action_ok);
        Screens.settle(1500);
        assertEquals("设置昵称成功", getTextOfLatestToast());

        detail.onBackPressed();
        // Backing out of a changed detail returns RESULT_OK, which makes the list show the new
        // name.
        assertEquals(Activity.RESULT_OK, back(detail, (Activity) list.getContext()));
        assertTrue(rows(list).endsWith("老爸 （主账号）, " + MAIN + ", 妈妈, " + SECOND + "]"));
    }

    @Test
    public void newAvatarFromTheGalleryIsCroppedUploadedAndShowsInTheList() throws Exception {
        ListView list = twoParents(SECOND);
        Activity detail = detail(list, 1);
        detail.findViewById(R.id.familydetail_avatar).performClick();
        Activity chooser = Screens.open(shadowOf(detail).getNextStartedActivityForResult().intent);
        chooser.findViewById(R.id.picturechooser_gallery).performClick();
        // Choosing the gallery in the chooser makes the detail screen start a gallery pick, read
        // below.
        back(chooser, detail);
        // A real 300 by 300 PNG file stands in for the picked picture, so the crop step has an
        // image to load.
        File picture = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request with the file's URI, which leads the detail screen to start
        // the crop screen.
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screens.settle(1500);
        Activity crop = Screens.open(shadowOf(detail).getNextStartedActivityForResult().intent);
        crop.findViewById(R.id.crop_confirm).performClick();
        back(crop, detail);
        assertEquals("头像上传成功", getTextOfLatestToast());

        // Taps each ImageButton in the toolbar, which is how this detail screen is left instead of
        // the back key.
        for (View arrow : detail.findViewById(R.id.toolbar_layout).getTouchables()) {
            if (arrow instanceof ImageButton) {
                arrow.performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, back(detail, (Activity) list.getContext()));
        // The uploaded avatar's address ends up in the member model the list adapter holds.
        assertTrue(((FamilyModel) list.getAdapter().getItem(1)).getFace().contains("/qiniu/face_"));
    }

    @Test
    public void mainAccountRemovesAMemberWhoDropsFromTheList() throws Exception {
        ListView list = twoParents(MAIN);
        Activity detail = detail(list, 1);
        Button next = (Button) detail.findViewById(R.id.familydetail_next);
        // The main account can act on another member's entry, and its bottom button removes that
        // member.
        assertTrue(next.isEnabled());
        assertEquals("移出群组", next.getText().toString());
        confirmBottomButton(detail);
        assertEquals("已移除该成员", getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, back(detail, (Activity) list.getContext()));
        // After the removal only the main account's row is left.
        assertTrue(rows(list).endsWith("未命名 （主账号）, " + MAIN + "]"));
    }

    @Test
    public void memberLeavesTheFamilyAndTheMainAccountLeavingDissolvesIt() throws Exception {
        ListView list = twoParents(SECOND);
        Button mainEntry = (Button) detail(list, 0).findViewById(R.id.familydetail_next);
        // A member viewing the main account's entry sees the dissolve button, disabled.
        assertFalse(mainEntry.isEnabled());
        assertEquals("解散群组", mainEntry.getText().toString());
        Activity own = detail(list, 1);
        // The member's own entry shows the remove label; confirming it makes the member leave.
        assertEquals("移出群组", ((Button) own.findViewById(R.id.familydetail_next)).getText().toString());
        confirmBottomButton(own);
        assertEquals("已退出家庭", getTextOfLatestToast());

        Screens.signIn(MAIN, "pass", SID);
        list = familyList(Screens.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)));
        // Signed in again as the main account, the list shows it alone once the member has left.
        assertTrue(rows(list).endsWith("未命名 （主账号）, " + MAIN + "]"));
        Activity self = detail(list, 0);
        assertEquals("解散群组", ((Button) self.findViewById(R.id.familydetail_next)).getText().toString());
        confirmBottomButton(self);
        assertEquals("家庭已解散", getTextOfLatestToast());
        // Dissolving leaves the server with no family data for the watch.
        assertEquals("[]", new JSONObject(Screens.post(Base.getFamilys, "sid", SID)).getJSONArray("data").toString());
    }
}
