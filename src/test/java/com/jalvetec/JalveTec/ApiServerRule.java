package com.jalvetec.JalveTec;

import org.junit.rules.ExternalResource;

import stubserver.ApiServer;

/** Runs the server stand-in of stubs/ around each test. */
public class ApiServerRule extends ExternalResource {
	ApiServer server;

	@Override
	protected void before() throws Exception {
		server = ApiServer.start();
	}

	@Override
	protected void after() {
		// the screens' background threads finish within this test, not in the next one's looper
		try {
			Waits.settle();
		} finally {
			server.stop();
		}
	}
}
