/*
 * Shows a full-screen image and starts six downloads on the shared CustomSingleton. After three
 * seconds it opens Home and finishes. If the stored "dialog" string is null or empty, a dialog
 * about fetching weather comes first. Its positive button turns location updating on and passes
 * "to_update" true to Home; its negative button passes false. Otherwise Home opens directly with
 * "to_update" false.
 */
package com.beldelix.cnbc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.beldelix.cnbc.util.CustomSingleton;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.views.CircleGallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays the splash screen while the feed data is preloaded.
 */
public class SplashScreen extends Activity{

	private Timer splashScreenTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		splashScreenTimer = new Timer();
		// The first run comes after 3000 ms. The task cancels itself on that run, so the 1000 ms
		// repeat period never fires again.
		splashScreenTimer.schedule(new splashScreenTimeTask(), 3000,
				1000);

		ImageView img = new ImageView(getApplicationContext());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setImageResource(R.drawable.splash_screen);
		setContentView(img);
		
		CircleGallery.TOTAL_COUNT = 5;
		//fetch broadcast market data from Server
		CustomSingleton.getInstance(getApplicationContext()).
		downloadMarketData(getString(R.string.market_data));
		//fetch broadcast news
		CustomSingleton.getInstance(getApplicationContext()).
		downloadNews(getString(R.string.top_news), CustomSingleton.CNBC_TOP_NEWS_PANEL);
		//fetch broadcasted video
		CustomSingleton.getInstance(getApplicationContext()).
		downloadNews(getString(R.string.top_video).replace(" ", "%20"), CustomSingleton.CNBC_TOP_VIDEO_PANEL);
		//fetch broadcast market today data
		CustomSingleton.getInstance(getApplicationContext()).
		downloadNews(getString(R.string.top_market), CustomSingleton.CNBC_MARKET_UPDATE_PANEL);
		//fetch all nbc news
		CustomSingleton.getInstance(getApplicationContext()).
		downloadNews(getString(R.string.nbc_news), CustomSingleton.NBC_NEWS_TOP_STORY_PANEL);
		//fetch guest details
		CustomSingleton.getInstance(getApplicationContext()).
		downloadGuest(getString(R.string.guest_api));


	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before its time is up stops the timer, so Home does not open later.
		splashScreenTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the Timer's background thread, so dialog and navigation work is posted to the UI
	 * thread.
	 */
	class splashScreenTimeTask extends TimerTask {

		@Override
		public void run() {
			cancel();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					String isDialogShown = Util.fetchStringData(getApplicationContext(), "dialog");
					// A null or empty stored "dialog" value shows the dialog; any other value goes
					// straight to Home.
					if(isDialogShown==null || isDialogShown.length() == 0){
						final AlertDialog mDialog =new  AlertDialog.Builder(SplashScreen.this).create();
						mDialog.setMessage(getString(R.string.weather_autofetch_desc));
						mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDialog.dismiss();
								Util.updateMyLocation(true,getApplicationContext());
								// Calling finish after startActivity keeps the splash out of the
								// task, so Back from Home does not return here.
								Intent intent =new Intent(SplashScreen.this,Home.class);
								intent.putExtra("to_update", true);
								startActivity(intent);
								finish();
							}
						});
						mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.dont_allow) ,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDialog.dismiss();

								Intent intent =new Intent(SplashScreen.this,Home.class);
								intent.putExtra("to_update", false);
								startActivity(intent);
								finish();
							}
						});
						// With cancelable off, Back cannot dismiss the dialog. Leaving depends on
						// one of the two buttons, each of which starts Home and finishes.
						mDialog.setCancelable(false);
						// An exception from show is swallowed, and this path then starts nothing
						// else.
						try {
							mDialog.show();
						} catch (Exception e) {

						}
					}else{
						Intent intent =new Intent(SplashScreen.this,Home.class);
						intent.putExtra("to_update", false);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}
}
