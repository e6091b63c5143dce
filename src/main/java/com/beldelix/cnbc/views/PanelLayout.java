/*
 * Relative layout that draws a 2-pixel rounded outline in the panel border color around its own
 * bounds after its normal drawing.
 */
package com.beldelix.cnbc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.beldelix.cnbc.R;

public class PanelLayout extends RelativeLayout {

    /**
     * Allocated once per view and reused by every onDraw.
     */
    private final Paint mPaint;
    private final RectF mRectF;

    private static final int CORNER_RADIUS = 10;

    public PanelLayout(Context context) {
        super(context);
        mPaint = new Paint();
        mRectF = new RectF();

        init(context);
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mRectF = new RectF();

        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right edge is pulled in by one pixel; the stroke is centred on the rectangle, so
        // part of it at the edges falls outside the view.
        mRectF.set(0, 0, getWidth() - 1, getHeight());
        canvas.drawRoundRect(mRectF, CORNER_RADIUS, CORNER_RADIUS, mPaint);
    }

    private void init(Context context) {
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.panel_border));
        mPaint.setStrokeWidth(2f);
        mPaint.setStyle(Paint.Style.STROKE);
    }
}
