/*
 * Holds one launch-screen ad: a version code, an action type with its action string, an image URL,
 * and start and end times kept as longs. The numbers start at zero and the strings start empty;
 * nothing here checks that endTime is after startTime.
 */
package cn.lorvinia.watch.model;

/**
 * 启动页广告
 */
public class AdvModel {
	int versionCode = 0;
	int actionType = 0;
	String action = "";
	String imageUrl = "";
	long startTime = 0;
	long endTime = 0;
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
