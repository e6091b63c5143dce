/*
 * Parses an XML list rooted at cnbc_anchors into InactiveAnchor objects that hold a first and last
 * name. readFeeds walks the root's children and hands each anchor element to readInactiveAnchor.
 * That method fills the two name fields from first_name and last_name and passes any other child
 * to skip.
 */
package com.beldelix.cnbc.models;

import com.beldelix.cnbc.util.BaseXMLParsing;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InactiveAnchor extends BaseXMLParsing<InactiveAnchor> {

	public static final String INACTIVE_ANCHOR = "inactive";
	private static final String CNBC_ANCHORS = "cnbc_anchors";
	private static final String ANCHOR = "anchor";
	private static final String FIRST_NAME = "first_name";
	private static final String LAST_NAME = "last_name";
	public String firstName;
	public String lastName;

	@Override
	protected InactiveAnchor readFeed(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		return null;
	}

	@Override
	protected ArrayList<InactiveAnchor> readFeeds(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ArrayList<InactiveAnchor> inactiveAnchor = new ArrayList<InactiveAnchor>();
		parser.require(XmlPullParser.START_TAG, null, CNBC_ANCHORS);
		// readInactiveAnchor returns while positioned on the anchor's own end tag, so the next
		// END_TAG this loop sees closes the root.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(ANCHOR)) {
				inactiveAnchor.add(readInactiveAnchor(parser));
			} else {
				skip(parser);
			}
		}
		return inactiveAnchor;
	}

	private InactiveAnchor readInactiveAnchor(XmlPullParser parser) 
			throws XmlPullParserException, IOException {
		// A fresh object per anchor; a missing name tag leaves that field null.
		InactiveAnchor inactiveanchor = new InactiveAnchor();
		parser.require(XmlPullParser.START_TAG, null, ANCHOR);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the tags
			if (name.equals(FIRST_NAME)) {
				inactiveanchor.firstName = readTags(parser, FIRST_NAME);
			} else if (name.equals(LAST_NAME)) {
				inactiveanchor.lastName = readTags(parser, LAST_NAME);
			} else {
				skip(parser);
			}
		}
		return inactiveanchor;
	}

}
