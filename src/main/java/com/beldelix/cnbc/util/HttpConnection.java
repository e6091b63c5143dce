/*
 * Runs one HTTP fetch and reports to a Handler. Callers pick string or stream mode, and the object
 * is queued with ContentDownloadManager. run sends DID_START, then DID_SUCCEED or DID_ERROR with
 * the method value in arg1 and the result or exception in obj. Finally it tells the manager it is
 * done.
 */
package com.beldelix.cnbc.util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class HttpConnection implements Runnable {

    // Usage variables
    public static final int DID_START = 0;
    /**
     * Message what codes: DID_START always comes first, followed by one of these two.
     */
    public static final int DID_SUCCEED = 2;
    public static final int DID_ERROR = 1;

    // Implementation variables
    private static final int STRING = 15820;
    private Handler handler;
    // Request variables
    private String url;
    private int method;
    /**
     * Holds either the fetched result or the caught exception, and its type picks the message
     * code.
     */
    private Object data;

    public HttpConnection() {
        // new Handler() binds to the calling thread's Looper, so messages are handled on that
        // thread.
        this(new Handler());
    }

    public HttpConnection(Handler _handler) {
        handler = _handler;

    }

    public void create(int method, String url) {
        this.method = method;
        this.url = url;
        ContentDownloadManager.getInstance().push(this);
    }

    public void getInputStream(String url, int category) {
        this.create(category, url);
    }

    public void getString(String url) {
        this.create(STRING, url);
    }

    /**
     * <p>Runnable interface and connection logic.</p>
     */
    public void run() {
        // A fetch that throws is reported as DID_ERROR carrying the exception, and so is a failure
        // to post the success message.
        handler.sendMessage(Message.obtain(handler, DID_START));
        try {
            if (method == STRING) {
                this.data = ServerResource.getDataString(this.url);
            } else {
                this.data = ServerResource.getData(this.url);
            }
        } catch (ClientProtocolException e1) {
            this.data = e1;
        } catch (IOException e1) {
            this.data = e1;
        }
        try {
            Message m = Message.obtain(handler, this.data instanceof Exception ? DID_ERROR : DID_SUCCEED, method, 0, this.data);
            handler.sendMessage(m);
        } catch (Exception e) {
            // This fallback message sets no arg1, so a receiver reading arg1 gets 0.
            handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
        }

        ContentDownloadManager.getInstance().didComplete(this);
    }
}
