/*
 * Holds a watch's latest position and status. All nine fields, including lat, lng and speed, are
 * strings that start empty, so callers must parse any numbers themselves.
 */
package cn.lorvinia.watch.model;

/**
 * 手表最近一次的位置和状态
 */
public class BabyLocationModel {
	String gps = "";
	/**
	 * lat and lng are text. Double.parseDouble on the empty default throws NumberFormatException,
	 * so check for "" before parsing.
	 */
	String lat = "";
	String lng = "";
	String loc_status = "";
	String loc_time = "";
	String online = "";
	String speed = "";
	String status = "";
	String vtg = "";
	
	public String getGps() {
		return gps;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLoc_status() {
		return loc_status;
	}
	public void setLoc_status(String loc_status) {
		this.loc_status = loc_status;
	}
	public String getLoc_time() {
		return loc_time;
	}
	public void setLoc_time(String loc_time) {
		this.loc_time = loc_time;
	}
	public String getOnline() {
		return online;
	}
	public void setOnline(String online) {
		this.online = online;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVtg() {
		return vtg;
	}
	public void setVtg(String vtg) {
		this.vtg = vtg;
	}
}
