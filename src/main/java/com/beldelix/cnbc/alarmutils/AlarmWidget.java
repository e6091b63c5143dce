/*
 * Shows a full-screen alarm that wakes and unlocks the display, vibrates if asked, and loops an
 * alarm sound with a spoken wake-up clip whose resource name depends on the market. initAlarm
 * reads the alarm's settings from the launching intent into mInfo. With a network it runs
 * DownloadMarketData, whose onPostExecute picks a suffix through marketTime and the day's
 * percentage change; without one the generic clip is used at once. initAndPlaySound prepares two
 * static players held in Util through preparePlayer and chains them so each starts the other when
 * it completes. Snoozing, the WaveView stop message, the unlock broadcast and onDestroy all call
 * stopPlayback, which releases both players.
 */
package com.beldelix.cnbc.alarmutils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beldelix.cnbc.BaseActivity;
import com.beldelix.cnbc.Home;
import com.beldelix.cnbc.R;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.models.MarketData;
import com.beldelix.cnbc.util.CustomSingleton;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.LogOmniture;
import com.beldelix.cnbc.util.NetworkConnectionUtils;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.views.CustomTextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  This is the activity that is started when the alarm gets triggered
 *  Which in turn fetches the data from the server and finally plays the voice message
 *  Along with the set sound
 */
public class AlarmWidget extends BaseActivity {

    /**
     * Handler passed to the WaveView; it is created in onCreate on the main thread, so the
     * messages it receives are handled on that thread.
     */
    Stopplayback stopPlaybackHandler;
    /**
     * Created only after the first layout pass, so it stays null until then; onDestroy checks for
     * that.
     */
    WaveView wv;
    // vibrator effect
    Vibrator mVibrator;

    //parameter needed for populating the data in database to set next alarm
    AlarmInfo mInfo;

    /**
     * alarmid and isrepeat are copied from the intent extras in initAlarm and read later by
     * initAndPlaySound and the stop handler.
     */
    String alarmid, isrepeat,IS_ALARM_ACTIVE;

    /**
     * Suffixes appended to the lowercased voice name to form a raw resource name, for example a
     * voice named "x" on an open trading day with a rising market becomes "x_market_open_up".
     * GENERIC is also used when there is no network or no market data.
     */
    public static final String GENERIC = "_generic";
    private static final String FUTURES = "_futures";
    private static final String MARKET_OPEN = "_market_open";
    private static final String MARKET_CLOSE = "_market_closed";
    private static final String WEEKENDS = "_weekends";
    private static final String MARKET_STATUS_FLAT = "_flat";
    private static final String MARKET_STATUS_UP = "_up";
    private static final String MARKET_STATUS_DOWN = "_down";
    int ringSound = -1;
    int bangSound = -1;
    SoundPool soundPool;


