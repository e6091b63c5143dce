/*
 * Vertical panel that draws a rounded border and slides itself between two vertical positions by
 * rewriting its top margin on each animation frame. A caller must first set the two target tops
 * through setYLimit and the side and bottom margins through setDefaultMargins. animateView then
 * picks the shrink or expand path, and the inner Animation classes compute the new top and push
 * RelativeLayout params onto this view, so the parent must be a RelativeLayout.
 * CustomAnimationListener switches visibility and clears the animating flag, and the overridden
 * setVisibility forwards each visibility change to an optional listener.
 */
package com.beldelix.cnbc.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.util.GuestListVisibilityToggleListener;
import com.beldelix.cnbc.util.LogOmniture;

public class TringLinearLayout extends LinearLayout {
	/**
	 * Optional; while null, visibility changes are not reported to anyone.
	 */
	GuestListVisibilityToggleListener gueListVisibilityToggleListener;
	private final Paint mPaint = new Paint();
	private static final int CORNER_RADIUS = 10;
	private final RectF mRectF = new RectF();
	private static final int animationDuation = 800;
	/**
	 * Set true right after an animation is started and false from
	 * CustomAnimationListener.onAnimationEnd; volatile, so a read from any thread sees the latest
	 * write.
	 */
	private volatile boolean isViewAnimating;
	/**
	 * True when the last animateView call took the expand path; it drives the toggling in
	 * autoAnimate() and the listener's visibility choice.
	 */
	private boolean lastAnimateIsExpand;
	private int leftMargin, rightMargin, bottomMargin;
	/**
	 * -1 means unset; getScrollMax, getScrollMin and animateView throw IllegalStateException while
	 * either is still -1.
	 */
	private int requiredYToShrink = -1, requiredYToExpand = -1;

	public TringLinearLayout(Context context) {
		super(context);
		initialSetup(context);
	}

