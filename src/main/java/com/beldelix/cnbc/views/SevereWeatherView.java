/*
 * Paints a red rounded shape behind the text, clipped so it shows only in a band at the bottom,
 * and then lets the superclass draw the text on top.
 */
package com.beldelix.cnbc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.beldelix.cnbc.R;

/**
 * Text view drawn over a red rounded background.
 */
public class SevereWeatherView extends CustomTextView {

    private Paint mPaint;
    private Path mPath;
    
    private RectF rect = new RectF();

    public SevereWeatherView(Context context) {
        super(context);
        init(context);
    }

    public SevereWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SevereWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setFocusable(true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The excluded rounded area is the view height less the difference of the two dimens: with
        // a 100-pixel view and dimens of 60 and 40, rows 0 to 80 are cut out and red shows only
        // below.
        rect.set(0, 0, getWidth() + 10, getHeight() - (getResources().getDimension(R.dimen.severe_weather_height) - 
        		getResources().getDimension(R.dimen.home_widget_height)));
        mPath.reset();
        mPath.addRoundRect(rect, 6, 6, Path.Direction.CCW);
        canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        rect.set(0, 0, getWidth(), 10);
        canvas.clipRect(rect, Region.Op.DIFFERENCE);

        // Ten pixels past the right edge push the right corners off the view, so only the left
        // ones look rounded.
        rect.set(0, 0, getWidth() + 10, getHeight());
        canvas.drawRoundRect(rect, 5, 5, mPaint);
        canvas.restore();
        
        // Called after restore so the text is not clipped.
        super.onDraw(canvas);
    }
}
