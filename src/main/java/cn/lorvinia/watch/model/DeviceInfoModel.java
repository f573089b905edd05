/*
 * Holds the currently bound watch's _id, sid, uid, nickname, avatar and version. All are strings
 * that start empty rather than null.
 */
package cn.lorvinia.watch.model;

/**
 * 当前绑定的手表
 */
public class DeviceInfoModel {
	String _id = "";
	String sid = "";
	String uid = "";
	String nickName = "";
	String avatar = "";
	String version = "";
	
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
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
