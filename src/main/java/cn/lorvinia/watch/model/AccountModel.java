/*
 * Holds a parent account's mobile number, _id, parentid and token. Each field starts as an empty
 * string, so unset values read as "" rather than null.
 */
package cn.lorvinia.watch.model;

/**
 * 登录的家长账号
 */
public class AccountModel {
	String mobile = "";
	String _id = "";
	String parentid = "";
	String token = "";
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
