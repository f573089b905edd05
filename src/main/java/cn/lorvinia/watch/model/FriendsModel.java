/*
 * Mutable friend record of eight strings that can pass through Intents and Bundles as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR is how Android rebuilds instances from a Parcel.
 */
package cn.lorvinia.watch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendsModel implements Parcelable{
	/**
	 * Unlike the other models, these fields start null; Parcel.writeString accepts null, so unset
	 * fields still survive a round trip.
	 */
	private String sid;
	private String nick;
	private String face;
	private String fdate;
	private String birthday;
	private String gender;
	private String fnick;
	private String fnum;
	
	
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public void setFdate(String fdate) {
		this.fdate = fdate;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setFnick(String fnick) {
		this.fnick = fnick;
	}
	public void setFnum(String fnum) {
		this.fnum = fnum;
	}
	public String getSid() {
		return sid;
	}
	public String getNick() {
		return nick;
	}
	public String getFace() {
		return face;
	}
	public String getFdate() {
		return fdate;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getGender() {
		return gender;
	}
	public String getFnick() {
		return fnick;
	}
	public String getFnum() {
		return fnum;
	}

	
	@Override
	public int describeContents() {
		// Returns 0 because only strings are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the constructor below exactly; a new field has to be added at
		// the same position in both, or every later field is read into the wrong member.
		dest.writeString(this.sid);
		dest.writeString(this.nick);
		dest.writeString(this.face);
		dest.writeString(this.fdate);
		dest.writeString(this.birthday);
		dest.writeString(this.gender);
		dest.writeString(this.fnick);
		dest.writeString(this.fnum);
	}
	
	public FriendsModel() {
	}
	
	protected FriendsModel(Parcel in) {
		this.sid = in.readString();
		this.nick = in.readString();
		this.face = in.readString();
		this.fdate = in.readString();
		this.birthday = in.readString();
		this.gender = in.readString();
		this.fnick = in.readString();
		this.fnum = in.readString();
	}
	
	/**
	 * Android looks up this public static field by the name CREATOR when unparcelling, so it must
	 * keep that name.
	 */
	public static final Parcelable.Creator<FriendsModel> CREATOR = new Parcelable.Creator<FriendsModel>() {
		public FriendsModel createFromParcel(Parcel source) {
			return new FriendsModel(source);
		}
		
		public FriendsModel[] newArray(int size) {
			return new FriendsModel[size];
		}
	};
}
