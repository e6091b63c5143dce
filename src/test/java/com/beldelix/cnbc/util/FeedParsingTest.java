/*
 * Each feed is an in-memory XML string wrapped in a FeedStream, so a test can check both the model
 * fields and that the parser closed the stream, on success or on a thrown XmlPullParserException.
 * The samples mix in tags the models do not read, so the assertions also show those tags are
 * skipped.
 */
package com.beldelix.cnbc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldelix.cnbc.models.Guest;
import com.beldelix.cnbc.models.InactiveAnchor;
import com.beldelix.cnbc.models.NewsData;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The news and guest feeds (F2-F6) as CustomSingleton hands them to the models.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

	/** Remembers whether the parser closed it; no caller closes its stream. */
	static class FeedStream extends ByteArrayInputStream {
		/**
		 * Set by close(); the bytes are in memory, so nothing else needs releasing.
		 */
		boolean closed;

		FeedStream(String xml) throws Exception {
			super(xml.getBytes("UTF-8"));
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	public void newsItemKeepsPrefixedTagsAndCdataAndSkipsNestedElements() throws Exception {
		// The channel's own title and the image's nested title come before the first item. The
		// headline still comes from the item, and the second item does not overwrite it.
		FeedStream in = new FeedStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\">\n <channel>\n  <title>Top Video</title>\n"
				+ "  <image><url>http://127.0.0.1/logo.png</url><title>logo</title></image>\n"
				+ "  <item>\n   <metadata:content url=\"http://127.0.0.1/v.mp4\"/>\n"
				+ "   <title><![CDATA[Stocks rise & bonds fall]]></title>\n"
				+ "   <link>http://127.0.0.1/article</link>\n"
				+ "   <pubDate>Mon, 03 Mar 2014 09:15:30 -0500</pubDate>\n"
				+ "   <metadata:id>12345</metadata:id>\n"
				+ "   <metadata:source>Wire</metadata:source>\n  </item>\n"
				+ "  <item><title>Second</title></item>\n </channel>\n</rss>\n");
		NewsData newsData = new NewsData();

		// deserialize fills the object it is called on and returns it.
		assertSame(newsData, newsData.deserialize(in));

		// The CDATA text, with its ampersand, is kept verbatim.
		assertEquals("Stocks rise & bonds fall", newsData.headline);
		assertEquals("http://127.0.0.1/article", newsData.link);
		assertEquals("Mon, 03 Mar 2014 09:15:30 -0500", newsData.lastPubDate);
		assertEquals("12345", newsData.id);
		assertEquals("Wire", newsData.source);
		// The video URL comes from the url attribute of the empty metadata:content element.
		assertEquals("http://127.0.0.1/v.mp4", newsData.videoUrl);
		assertTrue(in.closed);
	}

	@Test
	public void guestScheduleAndAnchorListSkipUnknownElementsAndReadEmptyOnesAsBlank() throws Exception {
		// The airtime carries a numeric zone offset and is set one hour ahead of now, so the
		// appearance lies in the future.
		SimpleDateFormat airtime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		FeedStream in = new FeedStream("<cnbc-guest-schedule>\n"
				+ " <generated><by>feed</by></generated>\n"
				+ " <guest-appearance>\n  <firstName>Warren</firstName><lastName>Buffett</lastName>\n"
				+ "  <bio><p>Investor</p><p/></bio>\n"
				+ "  <title>CEO</title><company>Berkshire Hathaway</company>\n"
				+ "  <showName>Squawk Box</showName>\n"
				+ "  <airtime>" + airtime.format(new Date(System.currentTimeMillis() + 3600000)) + "</airtime>\n"
				+ "  <priority/>\n </guest-appearance>\n"
				+ "</cnbc-guest-schedule>\n");

		// An empty priority reaches Guest as "", not null, which it compares without a check.
		ArrayList<Guest> guests = new Guest().deserializeToArray(in);

		assertEquals(1, guests.size());
		// The name is first and last joined by a space, and the title is "title of company".
		assertEquals("Warren Buffett", guests.get(0).guestName);
		assertEquals("CEO of Berkshire Hathaway", guests.get(0).guestTitle);
		assertEquals("Squawk Box", guests.get(0).showName);
		assertTrue(in.closed);

		// The leading updated element is skipped, and the anchor's name fields still land in the
		// model.
		ArrayList<InactiveAnchor> anchors = new InactiveAnchor().deserializeToArray(new FeedStream("<cnbc_anchors>"
				+ "<updated>today</updated><anchor><first_name>Herb</first_name><last_name>Greenberg</last_name></anchor></cnbc_anchors>"));
		assertEquals("Greenberg", anchors.get(0).lastName);
	}

	@Test
	public void feedWithAnotherRootThrowsTheExceptionCallersCatch() throws Exception {
		FeedStream in = new FeedStream("<rss><channel/></rss>");
		try {
			new Guest().deserializeToArray(in);
			fail();
		} catch (XmlPullParserException expected) {
			// The stream is closed even though parsing throws.
			assertTrue(in.closed);
		}
	}
}
