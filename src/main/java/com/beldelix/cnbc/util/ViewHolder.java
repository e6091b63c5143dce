/*
 * Bundles public references to one row's checkbox, text views, image views, layouts and an icon
 * bitmap, with no behavior of its own; whoever fills the fields reads them back.
 */
package com.beldelix.cnbc.util;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder{

	public CheckBox checkBox;
	public TextView wakeup;
	public TextView pattern;
	public TextView timeformat;
	public TextView alarmlabel;
	public TextView label;
	public Bitmap icon;
	public RelativeLayout alarmicon, firstPanel, secondPanel, thirdPanel, genericLabel;
	
	public ImageView morebutton, addicon, togglebutton;	

	public RelativeLayout alarmLayout;
}