    /**
     * initAlarm must run before the vibration check because mInfo is created there. The window
     * flags are added before the layout is set so the screen turns on and shows over the keyguard
     * when the alarm starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.unlock);
        RelativeLayout mRoot = (RelativeLayout) findViewById(R.id.waveview);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        stopPlaybackHandler = new Stopplayback();

        ViewTreeObserver vto = findViewById(R.id.waveview).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // onGlobalLayout fires after every layout pass; removing the listener first means
                // exactly one WaveView is added, once the root has been laid out.
                findViewById(R.id.waveview).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                wv = new WaveView(getApplicationContext(), stopPlaybackHandler);
                wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mRoot.addView(wv);
            }
        });

        mHourText = (CustomTextView) findViewById(R.id.current_time);
        mHourText.setTypeface(null);
        mMinuteText = (CustomTextView) findViewById(R.id.current_time_2);
        mLinearTimeStamp = (LinearLayout) findViewById(R.id.time_stamp_separator);
        currentTime = (CustomTextView) findViewById(R.id.am_pm);

        initAlarm();

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // With repeat index 0 the pattern loops from its start until cancel is called: no delay,
        // 400 ms of vibration, an 800 ms pause, then again.
        long[] pattern = {0, 400, 800};

        if (mInfo.vibrate == true) {
            mVibrator.vibrate(pattern, 0);
        }

        Button snooze = (Button) findViewById(R.id.snooze);
        snooze.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent startHome = new Intent(getApplicationContext(), Home.class);
                startHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Util.saveData("hi", "true", getApplicationContext());
                startActivity(startHome);

                // Schedules a one-off alarm from mInfo, which initAlarm filled with the snooze
                // time, label and other settings; the third argument is passed as true here.
                new AlarmTrigger().setNonRepeatingAlarm(getApplicationContext(), mInfo, true);
                mVibrator.cancel();
                Util.isAlarmTriggerActive = false;
                Util.saveData(mInfo.alarmid, "true", getApplicationContext());
                Util.saveData("refresh", "true", getApplicationContext());
                // Vibration and both players are stopped before finish so nothing keeps sounding.
                // onDestroy calls stopPlayback again, and its null checks skip the players that
                // were already released.
                stopPlayback();
                finish();
            }
        });


        // Starts downloads of market data, the news panels and guest data through the shared
        // singleton while the alarm plays; spaces in the video URL string are encoded as %20.
        CustomSingleton.getInstance(getApplicationContext()).downloadMarketData(getString(R.string.market_data));
        CustomSingleton.getInstance(getApplicationContext()).downloadNews(getString(R.string.top_news), CustomSingleton.CNBC_TOP_NEWS_PANEL);
        CustomSingleton.getInstance(getApplicationContext()).downloadNews(getString(R.string.top_video).replace(" ", "%20"), CustomSingleton.CNBC_TOP_VIDEO_PANEL);
        CustomSingleton.getInstance(getApplicationContext()).downloadNews(getString(R.string.top_market), CustomSingleton.CNBC_MARKET_UPDATE_PANEL);
        CustomSingleton.getInstance(getApplicationContext()).downloadNews(getString(R.string.nbc_news), CustomSingleton.NBC_NEWS_TOP_STORY_PANEL);
        CustomSingleton.getInstance(getApplicationContext()).downloadGuest(getString(R.string.guest_api));
        super.onCreate(savedInstanceState);
    }


    /**
     * If the device is turned off or the activity gets finished stop all the sounds
     * and other media
     */
    protected void onDestroy() {
        // Runs on every exit path, including after snooze and the stop message, which already
        // stopped playback; the null checks in stopPlayback skip released players the second time.
        mVibrator.cancel();
        Util.isAlarmTriggerActive = false;
        stopPlayback();
        if (wv != null)
            wv.clearAllView();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unLockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // A new trigger while this screen is up runs the setup again with its own extras, which
        // resets and restarts both players.
        setIntent(intent);
        initAlarm();

        super.onNewIntent(intent);
    }

