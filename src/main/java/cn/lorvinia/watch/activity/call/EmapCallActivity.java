/*
 * Screen for calling the bound watch: it shows the device avatar and nickname from
 * ParamsUtils.getDevice. A tap on the call icon asks the server for the watch's phone number by
 * the device sid. When a number comes back, the activity dials it directly. Then, on background
 * threads, updatePhoneContact runs checkIsAdd, deleteContact if a match was found, and
 * insertContact, leaving a contact with the nickname, the number as mobile and the avatar as
 * photo. A menu item and a settings row open the contact and call-setting screens.
 */
package cn.lorvinia.watch.activity.call;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Uses the inherited helper, dialog methods, toolbar_layout field and swipe-back layout.
 */
public class EmapCallActivity extends BaseActivity {
    /**
     * View references, set once in init after the base onCreate has inflated the layout.
     */
    ImageView phone_view_single = null;
    CircleImageView phone_view_avatar = null;
    TextView phone_view_name = null;
    LinearLayout phone_view_setting = null;

    @Override
    public int initContentView() {
        return R.layout.activity_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the swipe-to-close gesture for this screen.
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("亲子通话");
        // 为toolbar设置字体颜色
        toolbar_layout.setTitleTextColor(Color.WHITE);
        // 设置按钮的样式
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The navigation arrow closes the screen without going through onOptionsItemSelected.
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
    }

    private void init() {
        phone_view_avatar = (CircleImageView) findViewById(R.id.phone_view_avatar);
        // The avatar loads asynchronously. The device object is read from ParamsUtils again each
        // time a value is needed.
        ImageLoader.getInstance().displayImage(ParamsUtils.getDevice(EmapCallActivity.this).getAvatar(), phone_view_avatar, CommonUtils.getAvatarDisplayImageOptions());
        phone_view_name = (TextView) findViewById(R.id.phone_view_name);
        phone_view_name.setText(ParamsUtils.getDevice(EmapCallActivity.this).getNickName());
        phone_view_single = (ImageView) findViewById(R.id.phone_view_single);
        phone_view_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a fresh request. The non-cancellable spinner covers the screen
                // until the response or error dismisses it.
                getWatchPhoneNumber();
            }
        });
        phone_view_setting = (LinearLayout) findViewById(R.id.phone_view_setting);
        phone_view_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EmapCallActivity.this, EmapCallSettingActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whether or not this item matched, the method returns whatever super returns.
        if (item.getItemId() == R.id.action_emapcall_contact) {
            startActivity(new Intent(EmapCallActivity.this, EmapCallContactActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_emapcall, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    //获取手表号码
    private void getWatchPhoneNumber() {
        // The server identifies the watch by the device sid.
        HashMap<String, String> map = new HashMap<>();
        map.put("sid", ParamsUtils.getDevice(EmapCallActivity.this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.getWatchPhoneNumber, map, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // The spinner shown here is dismissed in both onSuccess and onError.
                showDialog("正在获取手表号码，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                // A result of 0 means failure. Any other result carries the number as the data
                // message.
                if (JsonParse.getResult(response) == 0) {
                    CommonUtils.showToast(EmapCallActivity.this, "获取手表号码失败，请重试", R.color.lorvinia_black_alert);
                } else {
                    final String phoneNumber = JsonParse.getDataMessage(response);
                    // An empty number is reported without dialing or touching contacts.
                    if (phoneNumber.equals("")) {
                        CommonUtils.showToast(EmapCallActivity.this, "获取手表号码失败，请手动输入", R.color.lorvinia_black_alert);
                    } else {
                        // ACTION_CALL places the call without a dialer confirmation and needs the
                        // CALL_PHONE permission. The contact update starts afterwards, so it does
                        // not delay the call.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                        //创建联系人
                        updatePhoneContact(phoneNumber);
                    }
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(EmapCallActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    //创建或更新联系人
    private void updatePhoneContact(final String phoneNumber) {
        // subscribeOn runs the check on a new thread, and observeOn moves the delete and insert to
        // another new thread. Neither the provider queries nor the synchronous avatar load run on
        // the main thread.
        Observable.just(phoneNumber).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return checkIsAdd(s);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isAdd) {
                // When a match exists, the first contact found with this number is removed, so the
                // insert replaces it with the current nickname and avatar.
                if(isAdd){
                    deleteContact(phoneNumber);
                }
                insertContact(phoneNumber);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only printed; the user sees no message.
                throwable.printStackTrace();
            }
        });
    }

    private void deleteContact(String phoneNumber) {
        // Phone.NUMBER is the generic data column, so this matches any data row whose value equals
        // the number exactly. Only the raw contact of the first row is used.
        Cursor rawContactIdCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.RAW_CONTACT_ID}, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{phoneNumber}, null);
        rawContactIdCursor.moveToFirst();
        String rawContactId = rawContactIdCursor.getString(rawContactIdCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        rawContactIdCursor.close();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // One applyBatch runs both deletes: the raw contact row and every data row that belongs to
        // it.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI);
        builder.withSelection(ContactsContract.RawContacts._ID + "=" + rawContactId, null);
        operations.add(builder.build());

        ContentProviderOperation.Builder dataBuilder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        dataBuilder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId, null);
        operations.add(dataBuilder.build());
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkIsAdd(String phoneNumber) {
        // Scans every contact instead of filtering in the query, and does not stop at the first
        // match.
        boolean isAdd = false;
        Cursor cur = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null,
                null);
        cur.moveToFirst();
        for (int i = 0; i < cur.getCount(); i++) {
            cur.moveToPosition(i);
            int idFieldColumnIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cur.getString(idFieldColumnIndex);
            int numberFieldColumnIndex = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            int flag = cur.getInt(numberFieldColumnIndex);
            // Only contacts flagged as having a number get the per-contact phone query.
            if (flag > 0) {

                Cursor phone = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = " + contactId, null, null);
                phone.moveToFirst();
                for (int j = 0; j < phone.getCount(); j++) {
                    phone.moveToPosition(j);
                    int phoneFieldColumnIndex = phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // The result is the number
                    String number = phone.getString(phoneFieldColumnIndex);
                    // Exact string comparison, so a stored "123 45" does not match "12345" and
                    // formatting differences prevent a match.
                    if (phoneNumber.equals(number)) {
                        isAdd = true;
                    }
                    // Every phone number of every scanned contact is written to the debug log.
                    Log.d("EmapCallActivity", number);
                }
                phone.close();
            }
        }
        cur.close();
        return isAdd;
    }

    //创建联系人
    private void insertContact(String phoneNumber) {
        try {
            ContentValues values = new ContentValues();
            // Inserting empty values creates a raw contact with no account. Its id is read from
            // the returned URI and links the three data rows below.
            Uri rawContactUri = getContentResolver().insert(
                    ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            values.clear();

            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // Name row: the given name is the device nickname.
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ParamsUtils.getDevice(EmapCallActivity.this).getNickName());
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);

            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // Phone row, stored with the mobile type.
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);

            // Synchronous image load; this method runs on the background thread from
            // updatePhoneContact.
            Bitmap image = ImageLoader.getInstance().loadImageSync(ParamsUtils.getDevice(EmapCallActivity.this).getAvatar(), CommonUtils.getAvatarDisplayImageOptions());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect. The bytes become the
            // contact's photo row.
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            byte[] data = outputStream.toByteArray();
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, data);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        } catch (Exception e) {
            // An exception at any step is printed and stops the remaining inserts. Rows already
            // written stay in the provider.
            e.printStackTrace();
        }

    }
}
