/*
 * Plain holder for one secure area. The constructor sets only _id, and each getter and setter
 * reads or writes its field directly, with no parsing or checks.
 */
package cn.lorvinia.watch.model;

/**
 * 安全区域
 */
public class SercureAreaItemModel {
	String _id = "";
	String name = "";
	/**
	 * Coordinates, scale, radius, times and the repeat value are all kept as strings, so callers
	 * convert them. Every field starts as an empty string, and getters return that until a setter
	 * stores something else, null included.
	 */
	String lat = "";
	String lng = "";
	String scale = "";
	String radius = "";
	String inTime = "";
	String outTime = "";
	String repeat = "";
	
	public SercureAreaItemModel(String _id) {
		this._id = _id;
	}
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getRadius() {
		return radius;
	}
	public void setRadius(String radius) {
		this.radius = radius;
	}
	public String getInTime() {
		return inTime;
	}
	public void setInTime(String inTime) {
		this.inTime = inTime;
	}
	public String getOutTime() {
		return outTime;
	}
	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
}
