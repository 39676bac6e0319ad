package com.adapter;

/**
 * One user of sortUserList: the id, the nickname and the initials of the nickname.
 */
public class UserInfo {
	private int userID;
	private String userNickname;
	private String userAllInitials;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	/**
	 * The initials of every character of the nickname, upper case, or "#" when there are none.
	 */
	public String getUserAllInitials() {
		return userAllInitials;
	}

	public void setUserAllInitials(String userAllInitials) {
		this.userAllInitials = userAllInitials;
	}

	/**
	 * The first of the initials: the letter the user is listed under ("#" stays "#").
	 */
	public String getUserInitials() {
		return userAllInitials.substring(0, 1);
	}
}
