/*
 * Holds the result of checking a scanned watch: device uid, message, nick, sid, an int state and a
 * version. It is Serializable so it can travel in an Intent or Bundle.
 */
package cn.lorvinia.watch.model;

import java.io.Serializable;

/**
 * 扫码绑定手表的结果
 */
public class CheckDeviceModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable across rebuilds, as long
	 * as field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	String devUid = "";
	String message = "";
	String nick = "";
	String sid = "";
	int state = 0;
	String version = "";
	
	public String getDevUid() {
		return devUid;
	}
	public void setDevUid(String devUid) {
		this.devUid = devUid;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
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
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
