/*
 * Makes sure something answers on PORT before tests that need network data. start first probes the
 * port. When nothing answers, it launches the script with python3 once per JVM, keeps the Process
 * in a static field and registers a shutdown hook that destroys it. It then polls until the port
 * opens, the process exits or the wait runs out. synchronized keeps concurrent callers from
 * launching two processes.
 */
package com.beldelix.cnbc;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Test helper: starts the feed and weather stand-in (stubs/feed_server.py) once per JVM,
 * on the port the URL strings use, unless something already answers there; stops it on JVM exit.
 */
public final class StubServer {

	/** The default port of stubs/feed_server.py, which res/values/urls.xml points at. */
	public static final int PORT = 8089;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static Process process;

	private StubServer() {
	}

	/** Starts the stand-in if nothing answers on PORT yet, and waits until it does. */
	public static synchronized void start() {
		// A server already listening, from an earlier call or started outside the JVM, is reused
		// without a process of its own.
		if (answers()) {
			return;
		}
		if (process == null) {
			try {
				ProcessBuilder pb = new ProcessBuilder("python3",
						new File(System.getProperty("user.dir"), "stubs/feed_server.py").getPath());
				pb.environment().put("FEED_PORT", String.valueOf(PORT));
				pb.redirectErrorStream(true);
				// Output goes nowhere rather than into a pipe, so an unread pipe can never stall
				// the script.
				pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
				process = pb.start();
			} catch (IOException e) {
				throw new IllegalStateException("cannot start stubs/feed_server.py", e);
			}
			final Process started = process;
			Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		}
		// Up to 100 rounds, each a connect attempt of at most 200 ms plus a 100 ms sleep, so the
		// wait is about 30 s at worst.
		for (int i = 0; i < 100; i++) {
			if (answers()) {
				return;
			}
			if (!process.isAlive()) {
				throw new IllegalStateException("stubs/feed_server.py exited with " + process.exitValue());
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting, which falls through to the
				// not-answering exception.
				Thread.currentThread().interrupt();
				break;
			}
		}
		throw new IllegalStateException("stubs/feed_server.py does not answer on port " + PORT);
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			// Any IOException, whether refused or timed out after 200 ms, counts as not answering.
			s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
