/*
 * Holds an album's name, image count, recent entry and a check flag. Fields start as "", 0 and
 * false.
 */
package cn.lorvinia.watch.model;

/**
 * 相册
 */
public class AlbumModel {
	String name = "";
	int count = 0;
	String recent = "";
	boolean check = false;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getRecent() {
		return recent;
	}
	public void setRecent(String recent) {
		this.recent = recent;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	/**
	 * Lets a caller count images one at a time while scanning, instead of reading the count and
	 * setting it back.
	 */
	public void increaseCount() {
		count++;
	}
}
