/*
 * Holds one family-number member: an int state starting at zero, plus mobile, callname, uid and
 * face as strings that start empty.
 */
package cn.lorvinia.watch.model;

/**
 * 亲情号成员
 */
public class FamilyModel {
	int state = 0;
	String mobile = "";
	String callname = "";
	String uid = "";
	String face = "";
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCallname() {
		return callname;
	}
	public void setCallname(String callname) {
		this.callname = callname;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
}
