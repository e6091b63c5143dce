/*
 * Plays short sounds through a single static SoundPool, keyed by indexes the caller chooses.
 * initSounds must run first, because it creates the pool, the index map and the audio manager that
 * every other method reads. addSound or loadSounds then load resources, playSound and
 * playSound_Delayed start them, and stopSound and cleanup end them. All state is static, so the
 * instance from getInstance carries none of its own.
 */
package com.beldelix.cnbc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.SparseArray;

public class MediaManager {
	private static MediaManager sMediaManager = null;

	private static Context mContext;
	private static SoundPool mSoundPool;
	/**
	 * Maps a caller index to the sound ID that SoundPool.load returned, which play needs.
	 */
	private static SparseArray<Integer> mSoundPoolMap;
	private static AudioManager mAudioManager;
	private MediaManager(){
		// left blank
	}
	
	public synchronized static MediaManager getInstance() {
		if (sMediaManager == null) {
			sMediaManager = new MediaManager();
		}

		return sMediaManager;
	}
	@SuppressLint("UseSparseArrays")
	public static void initSounds(Context theContext) {
		mContext = theContext;
		// At most four streams play at once on the music stream; the last argument is the
		// sample-rate quality.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new SparseArray<Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	public static void addSound(int index, int soundID) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
	}
	
	/**
	 * Puts the wakeup voice at index 1 and the background sound at index 2.
	 */
	public static void loadSounds(int wakeupVoice, int background){
		mSoundPoolMap.put(1, mSoundPool.load(mContext, wakeupVoice, 1));
		mSoundPoolMap.put(2, mSoundPool.load(mContext, background, 1));
	}
	public static void playSound(int index, float speed) {
		
		// Volume is the music stream's current level as a fraction of its maximum; for example,
		// level 6 of 15 gives 0.4 for both channels.
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// Raise the alarm stream to its maximum volume
		AudioManager amanager=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

		int maxVolume = amanager.getStreamMaxVolume( AudioManager.STREAM_ALARM );
		amanager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
		
		// A loop count of -1 repeats the sound until it is stopped; rate 1f plays it at normal
		// speed.
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 0, -1, 1f);
	}
	public static void playSound_Delayed(final int soundId, final long millisec) {
		Handler mHandler = new Handler();

		// The first run only reposts itself after millisec; the second run, counted by counter,
		// plays soundId.
		Runnable mDelayedTimeTask = new Runnable() {

			int counter = 0;
			@Override
			public void run() {
				counter++;
				switch (counter) {
				case 1:
					boolean ret = mHandler.postDelayed(this, millisec);
					if (ret == false) {
						System.err.println("playSound_Delayed::mHandler.postAtTime FAILED!");
					}

					break;

				default:
					playSound(soundId, 1);
					break;
				}
			}
		};

		mDelayedTimeTask.run();
	}

	public static void stopSound(int index) {
		mSoundPool.stop(mSoundPoolMap.get(index));
	}
	/**
	 * After this the pool is gone, so initSounds must run again before any other call.
	 */
	public static void cleanup() {
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
		sMediaManager = null;
	}
}
