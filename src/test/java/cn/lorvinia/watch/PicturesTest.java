/*
 * Exercises picture choice and cropping: the baby avatar through the chooser, the camera and the
 * gallery, and the multi-picture selector opened from feedback. Media, registered under the media
 * authority, keeps inserted rows in a static list; put fills it with real JPEG files written under
 * the external DCIM folder, and path maps a returned Uri back to its file. choose, shoot and crop
 * each take the next activity the host started for a result, check its request code, open it, act
 * in it and return its result through answer. They must therefore be called in the order the host
 * starts those screens.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.lorvinia.watch.activity.login.DeviceBindResultActivity;
import cn.lorvinia.watch.activity.setting.SettingFeedbackActivity;
import cn.lorvinia.watch.param.ParamsUtils;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    @Test
    public void cameraShotIsCroppedToASquareAvatarAndCancelChoosesNothing() throws Exception {
        Activity info = babyInfo();
        info.findViewById(R.id.baby_avatar).performClick();
        Activity cancelled = choose(info, R.id.picturechooser_cancel);
        // Cancel ends the chooser with RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
        info.findViewById(R.id.baby_avatar).performClick();
        choose(info, R.id.picturechooser_camera);
        // A 1200 by 900 shot is cropped to 900, its shorter side.
        shoot(info, 1200, 900);
        assertSquareAvatar(info, 900);
    }

    @Test
    public void galleryPictureIsScaledAndCroppedButATooSmallOneIsRefused() throws Exception {
        Activity info = babyInfo();
        // Order matters: the 90 by 60 picture comes first and is refused with a toast; the 1600 by
        // 1000 one that follows becomes the avatar.
        for (Uri picture : new Uri[]{put("Camera", 90, 60), put("Camera", 1600, 1000)}) {
            info.findViewById(R.id.baby_avatar).performClick();
            choose(info, R.id.picturechooser_gallery);
            IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
            shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
            Screens.settle(600);
        }
        assertEquals("图片过小，请重新选择", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so the large picture passed without a warning.
        assertEquals(1, ShadowToast.shownToastCount());
        assertSquareAvatar(info, 500); // scaled to 800x500, then cropped
    }

    @Test
    public void photoSelectorReturnsTheChosenPicturesOrTheCameraShot() throws Exception {
        Screens.fresh();
        Screens.signIn("13822220003", "secret3", null);
        // Media must be registered before put, since put inserts through the content resolver.
        Robolectric.buildContentProvider(Media.class).create("media");
        // a is in Camera and c in Shots; c is inserted later and so gets the larger date_added.
        String a = path(put("Camera", 900, 700)), c = path(put("Shots", 700, 900));
        put("Camera", 40, 40); // under 10 KB: not listed
        Activity feedback = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SettingFeedbackActivity.class));
        feedback.findViewById(R.id.feedback_picture).performClick();
        Intent asked = shadowOf(feedback).getNextStartedActivityForResult().intent;

        Activity selector = Screens.open(asked);
        Screens.settle(1000);
        // Position 1 holds c and position 2 holds a, which is why the preview and the result list
        // c before a.
        assertEquals(3, tap(selector, R.id.photo_sel_gridview, 1)); // the camera cell, then newest first
        tap(selector, R.id.photo_sel_gridview, 2);
        selector.findViewById(R.id.photo_sel_preview).performClick();
        Activity preview = Screens.open(Screens.nextStarted());
        assertEquals(List.of("file://" + c, "file://" + a), preview.getIntent().getStringArrayListExtra("images"));
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.imagepreview_pager)).getAdapter().getCount());
        selector.findViewById(R.id.photo_sel_commit).performClick();
        assertEquals(List.of(c, a), shadowOf(selector).getResultIntent().getStringArrayListExtra("images"));

        // Each reopening with the same intent starts with nothing selected.
        selector = Screens.open(asked);
        Screens.settle(1000);
        selector.findViewById(R.id.photo_sel_album).performClick();
        Screens.settle(400);
        // Row 1 is the Shots album; after it is chosen the grid count is 1, read without a tap.
        tap(selector, R.id.photo_sel_listview, 1);
        Screens.settle(800);
        assertEquals("Shots 预览", ((TextView) selector.findViewById(R.id.photo_sel_album)).getText() + " "
                + ((TextView) selector.findViewById(R.id.photo_sel_preview)).getText());
        assertEquals(1, tap(selector, R.id.photo_sel_gridview, -1));

        selector = Screens.open(asked);
        Screens.settle(1000);
        // Position 0 is the camera cell; shoot answers it, and the selector returns the shot's
        // path alone.
        tap(selector, R.id.photo_sel_gridview, 0);
        assertEquals(List.of(shoot(selector, 640, 480)), shadowOf(selector).getResultIntent().getStringArrayListExtra("images"));
    }

    /** BabyInfoActivity as the bind result screen opens it for a new watch. */
    private static Activity babyInfo() throws Exception {
        Screens.fresh();
        Robolectric.buildContentProvider(Media.class).create("media");
        // The new account's _id is handed to the bind result screen as uid.
        String uid = Screens.signIn("13822220001", "secret1", null).getString("_id");
        Activity bind = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DeviceBindResultActivity.class)
                .putExtra("result", "LRV0003").putExtra("uid", uid));
        Screens.settle(800);
        bind.findViewById(R.id.devicebind_newcode_next).performClick();
        return Screens.open(Screens.nextStarted());
    }

    /** Taps a row or cell (none when -1); returns the count. */
    private static int tap(Activity activity, int list, int position) {
        AbsListView view = activity.findViewById(list);
        if (position >= 0) {
            // performItemClick needs the child at that position to be laid out; the position also
            // serves as the row id.
            view.performItemClick(view.getChildAt(position), position, position);
        }
        return view.getCount();
    }

    /** The chooser the host opened: the given choice tapped, its answer handed back. */
    static Activity choose(Activity host, int choice) throws Exception {
        IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        // The chooser must come with request code 1000, so a different screen started next fails
        // here.
        assertEquals(1000, asked.requestCode);
        Activity chooser = Screens.open(asked.intent);
        chooser.findViewById(choice).performClick();
        answer(host, asked, chooser);
        return chooser;
    }

    /** The camera the host opened (through the system camera) takes a w x h photo; returns its path. */
    static String shoot(Activity host, int w, int h) throws Exception {
        IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10003, asked.requestCode);
        Activity camera = Screens.open(asked.intent);
        // The camera screen starts the system capture itself; the test answers it with RESULT_OK
        // and no data.
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The test writes the w by h JPEG at the returned temp path before the result reaches the
        // host, so the host finds a real file there.
        String path = shadowOf(camera).getResultIntent().getStringExtra("path");
        assertTrue(path.startsWith(ParamsUtils.tempDir));
        picture(new File(path), w, h);
        answer(host, asked, camera);
        return path;
    }

    /** The crop screen the host opened, confirmed; returns the cropped file's path. */
    static String crop(Activity host) throws Exception {
        // Peeks without taking, so nothing is consumed while the crop request is still on its way.
        IntentForResult asked = shadowOf(host).peekNextStartedActivityForResult();
        // At most 50 waits of 100 ms, about 5 s in all.
        for (int i = 0; i < 50 && (asked == null || asked.requestCode != 10021); i++) {
            Screens.settle(100); // the picture is scaled on another thread
            asked = shadowOf(host).peekNextStartedActivityForResult();
        }
        // Takes the peeked entry off the queue so later calls see what comes after it.
        shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10021, asked.requestCode);
        Activity crop = Screens.open(asked.intent);
        crop.findViewById(R.id.crop_confirm).performClick();
        answer(host, asked, crop);
        // Path of the cropped file from the crop screen's result.
        return shadowOf(crop).getResultIntent().getStringExtra("path");
    }

    private static void answer(Activity host, IntentForResult asked, Activity child) {
        // Delivers the child's result code and intent to the host as if the child had finished.
        shadowOf(host).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Crops what BabyInfoActivity chose: a side x side file in the temp folder, shown square as the avatar. */
    private static void assertSquareAvatar(Activity info, int side) throws Exception {
        ImageView avatar = info.findViewById(R.id.baby_avatar);
        // Kept to show the avatar drawable is replaced afterwards, not reused.
        Drawable before = avatar.getDrawable();
        String path = crop(info);
        BufferedImage image = ImageIO.read(new File(path));
        // The crop is a side by side square file in the temp folder.
        assertTrue(path.startsWith(ParamsUtils.tempDir) && image.getWidth() == side && image.getHeight() == side);
        Screens.settle(1000);
        Drawable shown = avatar.getDrawable();
        // The drawable shown is new and square.
        assertTrue(shown != before && shown.getIntrinsicWidth() == shown.getIntrinsicHeight());
    }

    private static void picture(File file, int w, int h) throws Exception {
        // Creates the album folders first; ImageIO.write does not.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Colours vary with the coordinates, so the picture is not one flat colour.
                image.setRGB(x, y, x * 7919 + y * 104729);
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    /** A w x h picture saved in the album's folder and put in the media store; returns its content Uri. */
    static Uri put(String album, int w, int h) throws Exception {
        // Named from the row count before insert, so file Pn gets id n + 1.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/P" + Media.rows.size() + ".jpg");
        picture(file, w, h);
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        // _size is stored so the selector can leave out small files such as the 40 by 40 one.
        row.put("_size", file.length());
        row.put("bucket_display_name", album);
        // The resolver passes the row to Media, which answers a Uri ending in the new id.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static String path(Uri picture) {
        // Ids start at 1, so id n sits at index n - 1.
        return Media.rows.get(Integer.parseInt(picture.getLastPathSegment()) - 1).getAsString("_data");
    }

    /** The phone's media store: pictures by id; the camera's scan of its file answers a content Uri. */
    public static class Media extends ContentProvider {
        /**
         * Static so put and path reach the rows without the provider instance; onCreate clears it,
         * so each test starts empty.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any method with the same Uri ending in 0, an id no inserted row has, since
            // ids start at 1.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/0"));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // _id and date_added both take the next count, 1 for the first row, so later inserts
            // sort as newer.
            values.put("_id", rows.size() + 1);
            values.put("date_added", rows.size() + 1);
            rows.add(values);
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        /** Rows of images/media: all, the one of an id, or those whose column equals the selection's value. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Without a projection the cursor has only _id and _data.
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{"_id", "_data"} : projection);
            for (ContentValues row : rows) {
                // The last segment is media for the whole table or an id for one row.
                String last = uri.getLastPathSegment();
                if ((last.equals("media") || last.equals(row.getAsString("_id")))
                        && (selection == null || args[0].equals(row.getAsString(selection.split("=")[0].trim())))) {
                    Object[] values = new Object[cursor.getColumnCount()];
                    for (int i = 0; i < values.length; i++) {
                        // Columns the row lacks come out null, as ContentValues.get gives null for
                        // an absent key.
                        values[i] = row.get(cursor.getColumnName(i));
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
