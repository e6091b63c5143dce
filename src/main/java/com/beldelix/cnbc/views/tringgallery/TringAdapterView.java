/*
 * Declares the click and selection callbacks that TringGallery adapts from AdapterView's own
 * listeners.
 */
package com.beldelix.cnbc.views.tringgallery;

import android.view.View;
import android.widget.Adapter;

/**
 * Listener types of TringGallery. The parent passed to them is the gallery itself.
 */
public interface TringAdapterView<T extends Adapter> {

	public interface OnItemClickListener {
		void onItemClick(TringAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(TringAdapterView<?> parent, View view, int position, long id);

		/**
		 * Called when the selection goes away, for example when the adapter becomes empty.
		 */
		void onNothingSelected(TringAdapterView<?> parent);
	}
}