    /**
     * Left empty so the back key does not close the alarm screen; it closes through the snooze
     * button or the WaveView stop message.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Classifies the response time against the opening and closing times by comparing hours, then
     * minutes at the boundary hours. With open 09:30:00 and close 16:00:00: 09:15 and 09:30 give
     * FUTURES, 09:45, 12:00 and 16:00 give MARKET_OPEN, 16:05 and 20:00 give MARKET_CLOSE. At the
     * close hour only minute 0 counts as open, and the close minute itself is not compared. Throws
     * ParseException when a time string does not match its pattern.
     */
    private String marketTime(MarketData marketData) throws ParseException {
        String marketTime = FUTURES;
        Calendar CALENDAR_response = Calendar.getInstance();
        TimeZone eastTimeZone = TimeZone.getTimeZone("America/New_York");
        CALENDAR_response.setTimeZone(eastTimeZone);
        // The server writes English day and month names, whatever the device's language.
        SimpleDateFormat dateFormatRes = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss z yyyy", Locale.US);
        // The response time is read in New York time, summer time included. The open and close
        // times below stay in the device's default zone.
        CALENDAR_response.setTime(dateFormatRes.parse(marketData.responseTime));
        // Open and close times are parsed without a date and read back in the same default zone,
        // so their hour and minute fields match the text.
        Calendar CALENDAR_open = Calendar.getInstance();
        SimpleDateFormat dateFormatMar = new SimpleDateFormat(
                "HH:mm:ss", Locale.getDefault());
        dateFormatMar.applyPattern("HH:mm:ss");
        CALENDAR_open.setTime(dateFormatMar.parse(marketData.marketOpenTime));
        Calendar CALENDAR_close = Calendar.getInstance();
        CALENDAR_close.setTime(dateFormatMar.parse(marketData.marketCloseTime));
        if (CALENDAR_response.get(Calendar.HOUR_OF_DAY) >= 0 && CALENDAR_response.get(Calendar.HOUR_OF_DAY) <= CALENDAR_open.get(Calendar.HOUR_OF_DAY)) {
            if (CALENDAR_response.get(Calendar.HOUR_OF_DAY) == CALENDAR_open.get(Calendar.HOUR_OF_DAY) && CALENDAR_response.get(Calendar.MINUTE) <= CALENDAR_open.get(Calendar.MINUTE))
                marketTime = FUTURES;
            else if (CALENDAR_response.get(Calendar.HOUR_OF_DAY) == CALENDAR_open.get(Calendar.HOUR_OF_DAY) && CALENDAR_response.get(Calendar.MINUTE) > CALENDAR_open.get(Calendar.MINUTE))
                marketTime = MARKET_OPEN;
            else
                marketTime = FUTURES;
        } else if (CALENDAR_response.get(Calendar.HOUR_OF_DAY) > CALENDAR_open.get(Calendar.HOUR_OF_DAY) && CALENDAR_response.get(Calendar.HOUR_OF_DAY) <= CALENDAR_close.get(Calendar.HOUR_OF_DAY)) {
            if (CALENDAR_response.get(Calendar.HOUR_OF_DAY) == CALENDAR_close.get(Calendar.HOUR_OF_DAY) && CALENDAR_response.get(Calendar.MINUTE) == 0)
                marketTime = MARKET_OPEN;
            else if (CALENDAR_response.get(Calendar.HOUR_OF_DAY) == CALENDAR_close.get(Calendar.HOUR_OF_DAY) && CALENDAR_response.get(Calendar.MINUTE) > 0)
                marketTime = MARKET_CLOSE;
            else
                marketTime = MARKET_OPEN;
        } else if (CALENDAR_response.get(Calendar.HOUR_OF_DAY) > CALENDAR_close.get(Calendar.HOUR_OF_DAY) && CALENDAR_response.get(Calendar.HOUR_OF_DAY) <= 23)
            marketTime = MARKET_CLOSE;

        return marketTime;
    }

