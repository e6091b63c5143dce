/*
 * Draws a filled rectangle inset from the view edges by the shadow_radius resource, with a white
 * shadow glow around it. init builds the shared Paint once in every constructor, and the fill
 * colour comes from the blink_color_background attribute, white by default.
 */
package com.beldelix.cnbc.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.beldelix.cnbc.R;

public class Blink extends View {

    private final Paint mPaint = new Paint();

    public Blink(Context context) {
        super(context);
        init(context, null);
    }

    public Blink(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Blink(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius = getResources().getInteger(R.integer.shadow_radius);
        // Example: with a radius of 5 on a 100x40 view, the rectangle spans (5,5) to (95,35),
        // which leaves a margin for the shadow.
        canvas.drawRect(radius, radius, getWidth() - radius, getHeight() - radius, mPaint);
    }

    private void init(Context context, AttributeSet attrs) {
        // The blur radius is one less than the inset used in onDraw, so the glow fits in the
        // margin around the rectangle.
        mPaint.setShadowLayer(getResources().getInteger(R.integer.shadow_radius) - 1, 0, 0, Color.WHITE);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int color = Color.WHITE;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.blink_color);
            color = a.getColor(R.styleable.blink_color_background, Color.WHITE);
            // The TypedArray must be recycled after reading so the framework can reuse it.
            a.recycle();
        }

        mPaint.setColor(color);
        invalidate();
    }
}
