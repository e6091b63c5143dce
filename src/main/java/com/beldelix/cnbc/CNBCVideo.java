/*
 * Full-screen player for a video address passed under the media extra, with standard playback
 * controls. onCreate sets up the VideoView and calls playVideo. Playback hides the loading spinner
 * once prepared, and completion or any error closes the activity. Pausing stores the current
 * position through Util under the key timer, and a restart resumes playback and seeks to that
 * stored position.
 */
package com.beldelix.cnbc;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.beldelix.cnbc.util.Util;

public class CNBCVideo extends Activity {
    private VideoView mVideoView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.video_view);

        mVideoView = (VideoView) findViewById(R.id.custom_video_view);
        mVideoView.setMediaController(new MediaController(this));
        
        // Called from onCreate, this is already the UI thread, so runOnUiThread runs playVideo
        // immediately rather than queuing it.
        runOnUiThread(new Runnable() {

			@Override
			public void run() {
				playVideo();
			}
		});
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void playVideo() {
       
    	try{
    		String url = getIntent().getStringExtra("media");

			// A missing or empty extra only shows a toast, and the activity stays open on an empty
			// player.
			if (url == null || url.length() == 0) {

				Toast.makeText(this, "File URL/path is empty", Toast.LENGTH_LONG)
						.show();
			} else {
				mVideoView.setVideoURI(Uri.parse(url));
				mVideoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								findViewById(R.id.progressBar1).setVisibility(View.GONE);
							}
						});
				mVideoView
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								finish();
							}
						});
				mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

		            @Override
		            public boolean onError(MediaPlayer mp, int what, int extra) {
		                Toast.makeText(getApplicationContext(), "Error Occurred.." , Toast.LENGTH_SHORT).show();
		                finish();
		                // Returning true marks the error as handled, so no completion callback
		                // follows and finish is the only exit on this path.
		                return true;
		            }
		        });

				mVideoView.start();
				mVideoView.requestFocus();
			}
    	}
        catch(Exception e){
            if(mVideoView != null)
            	mVideoView.stopPlayback();
            
            Toast.makeText(getApplicationContext(), "Error Occurred.." , Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    @Override
    protected void onPause() {
    	/* We need to save the state  here, would attempt 
		 * to save the video position to resume later 
		 */
    	Util.saveData("timer", mVideoView.getCurrentPosition()+"", getApplicationContext());
    	super.onPause();
    }
    
    @Override
    protected void onRestart() {
    	/* We need to pick the state  from shared prefernces here, 
    	 * attempt the play back from the last save position
		 */
    	if(mVideoView != null){
        	mVideoView.start();
        	       		
        	// The stored value is the position in milliseconds, saved as text in onPause. A value
        	// that fails to parse is only logged, and playback continues from wherever start left
        	// it.
        	String time = Util.fetchStringData(getApplicationContext(), "timer");
        	
        	if(time != null){
        		try {
        			//Seek to the position we had saved
        			mVideoView.seekTo(Integer.parseInt(time));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
        	}
        }
    	super.onRestart();
    }

}
