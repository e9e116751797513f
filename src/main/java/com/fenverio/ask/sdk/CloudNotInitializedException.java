/*
 * Checked exception that the recognition and synthesis implementations throw when called before
 * init.
 */
package com.fenverio.ask.sdk;

public class CloudNotInitializedException extends Exception{

	private static final long serialVersionUID = 1L;

}
