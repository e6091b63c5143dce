/*
 * A TextView subclass whose three constructors only pass their arguments on to TextView.
 */
package com.beldelix.cnbc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain text view used by the layouts and extended by SevereWeatherView. It adds nothing to
 * TextView, so setTypeface(null) keeps its single one-argument overload.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when a layout inflates the view, and it receives the XML
     * attributes.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
