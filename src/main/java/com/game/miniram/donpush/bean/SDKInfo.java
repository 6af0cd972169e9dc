package com.game.miniram.donpush.bean;

/**
 * SDK 정보
 */
public class SDKInfo {
	/**
	 * Fields default to "" so getters return "", not null. Reading a NULL column from the database
	 * stores null through the setters.
	 */
	private String sdk_version = "";
	private String log = "";
	private String base_api = "";

	/**
	 * SDK 버전
	 * @return String
	 */
	public String getSdk_version() {
		return sdk_version;
	}

	/**
	 * 버전 설정
	 * @param sdk_version 버전
	 */
	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	/**
	 * SDK log
	 * @return String
	 */
	public String getLog() {
		return log;
	}

	/**
	 * SDK log 설정
	 * @param log log
	 */
	public void setLog(String log) {
		this.log = log;
	}

	public String getBase_api() {
		return base_api;
	}

	public void setBase_api(String base_api) {
		this.base_api = base_api;
	}

}
