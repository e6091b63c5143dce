/*
 * Callback interface that receives a single visibility value through onVisibilityChange.
 */
package com.beldelix.cnbc.util;

public interface GuestListVisibilityToggleListener {
	void onVisibilityChange(int visibility);

}
