/*
 * Stores a watch app's chat, feedback, pending-sync and advert data in SQLite through one shared
 * DBModel instance; every public method is synchronized on it. Each public method opens the
 * database from the DBHelper, does its work and closes it before returning. Each device and
 * account pair gets its own message table named "wu_" + sid + "_" + mobile, and ParamsUtils
 * supplies the current sid and mobile. initMessageCenterGroup registers that pair in message_sid
 * and creates the table, which the group read and write methods then use. The other data lives in
 * shared tables: umeng_table, message_unupdate_table and adv_table.
 */
package cn.lorvinia.watch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvinia.watch.model.AdvModel;
import cn.lorvinia.watch.model.MessageDetailModel;
import cn.lorvinia.watch.param.ParamsUtils;

import com.umeng.fb.model.Reply;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DBModel {

	/**
	 * The single instance returned by getInstance; it is created lazily on first use and never
	 * reset.
	 */
	static DBModel model = null;

	/**
	 * Supplies the readable or writable database each method opens and closes.
	 */
	DBHelper helper = null;

	private DBModel(Context context){
		helper = DBHelper.getInstance(context);
	}


	/**
	 * Quotes a name as an SQL identifier so table names built from sid and mobile can be used in
	 * raw SQL; an embedded quote is doubled, so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name){
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * The lock on this static method stops two threads both building an instance. The application
	 * context is stored so the singleton holds no short-lived context.
	 */
	public synchronized static DBModel getInstance(Context context){
		if(model == null){
			model = new DBModel(context.getApplicationContext());
		}
		return model;
	}


	/**
	 * Runs once per device and account pair: it adds the conversation row only when no row matches
	 * the current sid and mobile. The message table is created only on that first run, so later
	 * calls just count and close.
	 */
	public synchronized void initMessageCenterGroup(Context context){
		SQLiteDatabase db =  helper.getWritableDatabase();
		Cursor cs = db.query("message_sid", null, "message_sid_sid=? and message_sid_phone=?", new String[]{ParamsUtils.getDevice(context).getSid(), ParamsUtils.getAccount(context).getMobile()}, null, null, null);
		cs.moveToFirst();
		int count = cs.getCount();
		cs.close();
		if(count == 0){
			ContentValues cv = new ContentValues();
			cv.put("message_sid_sid", ParamsUtils.getDevice(context).getSid());
			cv.put("message_sid_phone", ParamsUtils.getAccount(context).getMobile());
			// A new conversation starts with time 0 and an empty last message; the face and name
			// come from the current device.
			cv.put("message_sid_time", 0);	
			cv.put("message_sid_face", ParamsUtils.getDevice(context).getAvatar());	
			cv.put("message_sid_name", ParamsUtils.getDevice(context).getNickName());	
			cv.put("message_sid_message", "");
			db.insert("message_sid", null, cv);
			
			String tableName = "wu_"+ParamsUtils.getDevice(context).getSid()+"_"+ParamsUtils.getAccount(context).getMobile();
			checkUserDbExistsGroup(db, tableName);
		}	
		db.close();
	}

	/**
	 * Counts unread rows whose duration is 15 or less and whose sender is not the current account.
	 * Messages the user sent therefore never count as unread.
	 */
	public synchronized int getNoReadNumGroup(Context context){
		String tableName = "wu_"+ParamsUtils.getDevice(context).getSid()+"_"+ParamsUtils.getAccount(context).getMobile();
		SQLiteDatabase db =  helper.getReadableDatabase();
		Cursor cs = db.rawQuery("select count(*) from "+quoteIdentifier(tableName)+" where message_detail_read=0 and message_detail_duration<=15 "
				+ "and message_detail_sendid!=?", new String[]{ParamsUtils.getAccount(context).getMobile()});

		cs.moveToFirst();
		int count = cs.getInt(0);
		cs.close();
		db.close();
		return count;
	}

	/**
	 * 判断是否添加过
	 * @param sid
	 * @param file
	 * @return
	 */
	public synchronized boolean isAddedGroup(Context context, String sid, String file, String mobile){
		// The initial true is always overwritten below. The result is true only when exactly one
		// row has this file name.
		boolean isAdd = true;
		String tableName = "wu_"+sid+"_"+mobile;
		SQLiteDatabase db =  helper.getWritableDatabase();
		Cursor cs_check = db.rawQuery("select count(*) as c from "+quoteIdentifier(tableName)+" where message_detail_filename=?", new String[]{String.valueOf(file)});
		cs_check.moveToFirst();
		cs_check.moveToPosition(0);
		if(cs_check.getInt(cs_check.getColumnIndex("c")) == 1){
			isAdd = true;
		}else{
			isAdd = false;
		}
		cs_check.close();
		db.close();
		return isAdd;
	}

	/**
	 * Inserts one received message into the wu_<sid>_<mobile> table. The read flag is always "0"
	 * and the type always "2", whatever the model holds.
	 */
	public synchronized void addMessageGroup(Context context, MessageDetailModel model, String sid, String mobile){
		SQLiteDatabase db  = null;
		try{
			//添加Message详细表
			db = helper.getWritableDatabase();
			// If any step throws, setTransactionSuccessful is skipped, so endTransaction in
			// finally rolls the insert back; the exception is only printed and the caller gets no
			// signal.
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("message_detail_id", model.getMessage_detail_id());
			cv.put("message_detail_duration", model.getMessage_detail_duration());
			cv.put("message_detail_filename", model.getMessage_detail_filename());
			cv.put("message_detail_sendid", model.getMessage_detail_sendid());
			cv.put("message_detail_message", model.getMessage_detail_message());
			cv.put("message_detail_state", model.getMessage_detail_state());
			cv.put("message_detail_read", "0");
			cv.put("message_detail_type", "2");
			cv.put("message_detail_time", model.getMessage_detail_mtime());
			String tableName = "wu_"+sid+"_"+mobile;	
			db.insert(quoteIdentifier(tableName), null, cv);
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{	
			// db stays null when getWritableDatabase throws, so there is then no transaction to
			// end.
			if(db != null){
				db.endTransaction();
				db.close();
			}
		}
	}
	
	//创建设备消息表（不存在时）
	private void checkUserDbExistsGroup(SQLiteDatabase db, String tableName){
		//检查表是否存在
		String create_sql = "create table if not exists "+quoteIdentifier(tableName)+"" +
				"(" +
				"_id integer not null primary key autoincrement, " +
				"message_detail_id text not null, "+
				"message_detail_sendid text not null, " +
				"message_detail_filename text not null, " +
				"message_detail_message text not null, " +
				"message_detail_state integer not null, " +
				"message_detail_time long not null, " +
				"message_detail_read integer not null, " +
				"message_detail_type integer not null, "+
				"message_detail_duration integer not null" +
				")";

		// A failure of the lookup query falls through to the catch, which runs the create
		// statement. "if not exists" makes that harmless when the table is already there.
		try{
			Cursor cs = db.rawQuery("select count(*) as c from message_db where type='table' and name=?;", new String[]{tableName});
			cs.moveToFirst();
			// A count(*) query yields a single row, and moveToFirst has already moved onto it. The
			// table is created here only if moveToNext finds a further row.
			if(cs.moveToNext()){
				int count = cs.getInt(0);
				cs.close();
				if(count==0){
					db.execSQL(create_sql);
				}
			}
		}catch(Exception e){
			db.execSQL(create_sql);
		}
	}
	
	/**
	 * 分页获取消息
	 */
	public synchronized ArrayList<MessageDetailModel> getOneMessageDetailModelsGroup(Context context, String sid, long timeLimit){
		// Returns one page of at most 7 messages for the current account. Pass -1 to get the
		// newest page, or the mtime of the oldest message already shown to get the page before it.
		String tableName = "wu_"+sid+"_"+ParamsUtils.getAccount(context).getMobile();
		ArrayList<MessageDetailModel> models = new ArrayList<MessageDetailModel>();
		// "wu__" means both sid and mobile are empty, so there is no table to read and an empty
		// list is returned.
		if(tableName.equals("wu__")){
			return models;
		}
		models = new ArrayList<MessageDetailModel>();
		SQLiteDatabase db =  helper.getReadableDatabase();
		Cursor cs = null;
		if(timeLimit == -1){
			// The limit of 7 applies before the duration filter below, so a page can hold fewer
			// than 7 messages even when older ones exist.
			cs = db.query(quoteIdentifier(tableName), null, null, null, null, null, "message_detail_time desc", "7");
		}else{
			cs = db.query(quoteIdentifier(tableName), null, "message_detail_time<?", new String[]{(""+timeLimit)}, null, null, "message_detail_time desc", "7");
		}
		cs.moveToFirst();

		for(int i=0; i<cs.getCount(); i++){
			cs.moveToPosition(i);
			MessageDetailModel model = new MessageDetailModel();
			model.setMessage_detail_id(cs.getString(cs.getColumnIndex("message_detail_id")));
			// Rows longer than 15 are skipped, matching the unread count in getNoReadNumGroup.
			if(cs.getInt(cs.getColumnIndex("message_detail_duration"))<=15){
				model.setMessage_detail_duration(cs.getString(cs.getColumnIndex("message_detail_duration")));
				model.setMessage_detail_filename(cs.getString(cs.getColumnIndex("message_detail_filename")));
				model.setMessage_detail_sendid(cs.getString(cs.getColumnIndex("message_detail_sendid")));
				model.setMessage_detail_message(cs.getString(cs.getColumnIndex("message_detail_message")));
				model.setMessage_detail_read(cs.getInt(cs.getColumnIndex("message_detail_read")));
				model.setMessage_detail_state(cs.getString(cs.getColumnIndex("message_detail_state")));
				model.setMessage_detail_mtime(cs.getLong(cs.getColumnIndex("message_detail_time")));
				model.setMessage_detail_type(cs.getInt(cs.getColumnIndex("message_detail_type")));
				model.setMessage_detail_sid(sid);
				models.add(model);
			}
		}
		cs.close();
		db.close();
		//按照时间从小到大排序
		Collections.reverse(models);
		return models;
	}
	
	/**
	 * 更新图片状态
	 * @param tableName
	 * @param fileName
	 * @param state
	 */
	public synchronized void updateMessageDetailFileState(String tableName, String fileName, int state){
		// Sets the state on every row with this file name in the given table. The table name is
		// used as given, so callers must pass a full wu_ name.
		SQLiteDatabase db =  helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("message_detail_state", state);
		db.update(quoteIdentifier(tableName), cv, "message_detail_filename=?", new String[]{fileName});
		db.close();
	}
	
	/**
	 * 未读消息标记位改变为已读状态
	 */
	public synchronized void updateUnReadMessage(String tableName, String fileName){
		// Sets the read flag to 1 on every row with this file name, which removes them from
		// getNoReadNumGroup's count.
		SQLiteDatabase db =  helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("message_detail_read", 1);
		db.update(quoteIdentifier(tableName), cv, "message_detail_filename=?", new String[]{fileName});
		db.close();
	}
	
	/**
	 * 删除消息
	 * @param tableName
	 * @param message_detail_id
	 * @param path
	 */
	public synchronized void deleteMessage(String tableName, String message_detail_id, String path){
		//删除数据库记录
		SQLiteDatabase db =  helper.getWritableDatabase();
		// The row is removed before the file. A missing file is skipped, and the result of
		// File.delete is not checked.
		db.delete(quoteIdentifier(tableName), "message_detail_id=?", new String[]{message_detail_id});
		db.close();
		//删除本地文件
		File file = new File(path);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * 删除当前设备的所有消息及本地语音文件
	 */
	public synchronized void deleteAllMessages(Context context){
		//删除数据库记录
		SQLiteDatabase db =  helper.getWritableDatabase();
		// Picks every table whose name contains the current device sid. This matches the wu_
		// tables for each account of that device.
		Cursor cs_tableName = db.rawQuery("select name from sqlite_master where type='table'", null);
		cs_tableName.moveToFirst();
		int count = cs_tableName.getCount();
		ArrayList<String> tableNames = new ArrayList<String>();
		for(int i=0; i<count; i++){
			cs_tableName.moveToPosition(i);
			String name = cs_tableName.getString(0);
			if(name.contains(ParamsUtils.getDevice(context).getSid())){
				tableNames.add(name);
				System.out.println("删除表："+name);
			}
		}
		cs_tableName.close();
		//收集各表的记录范围和待删除的消息ID
		ArrayList<String> deleteMessageIds = new ArrayList<String>();
		ArrayList<String> deleteIds = new ArrayList<String>();
		// For each table the first row's _id is kept as start and the last row's as end, and every
		// message_detail_id is collected for file removal.
		int start = -1;
		int end = -1;
		for(int i =0; i<tableNames.size(); i++){
			start = -1;
			end = -1;
			Cursor csSearchDelete = db.query(quoteIdentifier(tableNames.get(i)), null, null, null, null, null, null);
			csSearchDelete.moveToFirst();
			int tempCount = csSearchDelete.getCount();
			for(int j=0; j<tempCount; j++){
				csSearchDelete.moveToPosition(j);
				// With a single row only start is set and end stays -1. With no rows both stay -1
				// and the table is skipped below.
				if(j == 0){
					start = csSearchDelete.getInt(csSearchDelete.getColumnIndex("_id"));
				}else if(j == tempCount-1){
					end = csSearchDelete.getInt(csSearchDelete.getColumnIndex("_id"));
				}
				deleteMessageIds.add(csSearchDelete.getString(csSearchDelete.getColumnIndex("message_detail_id")));
				System.out.println("待删除文件"+csSearchDelete.getString(csSearchDelete.getColumnIndex("message_detail_id")));
			} 
			// deleteIds is a flat list of triples (start, end, table name); the loop below reads
			// it back three entries at a time.
			deleteIds.add(""+start);
			deleteIds.add(""+end);
			deleteIds.add(tableNames.get(i));
			csSearchDelete.close();
		}
	
		//删除数据库记录
		for(int i=0; i<deleteIds.size()/3; i++){
			start = Integer.parseInt(deleteIds.get(i*3));
			end = Integer.parseInt(deleteIds.get(i*3+1));
			String tableName = deleteIds.get(i*3+2);
			// One row gives "_id=start". Several rows give the inclusive range start to end, e.g.
			// ids 4 to 9 give "_id>=4 and _id<=9".
			if(start != -1 || end != -1){
				if(start != -1 && end == -1){
					System.out.println("delete from "+tableName+" where _id="+start);
					db.execSQL("delete from "+quoteIdentifier(tableName)+" where _id="+start);
				}else if(start != -1 && end != -1){
					System.out.println("delete from "+tableName+" where _id>="+start+" and _id<="+end);
					db.execSQL("delete from "+quoteIdentifier(tableName)+" where _id>="+start+" and _id<="+end);
				}
			}	
		}
		
		//删除本机文件
		for(int i=0; i<deleteMessageIds.size(); i++){
			// Voice files are named by message id with an .amr extension in the voice cache
			// directory.
			String filePath = ParamsUtils.voiceCacheDir+File.separator+deleteMessageIds.get(i)+".amr";
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
		db.close();
	}
	
	//修改表名称
	public synchronized void renameTableName(Context context, String phoneNum){
		
		// Moves the current conversation to a new phone number. The order matters: sender ids are
		// updated while the table still has its old name, any table already at the new name is
		// dropped so the rename cannot collide, then the conversation row is repointed. For
		// example, wu_A_1 becomes wu_A_2 when phoneNum is 2.
		SQLiteDatabase db =  helper.getWritableDatabase();
		
		//会话表修改电话号码
		ContentValues phoneValues = new ContentValues();
		phoneValues.put("message_detail_sendid", phoneNum);
		// Only the user's own messages change sender, from the old mobile to phoneNum; device
		// messages keep their sender id.
		db.update(quoteIdentifier("wu_"+ParamsUtils.getDevice(context).getSid()+"_"+ParamsUtils.getAccount(context).getMobile()), phoneValues, "message_detail_sendid=?", new String[]{ParamsUtils.getAccount(context).getMobile()});
		
		//会话表名称修改
		db.execSQL("DROP TABLE IF EXISTS "+quoteIdentifier("wu_"+ParamsUtils.getDevice(context).getSid()+"_"+phoneNum));
		
		String renameSql = "ALTER TABLE "+quoteIdentifier("wu_"+ParamsUtils.getDevice(context).getSid()+"_"+ParamsUtils.getAccount(context).getMobile())+" "
				+ "RENAME TO "+quoteIdentifier("wu_"+ParamsUtils.getDevice(context).getSid()+"_"+phoneNum);
		
		db.execSQL(renameSql);
		
		//会话列表用户信息修改
		ContentValues cv = new ContentValues();
		cv.put("message_sid_phone", phoneNum);								
		// The old mobile from ParamsUtils still finds the row here, because nothing in this method
		// changes it.
		db.update("message_sid", cv, "message_sid_sid=? and message_sid_phone=?", new String[]{ParamsUtils.getDevice(context).getSid(), ParamsUtils.getAccount(context).getMobile()});
		
		db.close();
	}
	
	/**
	 * 插入umeng的内容
	 * @param reply
	 * @param phoneNum
	 */
	public synchronized void insertUmeng(Reply reply, String phoneNum){
		SQLiteDatabase db =  helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("umeng_phonenum", phoneNum);
		cv.put("umeng_reply_type", reply.type);
		cv.put("umeng_content_type", reply.content_type);
		cv.put("umeng_content", reply.content);
		// created_at is stored as text, and getUmeng parses it back to a long.
		cv.put("umeng_created_at", reply.created_at+"");
		db.insert("umeng_table", null, cv);
		db.close();
	}
	
	/**
	 * 获取umeng的内容
	 * @param phoneNum
	 * @return
	 */
	public synchronized ArrayList<Reply> getUmeng(String phoneNum){
		ArrayList<Reply> replys = new ArrayList<Reply>();
		SQLiteDatabase db =  helper.getReadableDatabase();
		// Rebuilds feedback replies for one phone number, ordered by their created_at column.
		// Fields with no stored column get fixed values: an empty string and -1.0.
		Cursor cs = db.query("umeng_table", null, "umeng_phonenum=?", new String[]{phoneNum}, null, null, "umeng_created_at asc");
		cs.moveToFirst();
		for(int i=0; i<cs.getCount(); i++){
			cs.moveToPosition(i);
			Reply reply = new Reply(cs.getString(cs.getColumnIndex("umeng_content")), "", cs.getString(cs.getColumnIndex("umeng_reply_type")), Long.parseLong(cs.getString(cs.getColumnIndex("umeng_created_at"))), cs.getString(cs.getColumnIndex("umeng_content_type")), -1.0F);
			replys.add(reply);
		}
		cs.close();
		db.close();
		return replys;
	}
	
	/**
	 * 获取所有未更新的消息Id
	 * @return
	 */
	public synchronized ArrayList<String> getAllUnUpdateMessages(String mobile){
		// Taking the class lock as well as the instance lock makes this method wait on the add and
		// delete methods for message_unupdate_table.
		synchronized(DBModel.class){
			ArrayList<String> strings = new ArrayList<String>();
			SQLiteDatabase db =  helper.getReadableDatabase();
			Cursor cs = db.query("message_unupdate_table", null, "message_unupdate_mobile=?", new String[]{mobile}, null, null, null);
			cs.moveToFirst();
			for(int i=0; i<cs.getCount(); i++){
				cs.moveToPosition(i);
				strings.add(cs.getString(cs.getColumnIndex("message_unupdate_id")));
			}
			cs.close();
			db.close();
			return strings;
		}	
	}
	
	/**
	 * 添加未更新的消息ID
	 * @param id
	 * @param mobile
	 */
	public synchronized void addUnUpdateMessages(String id, String mobile){
		// Wraps a single id in a list and defers to the list version, which does the locking and
		// the insert.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(id);
		addUnUpdateMessages(ids, mobile);
	}
	
	/**
	 * 添加未更新的消息ID
	 * @param ids
	 * @param mobile
	 */
	public synchronized void addUnUpdateMessages(ArrayList<String> ids, String mobile){
		synchronized(DBModel.class){
			SQLiteDatabase db =  helper.getWritableDatabase();
			// One row per id is inserted. Nothing stops the same id and mobile from being added
			// twice.
			for(int i=0; i<ids.size(); i++){
				ContentValues cv = new ContentValues();
				cv.put("message_unupdate_id", ids.get(i));
				cv.put("message_unupdate_mobile", mobile);
				db.insert("message_unupdate_table", null, cv);
			}
			db.close();
		}	
	}
	
	/**
	 * 删除已经更新的消息ID
	 * @param id
	 * @param mobile
	 */
	public synchronized void deleteUnUpdateMessages(String id, String mobile){
		// Wraps a single id in a list and defers to the list version.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(id);
		deleteUnUpdateMessages(ids, mobile);
	}
	
	/**
	 * 删除已经更新的消息ID
	 * @param ids
	 * @param mobile
	 */
	public synchronized void deleteUnUpdateMessages(ArrayList<String> ids, String mobile){
		synchronized(DBModel.class){
			SQLiteDatabase db =  helper.getWritableDatabase();
			
			String temp = "";
			// One id uses a plain delete with two bound arguments. Several ids build an IN clause
			// instead.
			if(ids.size() == 1){
				temp = "message_unupdate_id=? and message_unupdate_mobile=?";
				db.delete("message_unupdate_table", temp, new String[]{ids.get(0), mobile});
			}else{
				//参数：手机号在前，其后为各消息ID
				String[] args = new String[ids.size()+1];
				// Argument order must match the SQL: mobile binds the first placeholder, then each
				// id binds one "?" in the IN list. For example, ids [a,b,c] give "?,?,?" and args
				// [mobile,a,b,c].
				args[0] = mobile;
				for(int i=0; i<ids.size(); i++){
					args[i+1] = ids.get(i);
					if(i == ids.size()-1){
						temp = temp + "?";
					}else{
						temp = temp + "?,";
					}
				}
				String sql = "delete from message_unupdate_table "
						+ "where message_unupdate_mobile=? "
						+ "and message_unupdate_id in ("+temp+")";
				db.execSQL(sql, args);
			}	
			db.close();
		}
	}

	/**
	 * AdvModel
	 */
	public synchronized void addAdvModel(AdvModel model){
		// Each call inserts a new row; checkIsAddAdv is how a caller can tell that a version code
		// is already stored.
		SQLiteDatabase db =  helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("adv_imageurl", model.getImageUrl());
		cv.put("adv_action_type", model.getActionType());
		cv.put("adv_action", model.getAction());
		cv.put("adv_starttime", model.getStartTime());
		cv.put("adv_endtime", model.getEndTime());
		cv.put("adv_versioncode", model.getVersionCode());
		db.insert("adv_table", null, cv);
		db.close();
	}
	
	/**
	 * 检测该版本的广告是否已添加
	 * @param model
	 * @return
	 */
	public synchronized boolean checkIsAddAdv(AdvModel model){
		SQLiteDatabase db =  helper.getReadableDatabase();
		// True when any stored advert has the same version code.
		Cursor cs = db.query("adv_table", null, "adv_versioncode=?", new String[]{""+model.getVersionCode()}, null, null, null);
		cs.moveToFirst();
		int count = cs.getCount();
		cs.close();
		db.close();
		return count >0;
	}
	
	/**
	 * 获取AdvModel
	 * @return
	 */
	public synchronized AdvModel getAdvModel(){
		AdvModel model = new AdvModel();
		SQLiteDatabase db =  helper.getReadableDatabase();
		// Selects the advert whose window strictly contains the current time, taking the highest
		// version code. "0, 1" means offset 0 and one row.
		Cursor cs = db.query("adv_table", null, "adv_starttime<? and adv_endtime>?", new String[]{""+System.currentTimeMillis(),""+System.currentTimeMillis()}, null, null, "adv_versioncode desc", "0, 1");
		cs.moveToFirst();
		// Only the image URL, action and action type are filled. When no advert is active the
		// method returns null, not an empty model.
		if(cs.getCount()>0){
			cs.moveToPosition(0);
			model.setImageUrl(cs.getString(cs.getColumnIndex("adv_imageurl")));
			model.setAction(cs.getString(cs.getColumnIndex("adv_action")));
			model.setActionType(cs.getInt(cs.getColumnIndex("adv_action_type")));
			cs.close();
			db.close();
		}else{
			cs.close();
			db.close();
			model = null;
		}
		return model;
	}
}
