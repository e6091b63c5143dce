/*
 * Dims the whole view with a translucent black layer except for one rectangle left clear, and
 * hides the overlay through Home on the first finger down. setMargins supplies the rectangle and
 * Home, and must run before any touch.
 */
package com.beldelix.cnbc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beldelix.cnbc.Home;

public class CustomView extends View {

    /**
     * Edges of the clear rectangle in view pixels.
     */
    int mLeft, mTop, mBottom, mRight;
    private Home mHome;

    private Paint mPaint;

    public CustomView(Context context) {
        super(context);
        init(context);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomView(Context applicationContext, int left, int top, int bottom, int right) {
        super(applicationContext);
        mLeft = left;
        mTop = top;
        mBottom = bottom;
        mRight = right;
    }

    private void init(Context context) {
        setFocusable(true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(6f);
        mPaint.setTextSize(16f);
        mPaint.setTextAlign(Paint.Align.RIGHT);
    }

    private void drawScene(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#BB000000"));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.parseColor("#00FFFFFF"));
        canvas.save();
        // Clipping to the view and then removing the rectangle leaves the dim color only outside
        // it: with left 100, top 200, right 300, bottom 260, the area from x 100 to 300 and y 200
        // to 260 stays clear.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.clipRect(mLeft, mTop, mRight, mBottom,
                Region.Op.DIFFERENCE);
        drawScene(canvas);
        canvas.restore();
    }

    public void setMargins(int left, int top, int bottom, int right, Home mHome) {
        mLeft = left;
        mTop = top;
        mBottom = bottom;
        mRight = right;
        this.mHome=mHome;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction()==MotionEvent.ACTION_DOWN)
        mHome.hideOverlay();

        // Every event is consumed, so nothing under the overlay gets touches while it is shown.
        return true;
    }
}
