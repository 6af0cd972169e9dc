/*
 * Mutable holder of five strings, each starting empty rather than null; DonpushSDKTest reads it
 * back from the database to check the imei and rw that get_score stored.
 */
package com.game.miniram.donpush.bean;

/**
 * 사용자 정보
 */
public class UserInfo {
	private String email = "";
	private String email_ses = "";
	private String ses = "";
	private String rw = "";
	private String imei = "";

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail_ses() {
		return email_ses;
	}

	public void setEmail_ses(String email_ses) {
		this.email_ses = email_ses;
	}

	public String getSes() {
		return ses;
	}

	public void setSes(String ses) {
		this.ses = ses;
	}

	public String getRw() {
		return rw;
	}

	public void setRw(String rw) {
		this.rw = rw;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
