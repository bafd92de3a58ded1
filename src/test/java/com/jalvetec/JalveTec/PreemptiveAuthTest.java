/*
 * Exercises the PreemptiveAuth request interceptor with Apache HttpClient. With the client's own
 * challenge handling turned off, a request succeeds only if credentials were attached before
 * sending. A BasicScheme stored in the context under "preemptive-auth" switches this on, and the
 * credentials provider must hold credentials for the API host and port.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** PreemptiveAuth as the list screens use it, against the API stand-in's Basic challenge. */
public class PreemptiveAuthTest {
	/**
	 * The same host and port serve as the credentials scope and the request target, so the lookup
	 * by scope matches.
	 */
	private static final HttpHost API = new HttpHost("api.trafficcam.example", 443, "https");
	@Rule
	public final ApiServerRule api = new ApiServerRule();

	/** A client that does not answer challenges itself: only credentials sent up front get through. */
	private static DefaultHttpClient client(boolean withCredentials) {
		DefaultHttpClient hc = new DefaultHttpClient();
		// Turning off the client's own answer to a 401 means the result shows only what was sent
		// with the first request.
		HttpClientParams.setAuthenticating(hc.getParams(), false);
		if (withCredentials) {
			hc.getCredentialsProvider().setCredentials(new AuthScope(API.getHostName(), API.getPort()),
					new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));
		}
		// Index 0 puts the interceptor first in the chain of request interceptors.
		hc.addRequestInterceptor(new PreemptiveAuth(), 0);
		return hc;
	}

	private static int status(DefaultHttpClient hc, BasicHttpContext context) throws Exception {
		HttpResponse rp = hc.execute(API, new HttpGet("https://api.trafficcam.example/v1/camera/?format=json"), context);
		return rp.getStatusLine().getStatusCode();
	}

	@Test
	public void credentialsGoWithTheFirstRequestOnlyWhenTheSchemeIsInTheContext() throws Exception {
		BasicHttpContext preemptive = new BasicHttpContext();
		preemptive.setAttribute("preemptive-auth", new BasicScheme());
		assertEquals(200, status(client(true), preemptive));
		// With the same credentials but an empty context, no header is sent and the server answers
		// 401.
		assertEquals(401, status(client(true), new BasicHttpContext()));
	}

	@Test
	public void withoutCredentialsForTheHostNoRequestIsSent() {
		BasicHttpContext preemptive = new BasicHttpContext();
		preemptive.setAttribute("preemptive-auth", new BasicScheme());
		// The call must fail on the client side with ClientProtocolException rather than come back
		// as a 401, which is how the test shows no request went out.
		assertThrows(ClientProtocolException.class, () -> status(client(false), preemptive));
	}
}
