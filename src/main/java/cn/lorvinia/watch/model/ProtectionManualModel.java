/*
 * Holds one protection manual entry: _id, title, content, a picture reference and a cdate, all
 * strings that start empty, plus an int type starting at zero.
 */
package cn.lorvinia.watch.model;

/**
 * 防护说明
 */
public class ProtectionManualModel {
	String _id = "";
	String content = "";
	String picture = "";
	String title = "";
	String cdate = "";
	int type = 0;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCdate() {
		return cdate;
	}
	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
