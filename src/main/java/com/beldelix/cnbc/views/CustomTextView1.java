package com.beldelix.cnbc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView1 extends TextView{

 // The size the view was created with; onMeasure scales this one, not the current size.
 private float mTextSize;

 public CustomTextView1(Context context) {
  super(context);
  init();
 }

 public CustomTextView1(Context context, AttributeSet attrs) {
  super(context, attrs);
  init();
 }

 public CustomTextView1(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
  init();
 }

 /**
  * Calls to this overload do nothing; only the pixel-unit call in onMeasure changes the size.
  */
 @Override
 public void setTextSize(float size) {

 }

 private void init() {
  mTextSize=getTextSize();
 }

 @Override
 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  Log.e("","widthMeasureSpec: "+MeasureSpec.getSize(widthMeasureSpec));
  Log.e("","heightMeasureSpec: "+MeasureSpec.getSize(heightMeasureSpec));
  

  // Each measure pass scales the size the view was created with, so 20px becomes 19px and stays
  // 19px; setting the same size again asks for no new layout.
  float scale=getSCale(MeasureSpec.getSize(heightMeasureSpec),getTextSize());
  super.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize*scale);
 }

 /**
  * Returns 0.95 for any input; both heights are only logged.
  */
 private float getSCale(int originalHeight,float requiredHeight){
  float scale;
  scale=0.95f;
  Log.e("","-----------------------------");
  Log.e("","-----------------------------");
  Log.e("","originalHeight: "+originalHeight);
  Log.e("","requiredHeight: "+requiredHeight);
  Log.e("","scaled down: "+scale);
  Log.e("","-----------------------------");
  Log.e("","-----------------------------");

  return scale;
 }

}
