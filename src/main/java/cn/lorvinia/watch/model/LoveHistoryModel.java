/*
 * Holds one reminder history record: ids, text, a send_time and a t_time kept as strings, and an
 * int delay. The strings start empty and delay starts at zero.
 */
package cn.lorvinia.watch.model;

/**
 * 爱心提醒历史
 */
public class LoveHistoryModel {
	String _id = "";
	int delay = 0;
	String send_time = "";
	String sid = "";
	String t_time = "";
	String text = "";
	String uid = "";
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public int getDelay() {
		return delay;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public String getSend_time() {
		return send_time;
	}
	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getT_time() {
		return t_time;
	}
	public void setT_time(String t_time) {
		this.t_time = t_time;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
