/*
 * Plain holder for one growth task's state. Each field is read and written directly through its
 * getter and setter; strings start empty and counters start at 0.
 */
package cn.lorvinia.watch.model;

import java.io.Serializable;

/**
 * 成长任务状态
 */
public class TaskStateModel implements Serializable {

	/**
	 * Fixed at 1, so instances written by Java serialization, for example into an Intent or
	 * Bundle, read back as long as field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	String _id = "";
	String sid = "";
	String uid = "";
	String content = "";
	/**
	 * The int fields hold whatever the caller sets; nothing here relates currt, target, total or
	 * exchange to each other or keeps them in range.
	 */
	int currt = 0;
	int exchange = 0;
	int target = 0;
	int total = 0;
	int type = 0;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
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
	public int getCurrt() {
		return currt;
	}
	public void setCurrt(int currt) {
		this.currt = currt;
	}
	public int getExchange() {
		return exchange;
	}
	public void setExchange(int exchange) {
		this.exchange = exchange;
	}
	public int getTarget() {
		return target;
	}
	public void setTarget(int target) {
		this.target = target;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
