/*
 * Plain holder for one call contact: a name and a mobile number that start empty rather than null,
 * plus a subAccount int that defaults to 0.
 */
package cn.lorvinia.watch.model;

public class EmapCallContactModel {
	String callName = "";
	String mobile = "";
	int subAccount = 0;
	
	public String getCallName() {
		return callName;
	}
	public void setCallName(String callName) {
		this.callName = callName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getSubAccount() {
		return subAccount;
	}
	public void setSubAccount(int subAccount) {
		this.subAccount = subAccount;
	}
	
	
}