    /**
     * Function to prepare the voice message stored in the app's raw resources
     * Based on whether market is open, closed or content is absent,
     * relevent voice message will be played
     *
     * @param customPlayer the player to prepare
     * @param mFileName    a String that is appended with the market status
     * @param mContext     context needed to fetch the data from the android /raw folder
     * @return MediaPlayer- initialized mediaPlayer
     */
    MediaPlayer preparePlayer(MediaPlayer customPlayer, String mFileName, Context mContext) {
        // Looks up the raw resource by name; getIdentifier returns 0 when no resource has that
        // name.
        int mResId = mContext.getResources().getIdentifier(mFileName, "raw",
                mContext.getPackageName());
        try {
            if (customPlayer != null && customPlayer.isPlaying()) {
                customPlayer.stop();
                customPlayer.release();
            }
            // The stream type is set before prepare, since MediaPlayer only honours it when set
            // before preparation; prepare runs synchronously on the calling thread.
            if (customPlayer != null) {
                customPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                customPlayer.setDataSource(mContext,
                        Uri.parse("android.resource://" + mContext.getPackageName()
                                + "/" + mResId));
                customPlayer.prepare();
            }
        } catch (IllegalArgumentException e) {
            // Failures are only printed, so the player is returned in whatever state it reached;
            // callers rely on the passed object, not on the return value.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return customPlayer;
    }


    /**
     * This function will stop and release the mediaPlayer instances if they exists
     */
    void stopPlayback() {
        // The players are static fields in Util, so they outlive this activity instance; releasing
        // and nulling them makes the next initAndPlaySound build fresh ones.
        if (Util.soundPlayer != null) {
            Util.soundPlayer.stop();
            Util.soundPlayer.release();
            Util.soundPlayer = null;
        } else {
            Log.e("", "(soundPlayer!=null): " + (Util.soundPlayer != null));
        }
        if (Util.wakeupPlayer != null) {
            Util.wakeupPlayer.stop();
            Util.wakeupPlayer.release();
            Util.wakeupPlayer = null;
        } else {
            Log.e("", "(wakeupPlayer!=null): " + (Util.wakeupPlayer != null));
        }

        // The wake lock release runs on every call, also when both players were already null.
        WakeLocker.release();
    }

    /**
     * This function will initialize and play the sound if they haven't been initialized yet
     *
     * @param mFileName filename of the voice message
     * @param mAlarm    alarm sound that is set by the user
     */
    void initAndPlaySound(String mFileName, String mAlarm) {

        // Existing players are returned to the idle state so that preparePlayer can set a new
        // data source.
        if (Util.wakeupPlayer != null) {
            Util.wakeupPlayer.stop();
            Util.wakeupPlayer.reset();
        }

        if (Util.soundPlayer != null) {
            Util.soundPlayer.stop();
            Util.soundPlayer.reset();
        }

        // For a "Never repeat" alarm, an id still stored under "alarmid" from an earlier playback
        // that differs from this alarm's id is disabled in the database.
        if (isrepeat != null && isrepeat.equals("Never repeat")) {
            String malarmID = Util.fetchStringData(getApplicationContext(), "alarmid");
            if (malarmID != null && !malarmID.equals(mInfo.alarmid)) {
                DatabaseResource.getInstance(getApplicationContext()).disableAlarm(malarmID);
            }
        }

        if (Util.wakeupPlayer == null) {
            Util.wakeupPlayer = new MediaPlayer();
            // Each player's completion listener starts the other, so the alarm sound and the voice
            // alternate until stopPlayback. Listeners are attached only when a player is created,
            // and reset players keep theirs; the isFinishing check ends the chain once the
            // activity is closing.
            Util.wakeupPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (!isFinishing())
                        Util.soundPlayer.start();
                }
            });
        }

        preparePlayer(Util.wakeupPlayer, mFileName, getApplicationContext());

        if (Util.soundPlayer == null) {
            Util.soundPlayer = new MediaPlayer();
            Util.soundPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (!isFinishing())
                        Util.wakeupPlayer.start();
                }
            });
        }

        preparePlayer(Util.soundPlayer, mAlarm, getApplicationContext());

        // The alarm sound plays first; the voice follows when it completes.
        if (!isFinishing())
            Util.soundPlayer.start();
        // Stores this alarm's id so a later trigger can compare against it; the stop handler
        // clears the key again.
        Util.saveData("alarmid", alarmid, getApplicationContext());

    }


    /**
     * Initialize alarm params and prepare to play the voice
     * Also download the marketData first based on that market status various audio messages will be picked
     */
    void initAlarm() {


        // Requires the launching intent to carry extras with a non-null uniqueID, otherwise this
        // throws NullPointerException; only an id that begins and ends with "66" sets the active
        // flag.
        String uniqueID = getIntent().getExtras().getString("uniqueID");
        if (uniqueID.startsWith("66") && uniqueID.endsWith("66"))
            Util.isAlarmTriggerActive = true;

        String mFileName, mSound;
        // A fresh AlarmInfo on each call, so a trigger through onNewIntent replaces the settings
        // of the earlier one.
        mInfo = new AlarmInfo();
        Boolean isShuffle = getIntent().getExtras().getBoolean("shuffle", false);

        if (isShuffle) {
            int min = 0;
            int max = getResources().getStringArray(R.array.alarm_wakeup).length - 1;
            // Math.random is in [0, 1), so the index runs from 0 to max; with 5 entries max is 4,
            // and 0.99 gives (int) 4.95 = 4.
            int random = (int) (Math.random() * (max - min + 1) + min);
            mFileName = getResources().getStringArray(R.array.alarm_wakeup)[random];
            mFileName = Util.checkForInactive(mFileName, getApplicationContext());
            min = 0;
            max = getResources().getStringArray(R.array.alarm_sounds).length - 1;
            random = (int) (Math.random() * (max - min + 1) + min);
            mSound = getResources().getStringArray(R.array.alarm_sounds)[random];
            //save the data
            mInfo.alarmSound = mSound;
            mInfo.wakeupVoice = mFileName;

            // The display names are saved in mInfo first; resource names are then lowercased with
            // spaces turned into underscores, and sounds also lose apostrophes, so "Bell's Ring"
            // becomes "bells_ring".
            mFileName = mFileName.toLowerCase(Locale.getDefault()).replace(" ", "_");
            mSound = mSound.toLowerCase(Locale.getDefault()).replace("'", "").replace(" ", "_");
        } else {
            mFileName = getIntent().getExtras().getString("wakeupvoice");
            mFileName = Util.checkForInactive(mFileName, getApplicationContext());
            mSound = getIntent().getExtras().getString("sound");
            mInfo.alarmSound = mSound;
            mInfo.wakeupVoice = mFileName;
            // The value "None" is left unconverted.
            if (!mFileName.equals("None"))
                mFileName = mFileName.toLowerCase(Locale.getDefault()).replace(" ", "_");

            if (!mSound.equals("None"))
                mSound = mSound.toLowerCase(Locale.getDefault()).replace("'", "").replace(" ", "_");
        }
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        mHourText.setText(getCurrentTimeHour());
        mMinuteText.setText(getCurrentTimeMinute());
        currentTime.setText(getAMorPM());

        alarmid = getIntent().getExtras().getString("alarmid");


        int mSnooze = getIntent().getExtras().getInt("snoozetime");

        isrepeat = getIntent().getExtras().getString("displayPattern");

        mInfo.alarmid = alarmid;
        mInfo.isShuffle = isShuffle;
        mInfo.snoozeTime = mSnooze;
        mInfo.label = getIntent().getExtras().getString("label");
        mInfo.displayPattern = isrepeat;
        mInfo.time = getIntent().getExtras().getString("alarm");
        mInfo.vibrate = getIntent().getExtras().getBoolean("vibrate");

        // With a network the voice clip is chosen only after the asynchronous market download
        // finishes; without one the generic clip plays at once. The sound name is lowercased
        // again, which turns an unconverted "None" into "none".
        if (NetworkConnectionUtils.isNetworkAvailable(getApplicationContext())) {
            new DownloadMarketData(getApplicationContext(), mFileName, mSound).execute(getString(R.string.market_data));
        } else {
            mFileName = mFileName.concat(AlarmWidget.GENERIC);
            initAndPlaySound(mFileName, mSound.toLowerCase(Locale.getDefault()));
        }


        // The event is sent right away with mInfo as built here, before any download finishes.
        new LogOmniture().sendOmnitureEvent(getApplicationContext(), LogOmniture.EventType.event1_alarm_trigger, mInfo);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This is registered on every resume and unregistered in onDestroy. A local
        // "unLock_receiver" broadcast stops the sounds but leaves the screen open.
        LocalBroadcastManager.getInstance(this).registerReceiver(unLockReceiver,
                new IntentFilter("unLock_receiver"));

    }

    /**
     * The receiver that stops playback when the unlock broadcast arrives
     */
    private BroadcastReceiver unLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Vibration is not cancelled here, since stopPlayback touches only the players and the
            // wake lock.
            stopPlayback();
        }
    };

    // Override the market status
    // Based on the actual market_value return _up, _down or _flat
    private class DownloadMarketData extends com.beldelix.cnbc.models.DownloadMarketData {
        /**
         * Voice and sound resource names from initAlarm; mFileName gains the market suffixes in
         * onPostExecute.
         */
        String mFileName, mSound;

        public DownloadMarketData(Context context, String mFileName, String mSound) {
            super(context);
            this.mFileName = mFileName;
            this.mSound = mSound;
        }


        /**
         * Runs on the main thread after the download. Suffixes go in the order market time then
         * direction: when marketTime returns MARKET_OPEN, a changeInPercent of "0.2" gives
         * "_market_open_up" and "-0.1" gives "_market_open_flat".
         */
        @Override
        protected void onPostExecute(MarketData result) {
            super.onPostExecute(result);
            // Dismissed or snoozed while downloading: no new players are made.
            if (isFinishing())
                return;

            if (result != null) {
                if (result.tradingDay == MarketData.TRADING_DAY.TRADING_DAY) {

                    String marketDay = null;
                    try {
                        marketDay = AlarmWidget.this.marketTime(result);

                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A time that does not match the pattern counts as no data: the generic clip.
                        onPostExecute(null);
                        return;
                    }


                    if (marketDay.equals(FUTURES)) {
                        mFileName = mFileName.concat(FUTURES);
                    } else if (marketDay.equals(MARKET_OPEN)) {
                        mFileName = mFileName.concat(MARKET_OPEN);
                    } else {
                        mFileName = mFileName.concat(MARKET_CLOSE);
                    }

                    // changeInPercent is parsed from a string: above 0.15 is up, -0.15 to 0.15
                    // inclusive is flat, below -0.15 is down.
                    if (Double.valueOf(result.changeInPercent) > 0.15)
                        mFileName = mFileName.concat(MARKET_STATUS_UP);
                    else if (Double.valueOf(result.changeInPercent) >= -0.15 && Double.valueOf(result.changeInPercent) <= 0.15)
                        mFileName = mFileName.concat(MARKET_STATUS_FLAT);
                    else if (Double.valueOf(result.changeInPercent) < -0.15)
                        mFileName = mFileName.concat(MARKET_STATUS_DOWN);

                } else if (result.tradingDay == MarketData.TRADING_DAY.WEEKEND) {
                    // Weekends get no direction suffix; any other trading-day value and a null
                    // result fall back to the generic clip.
                    mFileName = mFileName.concat(WEEKENDS);
                } else {
                    mFileName = mFileName.concat(GENERIC);
                }
            } else {
                mFileName = mFileName.concat(GENERIC);
            }

            mInfo.alarmSound = mSound;
            // wakeupVoice is set from the intent extra as given, replacing the name stored in
            // initAlarm.
            mInfo.wakeupVoice = getIntent().getExtras().getString("wakeupvoice");
            initAndPlaySound(mFileName, mSound.toLowerCase(Locale.getDefault()));
        }
    }


    /**
     * Handler that gets messages from the WaveView
     */
    @SuppressLint("HandlerLeak")
    public class Stopplayback extends Handler {
        /**
         * Runs on the main thread, where the handler was created, so it may touch the views and
         * players directly.
         */
        @Override
        public void handleMessage(Message message) {
            // Only arg1 == STOP_ALARM acts; all other messages fall through unchanged.
            switch (message.arg1) {
                // A "Never repeat" alarm is disabled, the stored alarmid key is cleared, and Home
                // is brought to the front before this screen finishes.
                case WaveView.STOP_ALARM:
                    if (isrepeat != null && isrepeat.equals("Never repeat")) {
                        DatabaseResource.getInstance(getApplicationContext()).disableAlarm(alarmid);
                    }
                    Util.saveData("refresh", "true", getApplicationContext());
                    Util.saveData("alarmid", "", getApplicationContext());
                    Intent startHome = new Intent(getApplicationContext(), Home.class);
                    startHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Util.saveData("hi", "true", getApplicationContext());
                    startActivity(startHome);
                    // finish only schedules the close, so the steps after it still run in this
                    // call; onDestroy later repeats stopPlayback and the vibrator cancel.
                    finish();
                    mVibrator.cancel();
                    Util.isAlarmTriggerActive = false;
                    AlarmReceiver.alarmid = null;
                    stopPlayback();
                    // Passes 0L to the database as the snooze setting for this alarm.
                    DatabaseResource.getInstance(getApplicationContext()).snoozeSetAt(mInfo, 0L, getApplicationContext());
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    }
}
