/*
 * Request interceptor that fills an empty target auth state before the request is sent: it takes
 * the AuthScheme the caller stored under "preemptive-auth" and the credentials the context's
 * provider holds for the target host and port.
 */
package com.jalvetec.JalveTec;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends the target host's credentials with the first request, using the scheme the caller put in
 * the context as "preemptive-auth", instead of waiting for the server's challenge.
 */
public class PreemptiveAuth implements HttpRequestInterceptor {
	public void process(HttpRequest request, HttpContext context) throws HttpException {
		AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
		// Nothing to do when the context has no target auth state or a scheme is already chosen.
		if (authState == null || authState.getAuthScheme() != null) {
			return;
		}
		AuthScheme authScheme = (AuthScheme) context.getAttribute("preemptive-auth");
		// Without a stored scheme the request leaves here with no credentials attached.
		if (authScheme == null) {
			return;
		}
		CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
		HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		Credentials creds = credsProvider.getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
		if (creds == null) {
			// Throws rather than sending the request without credentials.
			throw new HttpException("No credentials for preemptive authentication");
		}
		authState.setAuthScheme(authScheme);
		authState.setCredentials(creds);
	}
}
