package com.fenverio.ask.sdk;

/**
 * The answer text on 200, rendered as RecogResponse renders its result.
 */
public class AskResponse extends RecogResponse{

	/**
	 * AskServiceImpl gives status 404 and an empty body when the request fails.
	 */
	public AskResponse(int status,byte[] body) {
		super(status, body);
	}
}
