package com.beldelix.cnbc.alarmutils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

/**
 * Plays the alarm sound and the wake-up voice, looping each on completion.
 */
public class AlarmPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {
    /**
     * Separate players let the alarm sound and the wake-up voice play together. Each play call
     * replaces its player with a new instance.
     */
    private MediaPlayer soundPlayer;
    private static AlarmPlayer mPlayer;
    private MediaPlayer wakeupPlayer;
    // Holds the delayed start of playSound, so stopPlayback can drop it.
    private final Handler mHandler = new Handler();

    private AlarmPlayer() {
        soundPlayer = new MediaPlayer();
        soundPlayer.setOnCompletionListener(this);
        wakeupPlayer = new MediaPlayer();
        wakeupPlayer.setOnCompletionListener(this);
    }

    /**
     * Created lazily on first use, with no locking.
     */
    public static AlarmPlayer getInstance() {
        if (mPlayer == null)
            mPlayer = new AlarmPlayer();
        return mPlayer;
    }

    /**
     * Play a raw resource of the app on the alarm stream at full volume,
     * after a delay of one second.
     *
     * @param filename name of the raw resource
     * @param mContext
     */
    void playSound(final String filename, final Context mContext) {
        // mHandler is bound to the Looper of the thread that first called getInstance, which must
        // have one.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // getIdentifier returns 0 when no raw resource has this name.
                int r = mContext.getResources().getIdentifier(filename, "raw", mContext.getPackageName());

                try {
                    // A player that is playing is stopped. Below, every old player is released just
                    // before it is replaced.
                    if (soundPlayer.isPlaying()) {
                        soundPlayer.stop();
                    }
                    AudioManager amanager = (AudioManager) mContext
                            .getSystemService(Context.AUDIO_SERVICE);
                    int maxVolume = amanager
                            .getStreamMaxVolume(AudioManager.STREAM_ALARM);

                    // Forces the alarm stream to its maximum and never restores the user's level.
                    // Flag 0 shows no volume UI.
                    amanager.setStreamVolume(AudioManager.STREAM_ALARM,
                            maxVolume, 0);
                    soundPlayer.release();
                    soundPlayer = new MediaPlayer();
                    soundPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    soundPlayer.setDataSource(mContext,
                            Uri.parse("android.resource://" + mContext.getPackageName() + "/" + r));
                    soundPlayer.prepare();
                    soundPlayer.start();

                    // The listener must be set again because the constructor's listener was on the
                    // old instance. onCompletion then loops the clip.
                    soundPlayer.setOnCompletionListener(AlarmPlayer.this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


        }, 1000);
    }

    void playWakeupVoice(final String filename, final Context mContext) {
        int r = mContext.getResources().getIdentifier(filename, "raw", mContext.getPackageName());

        try {
            if (wakeupPlayer.isPlaying()) {
                wakeupPlayer.stop();
            }
            AudioManager amanager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = amanager
                    .getStreamMaxVolume(AudioManager.STREAM_ALARM);

            amanager.setStreamVolume(AudioManager.STREAM_ALARM,
                    maxVolume, 0);
            wakeupPlayer.release();
            wakeupPlayer = new MediaPlayer();
            wakeupPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

            wakeupPlayer.setDataSource(mContext,
                    Uri.parse("android.resource://" + mContext.getPackageName() + "/" + r));

            wakeupPlayer.prepare();
            wakeupPlayer.start();

            wakeupPlayer.setOnCompletionListener(AlarmPlayer.this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops without releasing, and drops a sound still waiting for its delay. The next play call
     * replaces both players.
     */
    void stopPlayback() {
        mHandler.removeCallbacksAndMessages(null);
        soundPlayer.stop();
        wakeupPlayer.stop();
    }

    /**
     * Restarting on completion loops each clip until stopPlayback. The AlarmPlayer instance itself
     * never plays anything.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.start();
    }

}
