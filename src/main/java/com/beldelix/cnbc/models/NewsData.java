/*
 * Reads one news entry from an RSS document and formats its publication time for display. readFeed
 * requires the parser to sit on the rss start tag and hands the channel element to readChannel,
 * which stops at the first item and passes it to readNewsItem. readNewsItem fills this object's
 * public fields and returns this, so the parsed entry is always the same instance and a second
 * parse overwrites it. convertToUserTime depends on lastPubDate-style strings, and it resets the
 * shared sdf pattern on every call.
 */
package com.beldelix.cnbc.models;

import android.annotation.SuppressLint;
import android.content.Context;

import com.beldelix.cnbc.util.BaseXMLParsing;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewsData extends BaseXMLParsing<NewsData>{
	
	public String headline;
	
	public String link;
	
	public String lastPubDate;
	
	public String source;
	
	public String videoUrl;
	
	public String id;
	
	public NEWS_CATEGORY newsCategory;
	
	public enum NEWS_CATEGORY {
		MARKET_NEWS,
		US_HEADLINE,
		VIDEO_NEWS,
		NBC_NEWS,
	}
	
	public static final String NBC_NEWS_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss Z";
	
	public static final String NEWS_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm Z";
	
	/**
	 * The pattern is set per call by convertToUserTime, so between calls sdf holds whichever
	 * pattern was applied last.
	 */
	@SuppressLint("SimpleDateFormat")
	public final SimpleDateFormat sdf = new SimpleDateFormat(NEWS_DATE_PATTERN, Locale.US);
	
	
	private static final String RSS="rss";

	private static final String CHANNEL="channel";

	private static final String ITEM="item";

	private static final String TITLE="title";

	private static final String LINK="link";

	private static final String PUBDATE="pubDate";

	private static final String METADATA_SOURCE="metadata:source";
	
	private static final String METADATA_ID="metadata:id";
	
	private static final String METADATA_CONTENT="metadata:content";
	
	private final String outputPattern = "MM/dd h:mm a z";

	private final String outputPatternET = "MM/dd h:mm a 'ET'";

	private final String outputPattern24Format = "MM/dd HH:mm z";

	private final String outputPatternET24Format = "MM/dd HH:mm 'ET'";
	
	
	@Override
	protected NewsData readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Stays null when the rss element has no channel child.
		NewsData mNewsItem = null;
		parser.require(XmlPullParser.START_TAG, null, RSS);
		// Only start tags are examined; text, whitespace and other events are passed over until
		// the next end tag ends the loop.
		while(parser.next()!=XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name=parser.getName();

			if(name.equals(CHANNEL))
				mNewsItem=readChannel(parser);
		}

		return mNewsItem;
	}
	
	@Override
	protected ArrayList<NewsData> readFeeds(XmlPullParser parser) throws XmlPullParserException, IOException {
		return null;
	}

	private NewsData readChannel(XmlPullParser parser) throws XmlPullParserException, IOException{
		// Stays null when the channel holds no item element, and readFeed then returns null.
		NewsData mNewsFeedItems = null;
		while(parser.next()!=XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name=parser.getName();
			if(name.equals(ITEM)){
				mNewsFeedItems=readNewsItem(parser);
				// Only the first item is parsed; any later items are not read.
				break;
			}
			else{
				skip(parser);
				
			}
		}
		return mNewsFeedItems;

	}

	/**
	 * Each recognised child overwrites its field, so a tag that appears twice leaves the later
	 * value. Fields whose tags are absent keep what they held before.
	 */
	private NewsData readNewsItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, ITEM);
		while(parser.next()!= XmlPullParser.END_TAG){
			if(parser.getEventType()!=XmlPullParser.START_TAG)
				continue;

			String name= parser.getName();

			if(name.equals(TITLE)){
				headline=readTags(parser, TITLE);
			}
			else if(name.equals(LINK)){
				link=readTags(parser, LINK);
			}
			else if(name.equals(PUBDATE)){
				lastPubDate=readTags(parser, PUBDATE);
			}	
			else if(name.equals(METADATA_SOURCE)){
				source=readTags(parser, METADATA_SOURCE);
			}
			else if(name.equals(METADATA_ID)){
				id = readTags(parser, METADATA_ID);
			}
			else if (name.equals(METADATA_CONTENT)){
				// The video address is carried in the url attribute of metadata:content, not in
				// its text.
				videoUrl = readLink(parser);
			}
			else{
				skip(parser);
			}
		}
		return this;
	}
	
	private String readLink(XmlPullParser parser) throws IOException, 
	XmlPullParserException { 
		String dataUrl="";
		parser.require(XmlPullParser.START_TAG, null, METADATA_CONTENT);
		String tag = parser.getName();
		if (tag.equals(METADATA_CONTENT)) {
			// XmlPullParser returns null for a missing attribute, so videoUrl can end up null
			// rather than empty.
			dataUrl = parser.getAttributeValue(null, "url");
		} 
		skip(parser);
		return dataUrl; 
	} 
	
	/**
	 * Returns an empty string when time doesn't match the input pattern. Example: a NEWS input
	 * whose time part is 14:30 -0500, on a device in US Eastern time with 12-hour clock, prints
	 * its time part as 2:30 PM ET.
	 */
	public String convertToUserTime(HomeData.CATEGORY category, String time, Context context){
		String userTime="";
		// NBC and video news timestamps include seconds, so they need the longer input pattern.
		if (category == HomeData.CATEGORY.NBC_NEWS || category == HomeData.CATEGORY.VIDEO_NEWS) {
			sdf.applyPattern(NewsData.NBC_NEWS_DATE_PATTERN);
		} else {
			sdf.applyPattern(NewsData.NEWS_DATE_PATTERN);
		}
		// Without an explicit zone this formatter uses the device's default zone.
		SimpleDateFormat Sf=new SimpleDateFormat();
		String abbsName=TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
		// On a device in US Eastern time, output uses New York time and a literal ET
		// suffix. Other devices show the device zone's abbreviation.
		if (abbsName.equals("EST") || abbsName.equals("EDT")){
			Sf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			if (android.text.format.DateFormat.is24HourFormat(context))
				Sf.applyPattern(outputPatternET24Format);
			else
				Sf.applyPattern(outputPatternET);
		}
		else{
			if (android.text.format.DateFormat.is24HourFormat(context))
				Sf.applyPattern(outputPattern24Format);
			else
				Sf.applyPattern(outputPattern);

		}

		try {
			// parse turns the text into an absolute instant using its own offset; Sf then renders
			// that instant in its own zone.
			userTime=Sf.format(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return userTime;
	}
}
