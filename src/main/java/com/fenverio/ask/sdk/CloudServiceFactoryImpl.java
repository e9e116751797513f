/*
 * Returns a new service object on every call; the recognition and synthesis objects reject
 * requests until init has run on that same instance.
 */
package com.fenverio.ask.sdk;

import com.fenverio.ask.sdk.impl.AskServiceImpl;
import com.fenverio.ask.sdk.impl.RecogServiceImpl;
import com.fenverio.ask.sdk.impl.SynthServiceImpl;

public class CloudServiceFactoryImpl extends CloudServiceFactory{

	@Override
	public AskService createAskService() {
		return new AskServiceImpl();
	}

	@Override
	public RecogService createRecogService() {
		return new RecogServiceImpl();
	}

	@Override
	public SynthService createSynthService() {
		return new SynthServiceImpl();
	}

}
