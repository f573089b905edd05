/*
 * Serializable holder for one message-center entry. It keeps sender and receiver ids, a name,
 * time, face, message text and sid as strings that start empty rather than null, so a new instance
 * can be compared with equals without null checks.
 */
package cn.lorvinia.watch.model;

import java.io.Serializable;

public class MessageCenterModel implements Serializable{
	
	/**
	 * Fixed version id for Java serialization. Changing it makes instances serialized earlier
	 * unreadable, while adding or removing fields under the same id is tolerated.
	 */
	private static final long serialVersionUID = 1L;
	String message_center_fromid = "";
	String message_center_toid = "";
	String message_center_name = "";
	/**
	 * Time is kept as free text; nothing here checks its format or turns it into a number, unlike
	 * the long mtime in MessageDetailModel.
	 */
	String message_center_time = "";
	String message_center_face = "";
	String message_center_message = "";
	String message_center_sid = "";
	
	
	public String getMessage_center_fromid() {
		return message_center_fromid;
	}
	public void setMessage_center_fromid(String message_center_fromid) {
		this.message_center_fromid = message_center_fromid;
	}
	public String getMessage_center_name() {
		return message_center_name;
	}
	public void setMessage_center_name(String message_center_name) {
		this.message_center_name = message_center_name;
	}
	public String getMessage_center_time() {
		return message_center_time;
	}
	public void setMessage_center_time(String message_center_time) {
		this.message_center_time = message_center_time;
	}
	public String getMessage_center_face() {
		return message_center_face;
	}
	public void setMessage_center_face(String message_center_face) {
		this.message_center_face = message_center_face;
	}
	public String getMessage_center_message() {
		return message_center_message;
	}
	public void setMessage_center_message(String message_center_message) {
		this.message_center_message = message_center_message;
	}
	public String getMessage_center_toid() {
		return message_center_toid;
	}
	public void setMessage_center_toid(String message_center_toid) {
		this.message_center_toid = message_center_toid;
	}
	public String getMessage_center_sid() {
		return message_center_sid;
	}
	public void setMessage_center_sid(String message_center_sid) {
		this.message_center_sid = message_center_sid;
	}
}
