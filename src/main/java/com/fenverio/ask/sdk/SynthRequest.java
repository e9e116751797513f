/*
 * Holder for one synth call: the user id, the app credentials and the text to turn into a response
 * body. The tests pass a null user id.
 */
package com.fenverio.ask.sdk;

public class SynthRequest {

	private String userId;
	private String appKey;
	private String appSecret;
	private String question;

	public SynthRequest(String userId, String appKey, String appSecret, String question) {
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

	public String getQuestion() {
		return question;
	}
}
