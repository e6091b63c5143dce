/*
 * Subclasses implement readFeed or readFeeds. deserialize and deserializeToArray build a pull
 * parser over the stream, move it onto the root element and hand it to that reader. readTags and
 * skip let a reader take a child's text or pass over a child it does not know.
 */
package com.beldelix.cnbc.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the XML feed models. Namespace processing is off, so prefixed tags such as
 * "metadata:source" keep their prefix in getName(). Both deserialize methods close the stream.
 */
public abstract class BaseXMLParsing<T> {

	/**
	 * Called with the parser on the root START_TAG.
	 */
	protected abstract T readFeed(XmlPullParser parser) throws XmlPullParserException, IOException;

	/**
	 * Called with the parser on the root START_TAG.
	 */
	protected abstract ArrayList<T> readFeeds(XmlPullParser parser) throws XmlPullParserException, IOException;

	public T deserialize(InputStream in) throws XmlPullParserException, IOException {
		try {
			// The stream is closed in finally after a parse error too, and the exception still
			// reaches the caller.
			return readFeed(parserOnRoot(in));
		} finally {
			in.close();
		}
	}

	public ArrayList<T> deserializeToArray(InputStream in) throws XmlPullParserException, IOException {
		try {
			return readFeeds(parserOnRoot(in));
		} finally {
			in.close();
		}
	}

	private XmlPullParser parserOnRoot(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser detect it from the stream.
		parser.setInput(in, null);
		// nextTag moves to the first tag, skipping whitespace, and throws an
		// XmlPullParserException if some other event comes first.
		parser.nextTag();
		return parser;
	}

	/**
	 * Returns the untrimmed text of the element the parser stands on, or "" when it is empty, and
	 * leaves the parser on that element's END_TAG.
	 */
	protected String readTags(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
		// require throws an XmlPullParserException unless the parser is on a START_TAG with this
		// name; a null namespace is not checked.
		parser.require(XmlPullParser.START_TAG, null, tag);
		String text = parser.nextText();
		parser.require(XmlPullParser.END_TAG, null, tag);
		return text;
	}

	/**
	 * Skips the element the parser stands on, children included, and stops on its END_TAG.
	 */
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting. Starting on a in <a><b/></a>, b's start gives 2, b's end gives 1 and a's
		// end gives 0, which stops the loop on a's END_TAG.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
