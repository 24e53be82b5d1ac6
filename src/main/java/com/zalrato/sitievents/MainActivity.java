package com.zalrato.sitievents;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity 
{

	// Splash screen timer
	private static int SPLASH_TIME_OUT = 3000;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set by <content src="index.html" /> in config.xml
        super.loadUrl(this.launchUrl);

		mediaPlayer = MediaPlayer.create(this, R.raw.sandhi);
		mediaPlayer.start();

		// The fade starts 3000 ms after playback begins.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				pauseSound(3000);
			}
		}, SPLASH_TIME_OUT);
    }

	@Override
	public void onPause()
	{
		super.onPause();
		// As in updateVolume, an IllegalStateException from the player is swallowed.
		try {
			if (this.timer != null) {
				this.timer.cancel();
				this.timer.purge();
			}
			if (this.mediaPlayer != null) {
				if (this.mediaPlayer.isPlaying()) {
					this.mediaPlayer.stop();
				}
				this.mediaPlayer.release();
			}
		} catch (IllegalStateException e) {
		}
	}

	private MediaPlayer mediaPlayer;
	private Timer timer = null;
	private int iVolume;
	private static final int INT_VOLUME_MAX = 100;
	private static final int INT_VOLUME_MIN = 0;
	private static final float FLOAT_VOLUME_MAX = 1;
	private static final float FLOAT_VOLUME_MIN = 0;

	public void pauseSound(int nThreshhold) {
		/* If fading is enabled, start with full volume,
		else start with the lowest volume. */
		if (nThreshhold > 0) {
			this.iVolume = INT_VOLUME_MAX;
		} else {
			this.iVolume = INT_VOLUME_MIN;
		}
		// Set current volume, depending on fade or not.
		updateVolume(0);
		// Start decreasing volume in steps
		if (nThreshhold > 0) {
			// A daemon timer, so its thread never keeps the process alive. Each tick lowers the
			// volume one step, so a fade from 100 takes about 100 × 300 ms, roughly 30 seconds.
			this.timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run()
				{
					updateVolume(-1);
					// The tick that reaches 0 stops playback and cancels its own timer, so no more
					// ticks run.
					if (iVolume == INT_VOLUME_MIN) {
						// Stop music
						try {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							mediaPlayer.release();
						} catch (IllegalStateException e) {
						}
						// Stop the timer
						timer.cancel();
						timer.purge();
					}
				}
			};
			int nDelay = 300;
			// Decrease volume by 1 every nDelay ms.
			this.timer.schedule(timerTask, nDelay, nDelay);
		}
	}

	/**
	 * Maps the 0–100 step to a logarithmic gain. At 100 the log is of 0, which is negative
	 * infinity, so the result is infinite and clamped to 1. At 50 it is about 0.15, and at 0 it is
	 * exactly 0.
	 */
	private void updateVolume(int change) {
		try {
			// increment or decrement depending on type of fade
			this.iVolume = this.iVolume + change;
			// ensure iVolume within boundaries
			if (this.iVolume < INT_VOLUME_MIN) {
				this.iVolume = INT_VOLUME_MIN;
			} else if (this.iVolume > INT_VOLUME_MAX) {
				this.iVolume = INT_VOLUME_MAX;
			}
			// convert to float value
			float fVolume = 1 - ((float) Math.log(INT_VOLUME_MAX - iVolume)
					/ (float) Math.log(INT_VOLUME_MAX));
			// ensure fVolume within boundaries
			if (fVolume < FLOAT_VOLUME_MIN) {
				fVolume = FLOAT_VOLUME_MIN;
			} else if (fVolume > FLOAT_VOLUME_MAX) {
				fVolume = FLOAT_VOLUME_MAX;
			}
			// set volume
			mediaPlayer.setVolume(fVolume, fVolume);
		} catch (IllegalStateException e) {
		}
	}

}
