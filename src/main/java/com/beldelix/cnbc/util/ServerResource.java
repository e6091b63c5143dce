/*
 * Fetches and posts HTTP data and keeps small text files in app-private storage. GET requests go
 * through HttpURLConnection and return a raw stream, while POST requests go through the Apache
 * HttpClient and return the body as text. convertStreamToString turns streams into strings for
 * both the network and the file helpers. readFile and writeToFile store each text under its name
 * plus a .txt suffix.
 */
package com.beldelix.cnbc.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ServerResource {

	public static String TAG = ServerResource.class.getSimpleName();

	public static InputStream getData(String url, String data)
			throws ClientProtocolException, IOException {
		// Only spaces are escaped, as %20; every other character goes to URL unchanged.
		if (url.contains(" ")) {
			url = url.replaceAll(" ", "%20");
		}
		URL downloadUrl = new URL(url);

		HttpURLConnection conn = (HttpURLConnection) downloadUrl
				.openConnection();
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		// The caller owns the returned stream and must close it; convertStreamToString does so.
		return conn.getInputStream();
	}

	public static String postData(String url, String data)
			throws ClientProtocolException, IOException , URISyntaxException{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(url);
		// An empty or null body sends the POST with no entity.
		if(!TextUtils.isEmpty(data))
			httpost.setEntity(new StringEntity(data));
		HttpResponse response = httpClient.execute(httpost);
		HttpEntity entity = response.getEntity();

		InputStream instream = null;
		String result = null;
		// Returns null when the response has no entity.
		if (entity != null) {
			instream = entity.getContent();
			result = convertStreamToString(instream);

			instream.close();
		}
		return result;
	}

	public static String postData(String url) throws ClientProtocolException,
			IOException , URISyntaxException {
		return postData(url, "");
	}

	public static String postData(String url, JSONObject requestObject)
			throws ClientProtocolException, IOException , URISyntaxException {
		return postData(url, requestObject.toString());

	}

	public static InputStream getData(String Url)
			throws ClientProtocolException, IOException {
		return getData(Url, null);
	}

	public static String getDataString(String Url)
			throws ClientProtocolException, IOException {
		InputStream i = getData(Url);
		return convertStreamToString(i);

	}

	/**
	 * Each line gets a trailing newline, so "a\nb" or "a\r\nb" comes back as "a\nb\n". The input
	 * stream is closed in the finally block, and a read error returns whatever was read before it.
	 */
	public static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the BufferedReader.readLine()
		 * method. We iterate until the BufferedReader return null which means
		 * there's no more data to read. Each line will appended to a
		 * StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static void writeToFile(Context context, String data, String content) {
		// Empty or null content leaves any existing file untouched.
		if (!TextUtils.isEmpty(content)) {

			try {
				// MODE_PRIVATE overwrites an earlier file of the same name instead of appending to
				// it.
				FileOutputStream fos = context.openFileOutput(data + ".txt",
						Context.MODE_PRIVATE);
				Writer out = new OutputStreamWriter(fos);
				out.write(content);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeToFile(Context context, String data,
			InputStream content) {
		if (content != null) {
			writeToFile(context, data, convertStreamToString(content));
		}
	}

	/**
	 * Returns an empty string when the file cannot be opened.
	 */
	public static String readFile(Context context, String data) {
		String line = "";
		FileInputStream is;
		try {
			is = (FileInputStream) readFile(context, data, -1);
			if (is != null) {
				// The buffer is sized by available(), which for a local file is its remaining
				// length; the loop keeps reading into that same buffer until read returns 0 or -1.
				byte[] input = new byte[is.available()];
				int size;
				do {
					size = is.read(input);
				} while (size > 0);
				line += new String(input);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return line;

	}

	/**
	 * Returns null instead of throwing when the file is missing, since FileNotFoundException is an
	 * IOException and is caught.
	 */
	public static InputStream readFile(Context context, String data, int indId) {
		FileInputStream is = null;
		try {
			is = context.openFileInput(data + ".txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
}
