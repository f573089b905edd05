/*
 * Drives the watch's call features through the real screens under Robolectric, backing the phone's
 * contacts with an in-memory SQLite content provider when a test needs them. Each test resets
 * state and signs in with a watch id through callScreen or its own steps, then taps buttons and
 * reads what was started: call turns the dial intent into one comparable string, setNumber walks
 * the number setting screen, and rows reads contact data back from the provider. Tests that
 * register no provider check that dialling still works when the phone's contacts are unavailable.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.lorvinia.watch.activity.call.EmapCallActivity;
import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** The phone's contacts: the tables and views of the contacts provider the call screen reads and writes. */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so every registered provider starts empty.
            db = SQLiteDatabase.create(null);
            // The column x is the null-column hack used by insert, so a raw contact inserted with
            // empty values still gets a row.
            db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, x)");
            db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id, mimetype, data1, data2, data15)");
            String phone = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'";
            // The contacts view derives has_phone_number per raw contact: 1 when any of its data
            // rows has the phone mimetype, else 0.
            db.execSQL("CREATE VIEW contacts AS SELECT _id, EXISTS(SELECT 1 FROM data WHERE raw_contact_id=r._id AND " + phone
                    + ") AS has_phone_number FROM raw_contacts r");
            // The phones view exposes only phone data rows and aliases raw_contact_id as
            // contact_id, since this schema has no separate contact table.
            db.execSQL("CREATE VIEW phones AS SELECT *, raw_contact_id AS contact_id FROM data WHERE " + phone);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Data.CONTENT_URI ends in "data", Phone.CONTENT_URI in "phones" and
            // Contacts.CONTENT_URI in "contacts", so each lands on the matching table or view;
            // grouping and having are not supported.
            return db.query(uri.getLastPathSegment(), columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended; the id is whatever
            // SQLiteDatabase.insert returns, which is -1 when the insert fails.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), "x", values));
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return db.delete(uri.getLastPathSegment(), where, args);
        }

        /**
         * Updates are not supported: any code path that updates contacts makes the test throw.
         */
        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getType(Uri uri) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Resets the app state, signs in the fixed account against the given watch id and opens the
     * call screen directly.
     */
    private static Activity callScreen(String sid) throws Exception {
        Screens.fresh();
        Screens.signIn("13722220001", "pass", sid);
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), EmapCallActivity.class));
    }

    /** Taps "call" and returns the number dialled (null: no call). */
    private static String call(Activity screen) {
        // The tap is followed by a wait before the next started intent is read, so work the tap
        // triggers has its turn before the check.
        screen.findViewById(R.id.phone_view_single).performClick();
        Screens.settle(2000);
        Intent dial = Screens.nextStarted();
        // Joins action and data, for example "android.intent.action.CALL tel:13900000001", so a
        // test compares both in one assertion.
        return dial == null ? null : dial.getAction() + " " + dial.getData();
    }

    /** Opens the number setting from the call screen, types a number and taps its button. */
    private static Activity setNumber(Activity screen, String number) throws Exception {
        // The setting button starts another activity; it is opened from the next started intent
        // rather than built by hand.
        screen.findViewById(R.id.phone_view_setting).performClick();
        Activity setting = Screens.open(Screens.nextStarted());
        Screens.settle(1000);
        ((EditText) setting.findViewById(R.id.setting_emapcall_phone)).setText(number);
        setting.findViewById(R.id.setting_emapcall_commit).performClick();
        // Returns the setting screen so the caller can check its result dialog and whether it is
        // finishing.
        Screens.settle(1000);
        return setting;
    }

    /** The given column of the phone's contact data rows of a kind. */
    private static List<String> rows(String mimetype, String column) {
        List<String> out = new ArrayList<>();
        // The filter is the mimetype column, so the provider answers from its data table, one
        // value per matching row.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{column}, ContactsContract.Data.MIMETYPE + "=?", new String[]{mimetype}, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void callButtonOfTheMainMenuDialsTheWatchAndKeepsOneContactOfItUnderItsName() throws Exception {
        // Registers the fake provider under the contacts authority; without it the app's contact
        // queries have no provider to reach.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Screens.fresh();
        Screens.signIn("13722220001", "pass", "358000000000001");
        Activity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        Screens.settle(500);
        // Drains every activity the main menu starts by itself, so the next started intent is the
        // one the call button starts.
        while (Screens.nextStarted() != null) {
            // the main menu's own windows
        }
        menu.findViewById(R.id.btn_call).performClick();
        Activity screen = Screens.open(Screens.nextStarted());
        assertTrue(Screens.texts(screen).contains("宝贝"));

        assertEquals(Intent.ACTION_CALL + " tel:13900000001", call(screen));
        // A call saves the watch as a contact: one name row with the watch's name and one phone
        // row with its number.
        assertEquals("[宝贝]", rows(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME).toString());
        assertEquals("[13900000001]", rows(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER).toString());
        // a second call replaces the entry with that number
        call(screen);
        // Still one name row after the second call, so the saved contact is replaced rather than
        // duplicated.
        assertEquals("[宝贝]", rows(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME).toString());
    }

    @Test
    public void callWhenThePhonesContactsCannotBeReadStillDialsWithoutACrash() throws Exception {
        // Collects uncaught exceptions from any thread instead of letting them end the run; the
        // list is synchronized because the handler may run off the test thread.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // no contacts provider here: the query the contact update makes gives no cursor
            assertEquals(Intent.ACTION_CALL + " tel:13900000001", call(callScreen("358000000000001")));
        } finally {
            // Restores the previous handler even when the assertion fails, so later tests see the
            // usual crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list means the failed contact update raised no uncaught exception.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void watchWithoutNumberAsksToEnterItAndPlacesNoCall() throws Exception {
        // This watch id has no number on record, so the screen must refuse to dial and ask for
        // manual entry by toast.
        Activity screen = callScreen("358000000000003");
        assertNull(call(screen));
        assertEquals("获取手表号码失败，请手动输入", getTextOfLatestToast());
    }

    @Test
    public void numberSavedInTheSettingScreenIsTheOneTheNextCallDials() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity screen = callScreen("358000000000003");
        Activity setting = setNumber(screen, "13655556666");
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手表号码更新成功", shadowOf(done).getMessage());
        // Confirming the success dialog is what closes the setting screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertTrue(setting.isFinishing());

        assertEquals(Intent.ACTION_CALL + " tel:13655556666", call(screen));
        // An empty entry is not sent, so the previously saved number is still the one dialled.
        setNumber(screen, ""); // an empty number is refused and not sent
        assertEquals(Intent.ACTION_CALL + " tel:13655556666", call(screen));
    }

    @Test
    public void watchContactAddedShowsRemovedGoesAndFamilyRowsStayFixed() throws Exception {
        Activity screen = callScreen("358000000000001");
        // The contacts screen is reached through the call screen's menu, not a button.
        shadowOf(screen).clickMenuItem(R.id.action_emapcall_contact);
        Activity contacts = Screens.open(Screens.nextStarted());
        Screens.settle(1000);
        ListView list = (ListView) contacts.findViewById(R.id.emapcallcontact_listview);
        // The signed-in account appears as the list's last row, unnamed, with its phone number.
        assertTrue(Screens.texts(contacts).toString().endsWith("未命名, 13722220001]"));
        // The dialog shadow is reset so a null after the tap proves this family row opens no
        // dialog at all.
        ShadowAlertDialog.reset();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(contacts).clickMenuItem(R.id.action_emapcallcontact_add);
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.emapcallcontact_add_name)).setText("外婆");
        ((EditText) add.findViewById(R.id.emapcallcontact_add_mobile)).setText("13588889999");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Adding goes through the dialog's positive button; the wait lets the list refresh before
        // its texts are read.
        Screens.settle(1500);
        assertTrue(Screens.texts(contacts).contains("外婆"));
        assertTrue(Screens.texts(contacts).contains("13588889999"));

        // Tapping the added contact's row opens a dialog whose positive button deletes it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(1500);
        assertFalse(Screens.texts(contacts).contains("13588889999"));
        // After the delete only the fixed family row is left in the adapter.
        assertEquals(1, list.getAdapter().getCount());
    }
}
