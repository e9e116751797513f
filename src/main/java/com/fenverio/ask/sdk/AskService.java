/*
 * Declares the single-turn ask call, which can throw CloudNotInitializedException.
 */
package com.fenverio.ask.sdk;

public interface AskService extends CloudService{
	/*
	 * 单轮会话服务
	 */
	public AskResponse ask(AskRequest req) throws CloudNotInitializedException ;
}
