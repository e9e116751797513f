/*
 * Holder for one recog call: the user id, the app credentials and a byte payload. The array is
 * stored as passed, not copied, and in the tests it is the body returned by synth.
 */
package com.fenverio.ask.sdk;

public class RecogRequest {

	private String userId;
	private String appKey;
	private String appSecret;
	private byte[] question;

	public RecogRequest(String userId, String appKey, String appSecret, byte[] question) {
		this.userId = userId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.question = question;
	}

	public String getUserId() {
		return userId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public byte[] getQuestion() {
		return question;
	}
}
