/*
 * push queues a connection and didComplete frees its slot. Both hold the instance's monitor and
 * call startNext, which moves queued connections into active and starts a new thread for each
 * while fewer than MAX_CONNECTIONS are running.
 */
package com.beldelix.cnbc.util;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs the pushed HttpConnections on background threads, first in first out, at most
 * MAX_CONNECTIONS at a time. HttpConnection.run() calls didComplete itself when it is done, which
 * starts the next queued one. push is called on the UI thread and didComplete on the workers.
 */
public class ContentDownloadManager {

	private static final int MAX_CONNECTIONS = 5;

	private static ContentDownloadManager instance;

	private final LinkedList<HttpConnection> queue = new LinkedList<HttpConnection>();

	private final ArrayList<HttpConnection> active = new ArrayList<HttpConnection>();

	public static synchronized ContentDownloadManager getInstance() {
		if (instance == null) {
			instance = new ContentDownloadManager();
		}
		return instance;
	}

	public synchronized void push(HttpConnection r) {
		queue.add(r);
		startNext();
	}

	public synchronized void didComplete(HttpConnection r) {
		active.remove(r);
		startNext();
	}

	private void startNext() {
		// Example: seven pushes in a row start five threads and leave two queued, and each
		// didComplete then starts one of those two.
		while (active.size() < MAX_CONNECTIONS && !queue.isEmpty()) {
			HttpConnection next = queue.removeFirst();
			active.add(next);
			new Thread(next).start();
		}
	}
}
