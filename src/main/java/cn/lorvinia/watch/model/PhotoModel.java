/*
 * Holds one image's original path and whether it is checked, starting unchecked.
 */
package cn.lorvinia.watch.model;

/**
 * 相册中的图片
 */
public class PhotoModel {
	String originalPath = "";
	boolean checked = false;
	
	public String getOriginalPath() {
		return originalPath;
	}
	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
