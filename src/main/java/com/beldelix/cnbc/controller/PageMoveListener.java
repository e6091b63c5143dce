/*
 * Declares one callback that receives an int page number.
 */
package com.beldelix.cnbc.controller;

public interface PageMoveListener {
	
	public abstract void onPageMoved(int page);
}
