/*
 * A local HttpServer on a cached pool answers each path after 300 ms and records how many requests
 * overlap. Eight downloads are pushed: seven go to the server and one goes to a port with no
 * listener. Their handlers run on the main looper, which the test pumps until every slot is filled
 * or 20 s pass. The test asserts the bodies, the error for the last download and that no more than
 * five requests were in flight at once.
 */
package com.beldelix.cnbc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Downloads pushed through HttpConnection, as CustomSingleton and SplashScreen push them.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	private static final int DOWNLOADS = 7;

	@Test
	public void pushedDownloadsReachTheirHandlersAFewAtATime() throws Exception {
		final AtomicInteger running = new AtomicInteger();
		final AtomicInteger mostRunning = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Keeps the highest number of requests seen in the handler at the same moment.
				mostRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
				try {
					// The delay makes the requests overlap, so any limit on parallel downloads
					// shows in the peak.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				byte[] body = ("data of " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
				// Decremented before the response is sent, so a waiting request can start as soon
				// as this one is counted out.
				running.decrementAndGet();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		// A cached pool gives each request its own thread, so any limit measured comes from
		// HttpConnection and not from the server.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		final String[] received = new String[DOWNLOADS + 1];
		try {
			for (int i = 0; i <= DOWNLOADS; i++) {
				final int n = i;
				Handler handler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// The DID_START message is ignored, so a slot holds only the final result:
						// the body or "error".
						if (msg.what != HttpConnection.DID_START) {
							received[n] = msg.what == HttpConnection.DID_ERROR ? "error" : (String) msg.obj;
						}
					}
				};
				// The last one goes to a port where nothing listens.
				int port = i < DOWNLOADS ? server.getAddress().getPort() : 1;
				new HttpConnection(handler).getString("http://127.0.0.1:" + port + "/feed" + i);
			}
			long deadline = System.currentTimeMillis() + 20000;
			// Handlers post to the main looper, so it has to be idled here for their messages to
			// be delivered; the deadline bounds a hung download.
			while (Arrays.asList(received).contains(null) && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			for (int i = 0; i < DOWNLOADS; i++) {
				// Each body comes back with a trailing newline added.
				assertEquals("data of /feed" + i + "\n", received[i]);
			}
			assertEquals("error", received[DOWNLOADS]);
			assertTrue(mostRunning.get() <= 5);
		} finally {
			server.stop(0);
		}
	}
}
