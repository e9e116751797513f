/*
 * Lets a response object fill its fields from an HTTP status and body.
 */
package com.fenverio.ask.sdk;

public interface ResponseRender {
	public void render(int status, byte[] body);
}
