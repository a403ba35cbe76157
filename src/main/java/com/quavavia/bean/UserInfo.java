/*
 * Holds icon, name and note strings set through setters; it declares no getters.
 */
package com.quavavia.bean;

/**
 * 第三方登录得到的用户信息
 */
public class UserInfo {
	private String userIcon;
	private String userName;
	private String userNote;

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
}
