/*
 * A drag moves the handle between mStartX and mEndX. Lifting it close enough to the target marks
 * the view done, snaps the handle onto the target and posts one message to the handler; any other
 * lift or a cancel animates it back to rest. onSizeChanged derives the track and both end points
 * from the view size. onDraw derives the hint's fade and the handle's colour from how far the
 * handle has gone, while the endless wave animator only redraws. clearAllView stops both animators
 * and drops the handler, after which no message is sent.
 */
package com.beldelix.cnbc.alarmutils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.animation.ArgbEvaluator;
import com.beldelix.cnbc.animation.FloatEvaluator;

/**
 * Slide-to-stop control of the alarm screen: a handle on the left of a track, a target ring on
 * the right. Dragging the handle onto the target and lifting the finger sends the handler a
 * message with arg1 == 1. A shorter drag slides the handle back. While idle, a small wave runs
 * from the handle to the target to show the way.
 */
public class WaveView extends View {

    /**
     * The arg1 that AlarmWidget.Stopplayback dismisses the alarm on.
     */
    static final int STOP_ALARM = 1;
    private static final int TRACK_COLOR = 0x55FFFFFF;
    private static final int HANDLE_COLOR = 0xFFFFFFFF;
    private static final int TARGET_COLOR = 0xFFE53935;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Both durations are in ms: one pass of the wave, and the slide back to rest.
     */
    private static final long WAVE_DURATION = 1500;
    private static final long RETURN_DURATION = 300;

    private Handler mHandler;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final FloatEvaluator mFloatEvaluator = new FloatEvaluator();
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private final String mHint;
    /**
     * Radius and margin in pixels, from 28 dp and 8 dp; at density 2 they are 56 and 16.
     */
    private final float mRadius;
    private final float mMargin;

    /**
     * Centre x of the handle at rest, of the target, and of the handle now.
     */
    private float mStartX, mEndX, mHandleX;
    /**
     * Distance from the handle centre to where the finger took it, so the handle does not jump.
     */
    private float mGrabOffset;
    /**
     * mGrabbed hides the wave while a finger holds the handle. mDone is set once a drag completes
     * and is never cleared, so the view stays finished.
     */
    private boolean mGrabbed, mDone;
    /**
     * Fraction of the current wave pass, 0 to 1, written by mWaveAnimator and read by onDraw.
     */
    private float mWaveFraction;
    private final ValueAnimator mWaveAnimator;
    private ValueAnimator mReturnAnimator;

    public WaveView(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        float density = getResources().getDisplayMetrics().density;
        mRadius = 28 * density;
        mMargin = 8 * density;
        mHint = context.getString(R.string.hint_stop_alarm);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mRadius * 0.6f);

