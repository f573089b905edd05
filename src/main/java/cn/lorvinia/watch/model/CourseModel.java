/*
 * Holds one timetable entry: course id and name, plus section and week as ints that start at zero.
 */
package cn.lorvinia.watch.model;

/**
 * 课程表
 */
public class CourseModel {
	String cid = "";
	String courseName = "";
	int section = 0;
	int week = 0;
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public int getSection() {
		return section;
	}
	public void setSection(int section) {
		this.section = section;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
}
