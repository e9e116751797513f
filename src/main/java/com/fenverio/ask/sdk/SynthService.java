/*
 * Synthesis call whose response holds raw bytes on success; it rejects calls before init.
 */
package com.fenverio.ask.sdk;

public interface SynthService extends CloudService{
	/*
	 * 语音合成服务
	 */
	public SynthResponse synth(SynthRequest req) throws CloudNotInitializedException;
}