	public TringLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialSetup(context);
	}

	@SuppressLint("NewApi")
	public TringLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialSetup(context);
	}

	private void initialSetup(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mPaint.setColor(getResources().getColor(R.color.panel_border));
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The right edge is pulled in by one pixel so more of the two-pixel stroke, which
		// straddles the rect edges, stays inside the view's width.
		mRectF.set(0, 0, getWidth()-1, getHeight());
		canvas.drawRoundRect(mRectF, CORNER_RADIUS, CORNER_RADIUS, mPaint);
	}

	/**
	 * yToStartShrink is the top the shrink animation moves to, and yToStopShrink is the top the
	 * expand animation moves to.
	 */
	public void setYLimit(int yToStartShrink, int yToStopShrink) {
		requiredYToExpand = yToStopShrink;
		requiredYToShrink = yToStartShrink;
	}

	public void setDefaultMargins(int leftMargin, int rightMargin, int bottomMargin) {
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.bottomMargin = bottomMargin;
	}

	public int getScrollMax() {
		if(requiredYToExpand == -1 || requiredYToShrink == -1){
			throw new IllegalStateException("requiredYToShrink || requiredYToExpand needs to be greater than Zero.");
		}
		// Two pixels short of the shrink top, e.g. requiredYToShrink 600 gives 598.
		return requiredYToShrink - 2;
	}

	public int getScrollMin() {
		if(requiredYToExpand == -1 || requiredYToShrink == -1){
			throw new IllegalStateException("requiredYToShrink || requiredYToExpand needs to be greater than Zero.");
		}
		// Two pixels past the expand top, e.g. requiredYToExpand 100 gives 102.
		return requiredYToExpand + 2;
	}

	public boolean isViewAnimating() {
		return isViewAnimating;
	}

	/**
	 * Reverses the last direction: after an expand it shrinks; otherwise it expands, including on
	 * the first call, since the flag starts false.
	 */
	public void autoAnimate() {
		if (lastAnimateIsExpand) {
			animateView(0, 1);
		} else {
			animateView(1, 0);
		}
	}

	/**
	 * Waits 16 ms on a background thread, then starts the animation from onPostExecute, which runs
	 * on the main thread. A downward action shrinks and an upward one expands.
	 */
	public void autoAnimate(final boolean isActionDownwards) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (isActionDownwards) {
					animateView(0, 1);
				} else {
					animateView(1, 0);
				}
			}
		}.execute();
	}

	/**
	 * A startValue below endValue (e.g. 0, 1) shrinks and fades out; any other pair, equal values
	 * included, expands.
	 */
	public void animateView(int startValue, int endValue) {
		if(requiredYToExpand == -1 || requiredYToShrink == -1){
			throw new IllegalStateException("requiredYToShrink || requiredYToExpand needs to be greater than Zero.");
		}
		if (startValue < endValue) {
			lastAnimateIsExpand = false;
			AlphaAnimation alphap = new AlphaAnimation(1f, 0.0f);
			alphap.setDuration(animationDuation);
			alphap.setAnimationListener(new CustomAnimationListener());

			TringShrinkAnimation tringShrinkAnimation = new TringShrinkAnimation(this);
			// Passing true makes both children share the set's interpolator, so the fade and the
			// slide progress together over 800 ms.
			AnimationSet as = new AnimationSet(true);
			as.addAnimation(alphap);
			as.addAnimation(tringShrinkAnimation);

			startAnimation(as);
		} else {
			lastAnimateIsExpand = true;
			AlphaAnimation apanim = new AlphaAnimation(0f, 1.0f);

			apanim.setDuration(animationDuation / 2);
			apanim.setAnimationListener(new CustomAnimationListener());
			TringExpandAnimation tringExpandAnimation = new TringExpandAnimation(this);
			tringExpandAnimation.setAnimationListener(new CustomAnimationListener());
			AnimationSet as = new AnimationSet(true);

			as.addAnimation(tringExpandAnimation);
			startAnimation(as);
		}
		// Set after startAnimation; only CustomAnimationListener.onAnimationEnd clears it.
		isViewAnimating = true;
	}

	/**
	 * Moves the view's top margin from its current getTop() to requiredYToExpand.
	 */
	private class TringExpandAnimation extends Animation {
		View viewToAnimate;
		int previousTopValue;
		int calculatedTopValue;
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		public TringExpandAnimation(View viewToAnimate) {
			this.viewToAnimate = viewToAnimate;
			setDuration(animationDuation);
			// Captured at construction, so the slide starts from where the view sits when the
			// animation is created.
			previousTopValue = TringLinearLayout.this.getTop();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// previousTopValue is overwritten on each frame, so each step covers interpolatedTime
			// of the remaining gap rather than the whole gap. Going from 100 toward 500, t=0.25
			// gives 200, and then t=0.5 gives 350. t=1 lands exactly on the target, and the int
			// cast truncates.
			calculatedTopValue = (int) ((requiredYToExpand - previousTopValue) * interpolatedTime + previousTopValue);
			previousTopValue = calculatedTopValue;
			mLayoutParams.setMargins(leftMargin, calculatedTopValue, rightMargin, bottomMargin);
			// The same params object is set again on each frame, which lays the view out at the
			// new top while keeping the default side and bottom margins.
			viewToAnimate.setLayoutParams(mLayoutParams);
		}
	}

	/**
	 * Mirror of TringExpandAnimation that slides the top toward requiredYToShrink with the same
	 * remaining-gap stepping.
	 */
	private class TringShrinkAnimation extends Animation {
		View viewToAnimate;
		int previousTopValue;
		int calculatedTopValue;
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		public TringShrinkAnimation(View viewToAnimate) {
			this.viewToAnimate = viewToAnimate;
			setDuration(animationDuation);
			previousTopValue = TringLinearLayout.this.getTop();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			calculatedTopValue = (int) ((requiredYToShrink - previousTopValue) * interpolatedTime + previousTopValue);
			previousTopValue = calculatedTopValue;
			mLayoutParams.setMargins(leftMargin, calculatedTopValue, rightMargin, bottomMargin);
			viewToAnimate.setLayoutParams(mLayoutParams);
		}
	}

	/**
	 * Shared callbacks for both directions; the direction is read from lastAnimateIsExpand when
	 * the animation starts.
	 */
	public class CustomAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			isViewAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (lastAnimateIsExpand) {
				TringLinearLayout.this.setVisibility(View.VISIBLE);
				// Logs an analytics event each time an expand starts.
				new LogOmniture().sendOmnitureEvent(getContext(), LogOmniture.EventType.event2_more_guests_screen, null); //more guestScreen
				
			} else {
				// INVISIBLE keeps the view's layout space, unlike GONE.
				TringLinearLayout.this.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Overridden so that every visibility change, including those made by the animation listener,
	 * reaches the registered listener after the view itself is updated.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (gueListVisibilityToggleListener != null) {
			this.gueListVisibilityToggleListener.onVisibilityChange(visibility);
		}
	}

	public void setVisibleChangeListener(GuestListVisibilityToggleListener gueListVisibilityToggleListener) {
		this.gueListVisibilityToggleListener = gueListVisibilityToggleListener;
	}

}
