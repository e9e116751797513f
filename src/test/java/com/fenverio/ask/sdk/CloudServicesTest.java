/*
 * Runs the ask, recog and synth services against a local SpeechCloud server on a free port. The
 * tests cover a synth-then-recog round trip, how refusals and unknown paths are rendered, the rule
 * that init must come first, and which inputs change the X-Auth signature.
 */
package com.fenverio.ask.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import com.fenverio.ask.utils.AuthUtil;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SpeechCloud;

public class CloudServicesTest {
	private static String url;

	@BeforeClass
	public static void startSpeechCloud() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server address.
		// "demo" is the app key the server accepts, as the 401 for "wrong" below shows.
		url = "http://127.0.0.1:" + SpeechCloud.start(0, "demo").getAddress().getPort();
	}

	/**
	 * Points a service at one path of the same local server. Only the url is set, so everything
	 * else keeps the service's default.
	 */
	private static CloudConfiguration at(String path) {
		CloudConfiguration config = new CloudConfiguration();
		config.setUrl(url + path);
		return config;
	}

	@Test
	public void synthThenRecogGivesTheText() throws Exception {
		SynthService synth = new CloudServiceFactoryImpl().createSynthService();
		synth.init(at("/synth.do"));
		// A null user id is accepted, and the returned body is passed on unchanged as the recog
		// payload.
		SynthResponse audio = synth.synth(new SynthRequest(null, "demo", "secret", "星海"));
		assertEquals(200, audio.getStatus());
		RecogService recog = new CloudServiceFactoryImpl().createRecogService();
		recog.init(at("/recog.do"));
		RecogResponse text = recog.recog(new RecogRequest("user", "demo", "secret", audio.getBody()));
		assertEquals(200, text.getStatus());
		// The round trip must give back exactly the text given to synth.
		assertEquals("星海", text.getContent());
	}

	@Test
	public void failuresAreRendered() throws Exception {
		SynthService synth = new CloudServiceFactoryImpl().createSynthService();
		synth.init(at("/synth.do"));
		// An unknown app key is refused with 401. content then holds the rendered error text and
		// body is null.
		SynthResponse denied = synth.synth(new SynthRequest(null, "wrong", "secret", "星海"));
		assertEquals(401, denied.getStatus());
		assertEquals("auth result:1", denied.getContent());
		assertNull(denied.getBody());
		RecogService recog = new CloudServiceFactoryImpl().createRecogService();
		recog.init(at("/recog.do"));
		assertEquals("auth result:1", recog.recog(new RecogRequest(null, "wrong", "secret", new byte[2])).getContent());
		// Calling init again on the same service points it at another path. A path the server does
		// not serve is rendered as "server error".
		recog.init(at("/missing.do"));
		assertEquals("server error", recog.recog(new RecogRequest(null, "demo", "secret", new byte[2])).getContent());
		synth.init(at("/missing.do"));
		assertEquals("server error", synth.synth(new SynthRequest(null, "demo", "secret", "星海")).getContent());
	}

	@Test
	public void requestsBeforeInitFail() {
		RecogRequest request = new RecogRequest(null, "demo", "secret", "星海".getBytes(StandardCharsets.UTF_8));
		// Services straight from the factory have not been through init, so each request must
		// throw.
		assertThrows(CloudNotInitializedException.class, () -> new CloudServiceFactoryImpl().createRecogService().recog(request));
		assertThrows(CloudNotInitializedException.class, () -> new CloudServiceFactoryImpl().createAskService().ask(new AskRequest(null, "demo", "secret", "你好")));
	}

	@Test
	public void authDependsOnSecretMethodAndUri() {
		// The same inputs give the same value, and changing only the secret, the method or the URI
		// changes it.
		String auth = AuthUtil.generateAuth("demo", "secret", "POST", "/ask.do");
		assertEquals(auth, AuthUtil.generateAuth("demo", "secret", "POST", "/ask.do"));
		assertNotEquals(auth, AuthUtil.generateAuth("demo", "other", "POST", "/ask.do"));
		assertNotEquals(auth, AuthUtil.generateAuth("demo", "secret", "GET", "/ask.do"));
		assertNotEquals(auth, AuthUtil.generateAuth("demo", "secret", "POST", "/synth.do"));
	}
}
