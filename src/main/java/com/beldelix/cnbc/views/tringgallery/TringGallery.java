/*
 * Extends Gallery in three ways: listener setters that wrap the TringAdapterView listeners in
 * AdapterView ones; one-panel steps that replay a D-pad key through onKeyDown; and an auto-scroll.
 * In the auto-scroll, one posted runnable takes a step and re-posts itself every autoScrollPeriod
 * ms until stopAutoScroll removes it.
 */
package com.beldelix.cnbc.views.tringgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Gallery that can step one panel at a time and scroll itself on a timer.
 */
@SuppressWarnings("deprecation")
public class TringGallery extends Gallery implements TringAdapterView<SpinnerAdapter> {
	/**
	 * Animation length in ms of each auto-scroll step, the same as a swipe on an ad panel.
	 */
	private static final int AUTO_SCROLL_ANIMATION_DURATION = 600;
	/**
	 * Written by startAutoScroll before it posts, and read by the runnable at every step, so a new
	 * period applies from the next step.
	 */
	private long autoScrollPeriod;

	/**
	 * One shared runnable, so removeCallbacks drops any pending step before a new one is posted.
	 */
	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			scrollNext(AUTO_SCROLL_ANIMATION_DURATION);
			// Re-posting after each step keeps the scroll going; the first step comes one period
			// after startAutoScroll, so a period of 5000 gives steps at 5 s, 10 s and 15 s.
			postDelayed(this, autoScrollPeriod);
		}
	};

	public TringGallery(Context context) {
		super(context);
	}

	public TringGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TringGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(final TringAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position and id are passed on unchanged.
				listener.onItemClick(TringGallery.this, view, position, id);
			}
		});
	}

	public void setOnItemSelectedListener(final TringAdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(TringGallery.this, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(TringGallery.this);
			}
		});
	}

	/**
	 * Moves one panel forward, animated over the given ms. The duration stays set for later
	 * steps.
	 */
	public void scrollNext(int duration) {
		setAnimationDuration(duration);
		// A synthetic D-pad key press makes Gallery move and animate the selection just as it
		// would for that key.
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}

	public void scrollPrevious(int duration) {
		setAnimationDuration(duration);
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
	}

	/**
	 * Moves one panel forward every period ms, replacing any pending auto-scroll. The distance is
	 * the width of one panel, which is what one step moves, so it is not used.
	 */
	public void startAutoScroll(int distance, long period) {
		removeCallbacks(autoScroll);
		autoScrollPeriod = period;
		postDelayed(autoScroll, period);
	}

	public void stopAutoScroll() {
		removeCallbacks(autoScroll);
	}
}
