/*
 * Recognition call; the implementation throws CloudNotInitializedException if init has not run.
 */
package com.fenverio.ask.sdk;

public interface RecogService extends CloudService{
	//ASR服务
	public RecogResponse recog(RecogRequest req) throws CloudNotInitializedException ;
}
