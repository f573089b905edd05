/*
 * Covers the message box, the feedback screen and the photo picker's grid adapter. menu signs in,
 * opens the main menu and drains the intents started on the first start; tests then click through
 * to each screen and let replies arrive with Screens.pass or settle. The message test changes
 * server data directly with Screens.post and checks the list after a refresh and after deleting
 * all. The feedback test checks what the local database stored and what a reopened screen shows,
 * and the adapter test checks a recycled grid cell.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.umeng.fb.model.Reply;

import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.images.ImagePreviewActivity;
import cn.lorvinia.watch.images.PhotoAdapter;
import cn.lorvinia.watch.images.PhotoSelectorActivity;
import cn.lorvinia.watch.model.MessageBoxModel;
import cn.lorvinia.watch.model.PhotoModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    /**
     * Watch serial and signed-in phone number; ME is also the account whose stored feedback
     * replies are read back.
     */
    private static final String SID = "358000000000001", ME = "13812340911";

    private static Activity menu() throws Exception {
        Screens.fresh();
        Screens.signIn(ME, "abc123", SID);
        Activity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        Screens.settle(500);
        // Empty body on purpose: each call takes one started intent, so later nextStarted calls
        // see only screens the test opens.
        while (Screens.nextStarted() != null) {
        }
        return menu;
    }


    /**
     * Resource id the message-type icon was loaded from, compared with R.drawable ids.
     */
    private static int icon(View row) {
        ImageView type = row.findViewById(R.id.messagebox_item_messagetype);
        return shadowOf(type.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMessageBoxListsTheWatchMessagesAndDeletingAllShowsTheEmptyPicture() throws Exception {
        menu().findViewById(R.id.btn_message).performClick();
        Activity box = Screens.open(Screens.nextStarted());
        Screens.pass(1500);
        ListView list = box.findViewById(R.id.messagebox_listview);
        // Four messages come from the server; row 0 holds the 09:02 battery message.
        assertEquals(4, list.getCount());
        View newest = list.getChildAt(0);
        assertEquals(LocalDate.now() + " 09:02", ((TextView) newest.findViewById(R.id.messagebox_item_time)).getText().toString());
        assertEquals("手表电量低于20%，请及时充电", ((TextView) newest.findViewById(R.id.messagebox_item_messagecontext)).getText().toString());
        assertEquals(R.drawable.message_battery_low_icon, icon(newest));
        assertEquals(R.drawable.message_center_sos_icon, icon(list.getChildAt(1)));
        assertEquals(View.GONE, box.findViewById(R.id.messagebox_empty).getVisibility());

        // one removed on the server shows after a pull to refresh
        Screens.post(Base.MSG_DEL_URL, "id", ((MessageBoxModel) list.getItemAtPosition(1)).get_id());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(box.findViewById(R.id.messagebox_swiperefresh), "mListener")).onRefresh();
        // The refresh listener is read from the SwipeRefreshLayout's private mListener field and
        // called directly, since no swipe is performed; the pass lets the reload finish.
        Screens.pass(1000);
        assertEquals(3, list.getCount());

        // Delete-all asks first; the dialog's positive button runs the deletion.
        shadowOf(box).clickMenuItem(R.id.action_messagebox_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.pass(1000);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, box.findViewById(R.id.messagebox_empty).getVisibility());
        // The server's own list is empty too, so the deletion reached the server and not only the
        // screen.
        assertTrue(Screens.post(Base.MESSAGE_REQUEST, "sid", SID).contains("\"datas\":[]"));
    }

    @Test
    public void feedbackTextAndPictureShowOnTheRightAndAreStillThereAfterReopening() throws Exception {
        menu().findViewById(R.id.mainMenuTopSetting).performClick();
        // Settings, then its feedback entry; the feedback intent is kept for reopening later.
        Screens.open(Screens.nextStarted()).findViewById(R.id.setting_feedback).performClick();
        Intent feedback = Screens.nextStarted();
        Activity screen = Screens.open(feedback);
        ((EditText) screen.findViewById(R.id.feedback_edit)).setText("手表有时连不上");
        screen.findViewById(R.id.feedback_send).performClick();
        // The picture button starts the selector for a result, which the test answers directly
        // with one image path in the images extra.
        screen.findViewById(R.id.feedback_picture).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> images = new ArrayList<>();
        images.add(new File("stubs/server/avatar.png").getAbsolutePath());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
        Screens.pass(1500);

        // Two replies stored for this account: the text first, then the picture, whose content is
        // a path to a local file.
        List<Reply> stored = DBModel.getInstance(screen).getUmeng(ParamsUtils.getAccount(screen).getMobile());
        assertEquals(2, stored.size());
        assertEquals("手表有时连不上", stored.get(0).content);
        assertEquals("image_reply", stored.get(1).content_type);
        assertTrue(new File(stored.get(1).content).isFile());

        screen.finish();
        // Reopening with the same intent rebuilds the list from what was stored.
        screen = Screens.open(feedback);
        ListView list = screen.findViewById(R.id.feedback_listview);
        assertEquals(2, list.getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.umeng_right_content_layout).getVisibility());
        }
        assertEquals("手表有时连不上", ((TextView) list.getChildAt(0).findViewById(R.id.umeng_right_message_textview)).getText().toString());
        list.getChildAt(1).findViewById(R.id.umeng_right_message_image).performClick();
        Intent preview = Screens.nextStarted();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("file://" + stored.get(1).content, preview.getStringArrayListExtra("images").get(0));
    }

    @Test
    public void thePickersCameraCellInACellThatShowedAPickedPhotoShowsTheCameraPlainAndKeepsIt() throws Exception {
        // The first model has no path and stands in the camera position; the second is a checked
        // photo.
        PhotoModel camera = new PhotoModel(), photo = new PhotoModel();
        photo.setOriginalPath(new File("stubs/server/avatar.png").getAbsolutePath());
        photo.setChecked(true);
        PhotoAdapter adapter = new PhotoAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(camera, photo)));
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        // The cell is first drawn for the checked photo at position 1, then recycled for position
        // 0.
        View cell = adapter.getView(1, null, grid);
        adapter.getView(0, cell, grid);
        // Gives any image load still aimed at the recycled cell time to finish, so a late load
        // would show up.
        Screens.settle(1500);
        ImageView image = cell.findViewById(R.id.adapter_photoselector_image);
        // No colour filter left from the checked state, and the camera icon is the image shown.
        assertNull(image.getColorFilter());
        assertEquals(R.drawable.ic_camera, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
