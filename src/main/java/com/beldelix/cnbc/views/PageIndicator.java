/*
 * A View that draws one filled circle. Its paint starts in page_control_color, and setIndicator
 * replaces that colour from a colour resource and redraws.
 */
package com.beldelix.cnbc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.beldelix.cnbc.R;

/**
 * One page dot of the home screen, filled as a circle in the colour set by setIndicator.
 */
public class PageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Until the first page is selected every dot shows as an other page.
        mPaint.setColor(getResources().getColor(R.color.page_control_color));
    }

    /**
     * Takes a colour resource id, e.g. R.color.white for the current page.
     */
    public void setIndicator(int colorResId) {
        // The argument is resolved as a resource id, so passing a colour value instead throws
        // Resources.NotFoundException.
        mPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 20 by 30 view gets a circle of radius 10 centred at (10, 15).
        super.onDraw(canvas);
        // The largest circle that fits the view, centred in it.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }
}
