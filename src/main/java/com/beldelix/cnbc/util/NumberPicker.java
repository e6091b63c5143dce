/*
 * Adapts the platform picker to the older calls: setRange sets the minimum and maximum, setCurrent
 * and getCurrent map to the value, and setOnChangeListener wraps the older listener type.
 */
package com.beldelix.cnbc.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker with the setRange/setCurrent/getCurrent calls of the older picker, carried out by
 * the platform picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRange(int start, int end) {
		setMinValue(start);
		setMaxValue(end);
	}

	public void setCurrent(int current) {
		setValue(current);
	}

	public int getCurrent() {
		return getValue();
	}

	/**
	 * The listener hears the changes the user makes, not those from setCurrent.
	 */
	public void setOnChangeListener(final OnChangedListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				// The wrapper passes this subclass instead of the platform picker, so the listener
				// receives the older type.
				listener.onChanged(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
