/*
 * Text view that always renders in one bold typeface, loaded from assets once and shared by all
 * instances.
 */
package com.beldelix.cnbc.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class KlavikaBoldTextView extends TextView {

	public static final float MIN_TEXT_SIZE = 20;

	private static Typeface typeface;
	
	public KlavikaBoldTextView(Context context){
		this(context, null);
		init();
	}
	
	public KlavikaBoldTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public KlavikaBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		// Constructors chain, so init runs up to three times per view; the null check keeps the
		// asset load to the first.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(), "KLAVIKAB.TTF");
		}
		setTypeface(typeface);
	}

	/**
	 * The argument is ignored, so typefaces from XML styles or later calls never take effect.
	 */
	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(typeface);
	}

	public interface OnTextResizeListener {
		public void onTextResize(TextView textView, float oldSize, float newSize);
	}

}
