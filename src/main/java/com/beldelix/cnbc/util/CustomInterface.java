/*
 * Callback contract: refresh views, and receive guests and return one Guest.
 */
package com.beldelix.cnbc.util;

import com.beldelix.cnbc.models.Guest;

import java.util.ArrayList;

public interface CustomInterface {

	public void updateviews();

	public Guest updateGuestView(ArrayList<Guest> guest);
}
