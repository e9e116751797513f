/*
 * Checked exception passed to CloudCallback.failed; it carries no extra state.
 */
package com.fenverio.ask.sdk;

public class CloudException extends Exception{

	private static final long serialVersionUID = 1L;

}
