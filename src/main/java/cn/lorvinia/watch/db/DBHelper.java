/*
 * Defines the SQLite schema for message_db and opens it through one shared helper. Callers obtain
 * the helper from getInstance. The framework then runs onCreate on a fresh database, which creates
 * all four tables, or onUpgrade when the stored version is below DBVERSION. Every create statement
 * uses "if not exists", so rerunning one against a database that already has that table changes
 * nothing.
 */
package cn.lorvinia.watch.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    // 实例化
    private static DBHelper instance = null;
    // 数据库版本
    static final int DBVERSION = 5;
    // 数据库名
    static final String DBNAME = "message_db";
    // 表_id
    static final String ID = "_id";
    static final String MESSAGE_DETAIL_SENDID = "message_detail_sendid";
    static final String MESSAGE_DETAIL_TYPE = "message_detail_type";
    static final String MESSAGE_DETAIL_STATE = "message_detail_state";
    static final String MESSAGE_DETAIL_FILENAME = "message_detail_filename";
    static final String MESSAGE_DETAIL_DURATION = "message_detail_duration";
    static final String MESSAGE_DETAIL_MTIME = "message_detail_time";
    static final String MESSAGE_DETAIL_MESSAGE = "message_detail_message";
    static final String MESSAGE_DETAIL_AID = "message_detail_id";
    static final String MESSAGE_DETAIL_ISSEND = "message_detail_issend";
    static final String MESSAGE_DETAIL_READ = "message_detail_read";

    // 消息表
    public static final String MESSAGE_SID_SID = "message_sid_sid";
    static final String MESSAGE_SID_PHONE = "message_sid_phone";
    static final String MESSAGE_SID_TIME = "message_sid_time";
    static final String MESSAGE_SID_FACE = "message_sid_face";
    static final String MESSAGE_SID_NAME = "message_sid_name";
    static final String MESSAGE_SID_MESSAGE = "message_sid_message";

    // 广告表
    // 广告地址
    static final String ADV_IMAGEURL = "adv_imageurl";
    // 广告动作类型
    static final String ADV_ACTIONTYPE = "adv_action_type";
    // 广告动作
    static final String ADV_ACTION = "adv_action";
    // 广告有效期开始时间
    static final String ADV_STARTTIME = "adv_starttime";
    // 广告有效期结束时间
    static final String ADV_ENDTIME = "adv_endtime";
    static final String ADV_VERSIONCODE =  "adv_versioncode";

    // 友盟帮助表
    static final String UMENG_PHONENUM = "umeng_phonenum";
    static final String UMENG_REPLY_TYPE = "umeng_reply_type";
    static final String UMENG_CONTENT_TYPE = "umeng_content_type";
    static final String UMENG_CONTENT = "umeng_content";
    static final String UMENG_CREATE_AT = "umeng_created_at";

    //离线短信缓存表
    static final String MESSAGE_UNUPDATE_MOBILE = "message_unupdate_mobile";
    static final String MESSAGE_UNUPDATE_ID = "message_unupdate_id";

    /**
     * MESSAGE_SID_TABLE and MESSAGE_SID_SID are public, so code outside this package can use them;
     * the other names are visible only within cn.lorvinia.watch.db.
     */
    public static final String MESSAGE_SID_TABLE = "message_sid";// 消息表
    static final String UMENG_TABLE = "umeng_table";
    static final String ADV_TABLE = "adv_table";
    static final String MESSAGE_UNUPDATE_TABLE = "message_unupdate_table";


    // 创建消息表的语句
    static final String MESSAGE_SID_SQL = "create table if not exists "
            + MESSAGE_SID_TABLE + " (" + ID
            + " integer not null primary key autoincrement, " + MESSAGE_SID_SID
            + " text not null, " + MESSAGE_SID_PHONE + " text not null, "
            + MESSAGE_SID_TIME + " text not null, " + MESSAGE_SID_FACE
            + " text not null, " + MESSAGE_SID_NAME + " text not null, "
            + MESSAGE_SID_MESSAGE + " text not null);";

    /**
     * Unlike the other three tables, every data column here is nullable, so a row may leave any of
     * them out; in the others an omitted column causes the insert to be rejected.
     */
    static final String UMENG_SQL = "create table if not exists "
            + UMENG_TABLE + "(" + ID
            + " integer not null primary key autoincrement, " + UMENG_PHONENUM
            + " text," + UMENG_REPLY_TYPE + " text,"
            + UMENG_CONTENT_TYPE + " text," + UMENG_CONTENT
            + " text," + UMENG_CREATE_AT + " text);";

    static final String MESSAGE_UNUPDATE_SQL = "create table if not exists "
            + MESSAGE_UNUPDATE_TABLE + "(" + ID
            + " integer not null primary key autoincrement, " + MESSAGE_UNUPDATE_MOBILE
            + " text not null, " + MESSAGE_UNUPDATE_ID + " text not null);";

    /**
     * Action type, start and end times and version code are stored as integers, while the image
     * URL and action are text; all six are required.
     */
    static final String ADV_SQL = "create table if not exists " + ADV_TABLE
            + "(" + ID + " integer not null primary key autoincrement, "
            + ADV_IMAGEURL + " text not null," + ADV_ACTIONTYPE + " integer not null,"
            + ADV_ACTION + " text not null," + ADV_STARTTIME + " integer not null,"
            + ADV_ENDTIME + " integer not null, " + ADV_VERSIONCODE + " integer not null);";

    /**
     * Creates the helper on the first call and returns that same object afterwards, so every
     * caller shares one helper; the context passed on later calls is ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance; the null factory makes queries return the
     * default cursor type.
     */
    private DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when message_db does not yet exist, building all four tables at the current
        // version in one pass.
        db.execSQL(MESSAGE_SID_SQL);
        db.execSQL(UMENG_SQL);
        db.execSQL(MESSAGE_UNUPDATE_SQL);
        db.execSQL(ADV_SQL);
    }

    /**
     * Each branch moves one older version to 5 by running create statements; a table that already
     * exists is skipped and keeps its columns unchanged. The older the version, the more
     * statements run, and version 1 gets all four. Any version pair not listed runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, a database stored at version 3 gets the offline cache and ad tables created
        // here, then the framework records version 5.
        if (newVersion == 5 && oldVersion == 3) {
            db.execSQL(MESSAGE_UNUPDATE_SQL);
            db.execSQL(ADV_SQL);
        }
        else if (newVersion == 5 && oldVersion == 4) {
            db.execSQL(ADV_SQL);
        }
        else if (newVersion == 5 && oldVersion == 2) {
            db.execSQL(UMENG_SQL);
            db.execSQL(MESSAGE_UNUPDATE_SQL);
            db.execSQL(ADV_SQL);
        }
        else if (newVersion == 5 && oldVersion == 1) {
            db.execSQL(MESSAGE_SID_SQL);
            db.execSQL(UMENG_SQL);
            db.execSQL(MESSAGE_UNUPDATE_SQL);
            db.execSQL(ADV_SQL);
        }
    }
}
