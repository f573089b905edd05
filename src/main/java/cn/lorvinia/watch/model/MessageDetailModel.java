/*
 * Serializable holder for one message in a conversation. It has an id, a long timestamp, text, a
 * file name, state, duration, face, name, sender id and sid, plus two int fields. Every string
 * starts empty and every number starts at 0, so a freshly built instance never returns null from
 * its getters.
 */
package cn.lorvinia.watch.model;

import java.io.Serializable;

public class MessageDetailModel implements Serializable{

	/**
	 * Fixed version id for Java serialization. Changing it makes instances serialized earlier
	 * unreadable, while changing fields under the same id is tolerated.
	 */
	private static final long serialVersionUID = 1L;
	String message_detail_id = "";
	/**
	 * Stored as a long, unlike the string time in MessageCenterModel, so entries can be ordered
	 * numerically; 0 means it was never set.
	 */
	long message_detail_mtime = 0;
	String message_detail_message = "";
	String message_detail_filename = "";
	String message_detail_state = "";
	/**
	 * Duration is kept as a string, with no unit or format checked here.
	 */
	String message_detail_duration = "";
	String message_detail_face = "";
	String message_detail_name = "";
	/**
	 * No type values are defined in this class, so 0 is only the default, not a known kind.
	 */
	int message_detail_type = 0;
	/**
	 * Likewise, this class defines no read states, and 0 is only the starting value.
	 */
	int message_detail_read = 0;
	/**
	 * The sender id is held separately from the id and sid above; this class does not link the
	 * three together.
	 */
	String message_detail_sendid = "";
	String message_detail_sid = "";
	
	
	public String getMessage_detail_id() {
		return message_detail_id;
	}
	public void setMessage_detail_id(String message_detail_id) {
		this.message_detail_id = message_detail_id;
	}
	public long getMessage_detail_mtime() {
		return message_detail_mtime;
	}
	public void setMessage_detail_mtime(long message_detail_mtime) {
		this.message_detail_mtime = message_detail_mtime;
	}
	public String getMessage_detail_message() {
		return message_detail_message;
	}
	public void setMessage_detail_message(String message_detail_message) {
		this.message_detail_message = message_detail_message;
	}
	public String getMessage_detail_filename() {
		return message_detail_filename;
	}
	public void setMessage_detail_filename(String message_detail_filename) {
		this.message_detail_filename = message_detail_filename;
	}
	public String getMessage_detail_state() {
		return message_detail_state;
	}
	public void setMessage_detail_state(String message_detail_state) {
		this.message_detail_state = message_detail_state;
	}
	public String getMessage_detail_duration() {
		return message_detail_duration;
	}
	public void setMessage_detail_duration(String message_detail_duration) {
		this.message_detail_duration = message_detail_duration;
	}
	public String getMessage_detail_face() {
		return message_detail_face;
	}
	public void setMessage_detail_face(String message_detail_face) {
		this.message_detail_face = message_detail_face;
	}
	public String getMessage_detail_name() {
		return message_detail_name;
	}
	public void setMessage_detail_name(String message_detail_name) {
		this.message_detail_name = message_detail_name;
	}
	public int getMessage_detail_type() {
		return message_detail_type;
	}
	public void setMessage_detail_type(int message_detail_type) {
		this.message_detail_type = message_detail_type;
	}
	public int getMessage_detail_read() {
		return message_detail_read;
	}
	public void setMessage_detail_read(int message_detail_read) {
		this.message_detail_read = message_detail_read;
	}
	public String getMessage_detail_sendid() {
		return message_detail_sendid;
	}
	public void setMessage_detail_sendid(String message_detail_sendid) {
		this.message_detail_sendid = message_detail_sendid;
	}
	public String getMessage_detail_sid() {
		return message_detail_sid;
	}
	public void setMessage_detail_sid(String message_detail_sid) {
		this.message_detail_sid = message_detail_sid;
	}

	
}
