/*
 * Plain holder for a baby profile with only the implicit no-argument constructor. A new instance
 * has every string field empty and height and weight at 0 until the setters fill them.
 */
package cn.lorvinia.watch.model;

/**
 * 宝贝资料
 */
public class SettingProfileModel {
	String _id = "";
	String sid = "";
	String uid = "";
	String nick = "";
	String face = "";
	String birthday = "";
	String gender = "";
	/**
	 * Height and weight are the only numeric fields. The birthday, cdate and the other values are
	 * strings passed through as given, and no setter checks or trims what it stores.
	 */
	int height = 0;
	int weight = 0;
	String cdate = "";
	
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
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public String getCdate() {
		return cdate;
	}
	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
}
