/*
 * Describes a global tip window as a type plus message, url and extra strings, each stored through
 * its setter unchanged.
 */
package cn.lorvinia.watch.model;

/**
 * 全局提示窗口
 */
public class TipWindowModel {
	public static final int LOGINOUTWINDOW = 1;
	public static final int DEVICEOUTWINDOW = 2;
	public static final int UPDATEWINDOW = 3;
	public static final int NEWFAMILYWINDOW = 4;
	public static final int NORMALWINDOW = 5;
	public static final int NAVWINDOW = 6;
	
	/**
	 * Starts at 0, which matches none of the six window constants, so a caller must set one before
	 * the type selects a window.
	 */
	int type = 0;
	String message = "";
	String url = "";
	String extra = "";
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
