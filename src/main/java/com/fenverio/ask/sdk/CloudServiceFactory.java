/*
 * Abstract factory for the ask, recog and synth services, each implemented by a subclass.
 */
package com.fenverio.ask.sdk;

public abstract class CloudServiceFactory {

	public abstract AskService createAskService();

	public abstract RecogService createRecogService();

	public abstract SynthService createSynthService();
}
