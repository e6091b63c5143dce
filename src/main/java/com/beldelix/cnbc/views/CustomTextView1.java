package com.beldelix.cnbc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView1 extends TextView{

 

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

 }

 @Override
 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  Log.e("","widthMeasureSpec: "+MeasureSpec.getSize(widthMeasureSpec));
  Log.e("","heightMeasureSpec: "+MeasureSpec.getSize(heightMeasureSpec));
  

  // Each measure pass multiplies the current size again. For example, 20px becomes 19px, then
  // 18.05px, so repeated passes keep shrinking the text.
  float scale=getSCale(MeasureSpec.getSize(heightMeasureSpec),getTextSize());
  super.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize()*scale);
 }

 /**
  * Returns 0.95 for any input; both heights are only logged.
  */
 private float getSCale(int originalHeight,float requiredHeight){
  float scale;
  if(requiredHeight>originalHeight){
   float rounded=Math.round(originalHeight/requiredHeight);
  }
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