        // Repeats without end from construction, storing the fraction and redrawing on each frame,
        // until a completed drag or clearAllView cancels it.
        mWaveAnimator = ValueAnimator.ofFloat(0f, 1f);
        mWaveAnimator.setDuration(WAVE_DURATION);
        mWaveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mWaveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveFraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
        mWaveAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under WRAP_CONTENT it takes all the width offered and the height of the handle plus a
        // margin above and below.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (mRadius * 10)
                : MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize keeps the wanted height under UNSPECIFIED, caps it under AT_MOST and takes
        // the given size under EXACTLY. With radius 56 and margin 16 the wanted height is 144 px,
        // and an unspecified width becomes 560 px.
        setMeasuredDimension(width, resolveSize((int) (2 * (mRadius + mMargin)), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is a band two radii high, centred vertically and inset by the margin on each
        // side. For example, w 600 and h 144 with radius 56 and margin 16 give a track from x 16
        // to 584, mStartX 72 and mEndX 528.
        mTrack.set(mMargin, h / 2f - mRadius, w - mMargin, h / 2f + mRadius);
        mStartX = mTrack.left + mRadius;
        mEndX = mTrack.right - mRadius;
        // A resize puts the handle back at rest, unless the drag is complete, in which case it
        // stays on the target.
        mHandleX = mDone ? mEndX : mStartX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // 0 with the handle at rest, 1 with it on the target.
        float progress = mEndX > mStartX ? (mHandleX - mStartX) / (mEndX - mStartX) : 0f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(TRACK_COLOR);
        canvas.drawRoundRect(mTrack, mRadius, mRadius, mPaint);

        // The hint fades out as the handle moves over it.
        mPaint.setColor(TEXT_COLOR);
        mPaint.setAlpha((int) (255 * (1f - progress)));
        // Subtracting half of ascent plus descent centres the text on cy instead of sitting it on
        // that line; at progress 0.5 its alpha is 127.
        canvas.drawText(mHint, mTrack.centerX(), cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRadius / 8);
        mPaint.setColor(TARGET_COLOR);
        // The stroke is radius / 8 wide and centred on the path, so a ring drawn at radius -
        // radius / 16 has its outer edge exactly at the handle's radius.
        canvas.drawCircle(mEndX, cy, mRadius - mRadius / 16, mPaint);

        if (!mGrabbed && !mDone && mWaveAnimator.isRunning()) {
            // A ring that travels from the handle to the target and fades on the way.
            mPaint.setColor(HANDLE_COLOR);
            // The paint is still in STROKE style from the target, so the wave is drawn as a ring,
            // and it starts from the handle's current x rather than from mStartX.
            mPaint.setAlpha((int) (255 * (1f - mWaveFraction)));
            canvas.drawCircle(mFloatEvaluator.evaluate(mWaveFraction, mHandleX, mEndX), cy, mRadius / 2, mPaint);
        }

        // The handle turns from white to the target's red as it nears the target.
        mPaint.setStyle(Paint.Style.FILL);
        // evaluate returns an Object, hence the cast; progress 0 gives HANDLE_COLOR and progress 1
        // gives TARGET_COLOR.
        mPaint.setColor((Integer) mArgbEvaluator.evaluate(progress, HANDLE_COLOR, TARGET_COLOR));
        canvas.drawCircle(mHandleX, cy, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDone) {
            // Refusing every gesture once done is what keeps sendStop from running twice.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on or next to the handle starts a drag.
                if (Math.abs(event.getX() - mHandleX) > mRadius * 1.5f) {
                    // Declining ACTION_DOWN means this view gets no MOVE or UP for that gesture,
                    // so a touch that misses can never slide the handle back.
                    return false;
                }
                if (mReturnAnimator != null) {
                    // A slide back that is still running would otherwise keep moving the handle
                    // under the finger.
                    mReturnAnimator.cancel();
                }
                mGrabbed = true;
                // Example: a touch at x 80 on a handle at 72 stores 8, so a later move to 208 puts
                // the handle at 200.
                mGrabOffset = event.getX() - mHandleX;
                announceHint();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveHandle(event.getX());
                mGrabbed = false;
                // The drag is complete when the handle centre has come within one radius of the
                // target centre, so the handle covers the target's centre.
                if (mHandleX >= mEndX - mRadius) {
                    // With mEndX 528 and radius 56, any release that leaves the handle at x 472 or
                    // beyond completes the drag and snaps the handle to 528.
                    mDone = true;
                    mHandleX = mEndX;
                    // Cancelling the wave also stops onDraw from drawing it, since onDraw checks
                    // isRunning.
                    mWaveAnimator.cancel();
                    invalidate();
                    sendStop();
                } else {
                    slideBack();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mGrabbed = false;
                slideBack();
                return true;
            default:
                // Other actions, such as a second pointer going down, are consumed without effect.
                return true;
        }
    }

    private void moveHandle(float x) {
        // Clamps to the track; for example, a finger at 600 with offset 8 gives 592, which is held
        // at mEndX 528.
        mHandleX = Math.max(mStartX, Math.min(mEndX, x - mGrabOffset));
        invalidate();
    }

    private void sendStop() {
        // Sent once: mDone blocks any later touch. Null after clearAllView.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.arg1 = STOP_ALARM;
            mHandler.sendMessage(message);
        }
    }

    private void slideBack() {
        // Captured so the animation always runs from where the finger left the handle to mStartX,
        // whatever mHandleX becomes in the meantime.
        final float from = mHandleX;
        // Each call makes a new animator, and the field keeps only the latest, which the next
        // ACTION_DOWN cancels.
        mReturnAnimator = ValueAnimator.ofFloat(0f, 1f);
        mReturnAnimator.setDuration(RETURN_DURATION);
        mReturnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHandleX = mFloatEvaluator.evaluate(animation.getAnimatedFraction(), from, mStartX);
                invalidate();
            }
        });
        mReturnAnimator.start();
    }

    private void announceHint() {
        AccessibilityManager accessibilityManager = AccessibilityManager.getInstance(getContext());
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(mHint);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Stops the wave and any slide back, and sends nothing more to the handler.
     */
    public void clearAllView() {
        // Both animators are cancelled and lose their listeners, so no later frame changes this
        // view.
        mWaveAnimator.cancel();
        mWaveAnimator.removeAllUpdateListeners();
        if (mReturnAnimator != null) {
            mReturnAnimator.cancel();
            mReturnAnimator.removeAllUpdateListeners();
        }
        mHandler = null;
    }
}
