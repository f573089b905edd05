/*
 * Holds one message-box entry. The time is split into separate time_date and time_hour strings,
 * and state and type are ints starting at zero. The remaining string fields start empty rather
 * than null.
 */
package cn.lorvinia.watch.model;

/**
 * 消息盒子
 */
public class MessageBoxModel {
	String _id = "";
	String uid = "";
	String content = "";
	String sid = "";
	int state = 0;
	String time_date = "";
	String time_hour = "";
	int type = 0;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getTime_date() {
		return time_date;
	}
	public void setTime_date(String time_date) {
		this.time_date = time_date;
	}
	public String getTime_hour() {
		return time_hour;
	}
	public void setTime_hour(String time_hour) {
		this.time_hour = time_hour;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
