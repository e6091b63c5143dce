/*
 * Keeps one process-wide store of home-screen panel data and fills it from the network, falling
 * back to a disk cache. Each download method queues an HttpConnection whose Handler receives the
 * result. An AsyncTask then parses the payload off the main thread, caches it or reads the cached
 * copy, and writes a HomeData into newsAdapterList through addorRemoveToArray. That method maps
 * each panel constant to a list index that shifts with whether the ad and guest panels are
 * present, tracked in the static CircleGallery.TOTAL_COUNT. A registered CustomInterface is told
 * to refresh after loads, and a separate path turns the device location into a weather zip code
 * and broadcasts the outcome.
 */
package com.beldelix.cnbc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.adapter.MoreGuest;
import com.beldelix.cnbc.models.Guest;
import com.beldelix.cnbc.models.HomeData;
import com.beldelix.cnbc.models.MarketData;
import com.beldelix.cnbc.models.NewsData;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.views.CircleGallery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class CustomSingleton {

    /**
     * Panel constants serve as default indices into newsAdapterList. The news and guest downloads
     * also hand them to HttpConnection, which returns them as msg.arg1. AD and GUEST_PANEL may be
     * absent from the list, and then the later panels sit lower (see addorRemoveToArray).
     */
    public static final int MARKETS = 0;
    public static final int CNBC_MARKET_UPDATE_PANEL = 1;
    public static final int AD = 2;
    public static final int CNBC_TOP_NEWS_PANEL = 3;
    public static final int GUEST_PANEL = 4;
    public static final int CNBC_TOP_VIDEO_PANEL = 5;
    public static final int NBC_NEWS_TOP_STORY_PANEL = 6;
    private static CustomSingleton customSingleton;
    private Context mContext;
    /**
     * Receiver of refresh callbacks. While it is null, guest results are parked in guestList until
     * setCallback hands them over.
     */
    CustomInterface customInterface;
    /**
     * Guest list that arrived while no callback was registered, for setCallback to deliver. It is
     * set to null when the last load had no featured guest.
     */
    ArrayList<Guest> guestList;
    MoreGuest moreGuest = null;
    /**
     * One slot per panel, pre-filled with seven nulls so get and remove at any panel index work
     * before data arrives. Replacing an entry removes and re-adds at the same index. Adding beside
     * an entry of a different category inserts instead and lengthens the list.
     */
    public final ArrayList<HomeData> newsAdapterList = new ArrayList<HomeData>(7);//change the size according to number of panels

    private CustomSingleton(Context context) {
        for (int i = 0; i < 7; i++) {
            newsAdapterList.add(null);
        }
        this.mContext = context;

    }

    /**
     * Only the first caller's Context is kept; context arguments on later calls are ignored.
     */
    public static CustomSingleton getInstance(Context context) {
        if (customSingleton == null) {
            customSingleton = new CustomSingleton(context);
        }
        return customSingleton;
    }

    public void downloadMarketData(String URL) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, and handleMessage runs there.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case HttpConnection.DID_START:
                        break;
                    case HttpConnection.DID_ERROR:
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        // A failed fetch goes on below with no data, so the cache is read.
                        msg.obj = null;
                    case HttpConnection.DID_SUCCEED:

                        // Null on the error path, otherwise the body returned by the string fetch.
                        final String data = (String) msg.obj;

                        new AsyncTask<String, MarketData, MarketData>() {

                            @Override
                            protected MarketData doInBackground(String... data) {

                                MarketData marketData = null;
                                String mData = data[0];

                                // When online, the fetched text replaces the cache stored under
                                // the class's simple name. When offline or when the fetch failed,
                                // the last cached copy is used instead.
                                if (mData != null && NetworkConnectionUtils.isNetworkAvailable(mContext)) {
                                    ServerResource.writeToFile(mContext, MarketData.class.getSimpleName(), mData);
                                } else {
                                    mData = ServerResource.readFile(mContext, MarketData.class.getSimpleName());
                                }

                                // Missing or empty text leaves marketData null, and a parse error
                                // resets it to null.
                                if (!TextUtils.isEmpty(mData)) {
                                    try {
                                        marketData = new MarketData();
                                        marketData.deserialize(mData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        marketData = null;
                                    }
                                }
                                // A HomeData is stored even when marketData is null. The MARKETS
                                // slot, when empty or already a market panel, is therefore
                                // overwritten with an empty panel rather than keeping older data.
                                HomeData homeData = new HomeData();
                                homeData.category = HomeData.CATEGORY.MARKET_PANEL;
                                homeData.marketData = marketData;
                                addorRemoveToArray(MARKETS, homeData, false);
                                return marketData;
                            }

                            @Override
                            protected void onPostExecute(MarketData result) {
                                // Views refresh only when parsing produced data, although the slot
                                // was already updated in the background.
                                if (result != null) {
                                    if (customInterface != null) {
                                        customInterface.updateviews();

                                    }
                                }
                            }
                        }.execute(data);

                        break;
                }
            }

        };

        // Initiate the IO
        new HttpConnection(handler).getString(URL);


    }

    /**
     * category is sent with the request and comes back as msg.arg1. It picks both the cache file
     * name and the panel slot.
     */
    public void downloadNews(String URL, int category) {
        Handler handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case HttpConnection.DID_START:
                        break;
                    case HttpConnection.DID_ERROR:
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        // A failed fetch goes on below with no data, so the cache is read.
                        msg.obj = null;
                    case HttpConnection.DID_SUCCEED:
                        // The payload and category travel as the task's two varargs: index 0 is
                        // the stream or null, and index 1 is the boxed arg1.
                        Object[] mData = new Object[2];
                        mData[0] = msg.obj;
                        mData[1] = msg.arg1;

                        new AsyncTask<Object, HomeData, HomeData>() {

                            @Override
                            protected HomeData doInBackground(Object... mdata) {

                                InputStream data_ = (InputStream) mdata[0];
                                int offset = (Integer) mdata[1];
                                HomeData homeData = null;
                                InputStream is = null, is2 = null;
                                NewsData newsData = null;

                                try {
                                    if (data_ == null) {
                                        // The cache file is named by the panel number as text,
                                        // e.g. "3" for CNBC_TOP_NEWS_PANEL.
                                        data_ = ServerResource.readFile(mContext, String.valueOf(offset), -1);
                                    }
                                    if (data_ != null) {
                                        // The stream is read fully into memory so it can be
                                        // consumed twice, once by the parser and once by the cache
                                        // writer. A stream read from the cache is written back the
                                        // same way.
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        byte[] buffer = new byte[1024];
                                        int len;
                                        while ((len = data_.read(buffer)) > -1) {
                                            baos.write(buffer, 0, len);
                                        }
                                        data_.close();
                                        baos.flush();
                                        is = new ByteArrayInputStream(baos.toByteArray());
                                        is2 = new ByteArrayInputStream(baos.toByteArray());

                                        homeData = new HomeData();
                                        newsData = new NewsData();
                                        newsData.deserialize(is);
                                        // The parsed feed goes under key 1 of the panel's newsData
                                        // map, and every later step reads that same key.
                                        homeData.newsData.put(1, newsData);
                                        // Reached only after deserialize returns, so a feed that
                                        // fails to parse never replaces the cached copy.
                                        ServerResource.writeToFile(mContext, String.valueOf(offset), is2);
                                    }
                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                }
                                // Category and source string are chosen by the panel number. An
                                // unrecognised number is logged and leaves the category unset.
                                if (homeData != null && homeData.newsData != null && homeData.newsData.get(1) != null) {
                                    switch (offset) {
                                        case CNBC_MARKET_UPDATE_PANEL:
                                            homeData.newsData.get(1).newsCategory = NewsData.NEWS_CATEGORY.MARKET_NEWS;
                                            homeData.newsData.get(1).source = mContext.getString(R.string.market_update_source);
                                            homeData.category = HomeData.CATEGORY.MARKET_NEWS;
                                            break;
                                        case CNBC_TOP_NEWS_PANEL:
                                            homeData.newsData.get(1).newsCategory = NewsData.NEWS_CATEGORY.US_HEADLINE;
                                            homeData.newsData.get(1).source = mContext.getString(R.string.top_news_source);
                                            homeData.category = HomeData.CATEGORY.US_HEADLINE;
                                            break;

                                        case CNBC_TOP_VIDEO_PANEL:
                                            // The video headline is trimmed and given exactly one
                                            // trailing space, e.g. "  Title " becomes "Title ".
                                            homeData.newsData.get(1).headline = homeData.newsData.get(1).headline.trim();
                                            homeData.newsData.get(1).headline = homeData.newsData.get(1).headline.concat(" ");
                                            homeData.newsData.get(1).newsCategory = NewsData.NEWS_CATEGORY.VIDEO_NEWS;
                                            homeData.newsData.get(1).source = mContext.getString(R.string.top_video_source);
                                            homeData.category = HomeData.CATEGORY.VIDEO_NEWS;
                                            break;

                                        case NBC_NEWS_TOP_STORY_PANEL:
                                            homeData.newsData.get(1).newsCategory = NewsData.NEWS_CATEGORY.NBC_NEWS;
                                            homeData.newsData.get(1).source = mContext.getString(R.string.nbc_top_news_source);
                                            homeData.category = HomeData.CATEGORY.NBC_NEWS;
                                            break;
                                        default:
                                            Log.e("XYX", "ERROR");
                                            break;
                                    }
                                    homeData.offset = offset;
                                    super.onPostExecute(homeData);

                                }
                                if (homeData != null) {
                                    // addorRemoveToArray turns the panel number into its current
                                    // list index.
                                    addorRemoveToArray(offset, homeData, false);
                                }

                                return homeData;
                            }

                            @Override
                            protected void onPostExecute(HomeData result) {
                                if (result != null) {
                                    if (customInterface != null) {
                                        customInterface.updateviews();

                                    }
                                }
                            }
                        }.execute(mData);
                        break;
                }
            }
        };

        // Initiate the IO
        new HttpConnection(handler).getInputStream(URL, category);
    }

    /**
     * Follows the same fetch-then-parse pattern as downloadNews. A downloaded list is cached only
     * when the network is reported available, and a null stream falls back to the cache file named
     * after the Guest class.
     */
    public void downloadGuest(final String URL) {
        Handler handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case HttpConnection.DID_START:
                        break;
                    case HttpConnection.DID_ERROR:
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        // A failed fetch goes on below with no data, so the cache is read.
                        msg.obj = null;
                    case HttpConnection.DID_SUCCEED:
                        final InputStream data = (InputStream) msg.obj;

                        new AsyncTask<InputStream, ArrayList<Guest>, ArrayList<Guest>>() {

                            @Override
                            protected ArrayList<Guest> doInBackground(InputStream... data) {
                                // Stays empty when neither a stream nor a cached file is
                                // available, so sorting still has a list.
                                ArrayList<Guest> guestList = new ArrayList<Guest>();
                                InputStream guestStream = data[0];
                                Guest guest = new Guest();

                                InputStream is = null;
                                if (guestStream != null) {
                                    if (guestStream != null) {
                                        try {
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            byte[] buffer = new byte[1024];
                                            int len;
                                            while ((len = guestStream.read(buffer)) > -1) {
                                                baos.write(buffer, 0, len);
                                            }
                                            guestStream.close();
                                            baos.flush();
                                            is = new ByteArrayInputStream(baos.toByteArray());
                                            guestList = guest.deserializeToArray(is);
                                            if (NetworkConnectionUtils.isNetworkAvailable(mContext)) {
                                                InputStream is2 = new ByteArrayInputStream(baos.toByteArray());
                                                ServerResource.writeToFile(mContext, Guest.class.getSimpleName(), is2);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (XmlPullParserException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        guestStream = ServerResource.readFile(mContext, Guest.class.getSimpleName(), -1);
                                        if (guestStream != null) {
                                            guestList = guest.deserializeToArray(guestStream);
                                        }
                                    } catch (XmlPullParserException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Guests come back ordered by show start time, earliest first.
                                return sortGuest(guestList);
                            }

                            @Override
                            protected void onPostExecute(ArrayList<Guest> result) {
                                Guest mFeatuered = null;
                                if (result != null && result.size() > 0) {
                                    // The featured guest is picked from the sorted list. It is
                                    // then looked for among the first four entries by show name,
                                    // ignoring case.
                                    mFeatuered = new Guest().deductFeatueredGuest(result);
                                    boolean isFeatuered = false;
                                    for (int eachitem = 0; eachitem < Math.min(4, result.size()); eachitem++) {
                                        if (mFeatuered != null && mFeatuered.showName.equalsIgnoreCase(result.get(eachitem).showName)) {
                                            isFeatuered = true;
                                            break;
                                        }
                                    }
                                    if (!isFeatuered) {
                                        // If absent there, it is inserted at index min(3, size):
                                        // with 10 guests at index 3, with 2 guests at the end
                                        // (index 2).
                                        result.add(Math.min(3, result.size()), mFeatuered);
                                    }

                                    if (result != null && result.size() >= 1 && mFeatuered != null) {
                                        HomeData homeData = new HomeData();
                                        homeData.guestData = mFeatuered;
                                        homeData.category = HomeData.CATEGORY.GUEST_PANEL;
                                        // count includes any inserted featured entry, e.g. 10
                                        // guests plus the insert gives 11.
                                        homeData.guestData.count = result.size();
                                        addorRemoveToArray(GUEST_PANEL, homeData, false);
                                    } else {
                                        // With no featured guest or no guests, the guest panel is
                                        // removed; that call acts only while the panel is present.
                                        addorRemoveToArray(GUEST_PANEL, null, true);
                                    }
                                } else {
                                    addorRemoveToArray(GUEST_PANEL, null, true);
                                }
                                // With a callback, the list goes straight to the view. Otherwise
                                // it is kept in the class's guestList field, not the background
                                // task's local of the same name.
                                if (customInterface != null) {
                                    customInterface.updateGuestView(mFeatuered == null ? null : result);
                                    customInterface.updateviews();
                                } else {
                                    guestList = mFeatuered == null ? null : result;
                                }

                            }
                        }.execute(data);

                        break;
                }
            }
        };

        // Initiate the IO
        new HttpConnection(handler).getInputStream(URL, CustomSingleton.GUEST_PANEL);
    }

    /**
     * Sorts in place, ascending by showStartTime compared as Long, and returns the same list
     * object.
     */
    ArrayList<Guest> sortGuest(ArrayList<Guest> guestList) {
        Collections.sort(guestList, new Comparator<Guest>() {
            public int compare(Guest m1, Guest m2) {
                return Long.valueOf(m1.showStartTime).compareTo(Long.valueOf(m2.showStartTime));
            }
        });

        return guestList;
    }

    /**
     * Registering triggers an immediate refresh and replays any guest list that loaded while no
     * callback was set. Passing null only detaches.
     */
    public void setCallback(CustomInterface customInterface) {
        this.customInterface = customInterface;
        if (customInterface != null) {
            this.customInterface.updateviews();
            if (guestList != null && guestList.size() > 0) {
                customInterface.updateGuestView(guestList);
            }
        }
    }

    /**
     * Turns a panel constant into its current list index, then replaces, inserts or removes the
     * entry. It adjusts CircleGallery.TOTAL_COUNT when the ad or guest panel appears or
     * disappears. It is synchronized because market and news tasks call it from background threads
     * while the guest path calls it on the UI thread.
     */
    public synchronized void addorRemoveToArray(int offset, HomeData result, boolean delete) {
        // Each offset is 1 while that panel is missing and 0 while present; panels after it sit
        // that many places lower.
        int adoffset = 1;
        int guestoffset = 1;
        // A count of six means exactly one of ad or guest is present, told apart by whether the AD
        // index holds an AD_PANEL entry. Seven means both are present, and any other count leaves
        // both offsets at 1.
        if (CircleGallery.TOTAL_COUNT == 6) {
            if (newsAdapterList.get(CustomSingleton.AD) != null && newsAdapterList.get(CustomSingleton.AD).category == HomeData.CATEGORY.AD_PANEL) {
                adoffset = 0;
            } else {
                guestoffset = 0;
            }
        } else if (CircleGallery.TOTAL_COUNT == 7) {
            adoffset = 0;
            guestoffset = 0;
        }
        if (!delete) {
            int actual = offset;
            switch (offset) {
                case CustomSingleton.MARKETS:
                case CustomSingleton.CNBC_MARKET_UPDATE_PANEL:
                    // Replace when the slot is empty or holds the same category, otherwise insert
                    // ahead of the existing entry. result is dereferenced only when the slot is
                    // occupied.
                    if (newsAdapterList.get(offset) == null || newsAdapterList.get(offset).category == result.category) {
                        newsAdapterList.remove(offset);
                    }
                    newsAdapterList.add(offset, result);
                    break;
                case CustomSingleton.AD:
                    // An ad arriving while the ad panel is missing makes it present, so the panel
                    // count grows by one.
                    if (adoffset == 1) {
                        CircleGallery.TOTAL_COUNT++;
                    }
                    if (newsAdapterList.get(offset) == null || newsAdapterList.get(offset).category == result.category) {
                        newsAdapterList.remove(offset);
                    }
                    newsAdapterList.add(offset, result);

                    break;
                case CustomSingleton.CNBC_TOP_NEWS_PANEL:
                    // Top news sits one place lower without the ad: index 3 with it, 2 without.
                    actual = offset - adoffset;
                    if (newsAdapterList.get(actual) == null || newsAdapterList.get(actual).category == result.category) {
                        newsAdapterList.remove(actual);
                    }
                    newsAdapterList.add(actual, result);
                    break;
                case CustomSingleton.GUEST_PANEL:
                    // Likewise the count grows when the guest panel was missing; its index is 4
                    // with an ad and 3 without.
                    if (guestoffset == 1) {
                        CircleGallery.TOTAL_COUNT++;
                    }
                    actual = offset - adoffset;
                    if (newsAdapterList.get(actual) == null || newsAdapterList.get(actual).category == result.category) {
                        newsAdapterList.remove(actual);
                    }
                    newsAdapterList.add(actual, result);

                    break;
                case CustomSingleton.CNBC_TOP_VIDEO_PANEL:
                case CustomSingleton.NBC_NEWS_TOP_STORY_PANEL:
                    // Example: with TOTAL_COUNT 5 both panels are missing, so video lands at 5-1-1
                    // = 3 and NBC at 4. With TOTAL_COUNT 7 they stay at 5 and 6.
                    actual = offset - adoffset - guestoffset;
                    if (newsAdapterList.get(actual) == null || newsAdapterList.get(actual).category == result.category) {
                        newsAdapterList.remove(actual);
                    }
                    newsAdapterList.add(actual, result);
                    break;
                default:
                    Log.d("FFF", " unknown/new panel category came in ");
                    break;
            }
            Log.d("addorRemoveToArray", "CircleGallery.adoffset: " + adoffset);
            Log.d("addorRemoveToArray", "CircleGallery.guestoffset: " + guestoffset);
            Log.d("addorRemoveToArray", "CircleGallery.actual: " + actual);

        } else {
            // Deletion handles only AD and GUEST_PANEL, and only while that panel is present.
            // Removing it shifts every later panel down one, matching the larger offsets the next
            // call will compute.
            if (offset == CustomSingleton.AD) {
                if (adoffset == 0) {
                    newsAdapterList.remove(CustomSingleton.AD);
                    Log.d("addorRemoveToArray", " decremented by 1 on ad");
                    CircleGallery.TOTAL_COUNT--;

                }
            } else if (offset == CustomSingleton.GUEST_PANEL) {
                if (guestoffset == 0) {
                    // The guest index depends on the ad as well: 4 with an ad, 3 without.
                    newsAdapterList.remove(offset - adoffset);
                    Log.d("addorRemoveToArray", " decremented by 1 on guest");
                    CircleGallery.TOTAL_COUNT--;

                }
            }
        }
        Log.d("addorRemoveToArray", "after adding/removing CircleGallery.TOTAL_COUNT: " + CircleGallery.TOTAL_COUNT);
    }

    /**
     * Asks MyLocation for a fix using the singleton's stored Context. The argument is used only to
     * open location settings when location is reported disabled.
     */
    public void fetchLocation(final Context context) {
        MyLocation.LocationResult mGetLocation = new MyLocation.LocationResult() {

            @Override
            public void gotLocation(Location location) {
                // A null fix is dropped without any message.
                if (location != null) {
                    new FetchZipCode().execute(location);
                }
            }
        };

        MyLocation mLocation = new MyLocation();
        boolean enabled = mLocation.getLocation(mContext, mGetLocation);
        if (!enabled) {
            Toast.makeText(mContext, "Please enable Location services in your device and try again", Toast.LENGTH_LONG).show();
            // The settings screen opens, with request code 0, only when the caller passed an
            // Activity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            }
        }

    }

    /**
     * Turns a location into a weather zip code and display name and reports a string. It returns
     * "true" when it saved and the display name changed, "false" when it saved an unchanged name
     * or the uselocation flag is off, and null on any failure.
     */
    class FetchZipCode extends AsyncTask<Location, Void, String> {
        @Override
        protected String doInBackground(Location... params) {
            // The format resource is filled with the weather root URL, latitude, longitude and API
            // key, in that order.
            String prepareurl = mContext.getString(R.string.fetch_zip_from_lat_long, mContext
                    .getString(R.string.weather_root_url), params[0].getLatitude(),
                    params[0].getLongitude(), mContext
                            .getString(R.string.weather_api_key));
            try {
                String unParsedData = ServerResource.getDataString(prepareurl);
                WeatherData mParsedData = new WeatherData();
                mParsedData = mParsedData.convertLatLongtoZip(unParsedData);
                if (mParsedData.key != null) {
                    if (mParsedData.displayname != null) {
                        // Zip and display name are saved only while the uselocation flag is on.
                        boolean isCheck = Util.fetchBooleanData(mContext, "uselocation");
                        if (isCheck) {
                            String displayname = Util.fetchStringData(mContext.getApplicationContext(), WeatherData.DISPLAYNAME);
                            Util.saveData(WeatherData.ZIP, mParsedData.key, mContext.getApplicationContext());
                            Util.saveData(WeatherData.DISPLAYNAME, mParsedData.displayname, mContext.getApplicationContext());
                            Util.updateMyLocation(true, mContext.getApplicationContext());
                            // The old display name is read before it is overwritten. A new name
                            // equal to the stored one returns "false", so no toast appears.
                            return (displayname != null && displayname.equals(mParsedData.displayname)) ? "false" : "true";
                        } else {
                            return "false";
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after any caught exception, or when the response lacks a key or a display
            // name.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // "true" shows a success toast, null a failure toast, and "false" neither.
            if (!TextUtils.isEmpty(result) && result.equals("true")) {
                Toast.makeText(mContext.getApplicationContext(), "Location Updated", Toast.LENGTH_LONG).show();
            } else if (result == null) {
                Toast.makeText(mContext.getApplicationContext(), "Unable to fetch current location. Please try again later", Toast.LENGTH_LONG).show();
            }
            // Any non-null result is broadcast locally under action "location". Boolean.valueOf
            // maps "true" to true and "false" to false.
            if (result != null) {
                Intent mintent = new Intent();
                mintent.setAction("location");
                mintent.putExtra("homepage", Boolean.valueOf(result));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mintent);
            }
            super.onPostExecute(result);
        }
    }
}
