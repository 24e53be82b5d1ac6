package com.zalrato.sitievents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private MediaPlayer player;

	@Before
	public void launch() {
		// The sound's length, as a device's decoder gives it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40000, 0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		player = ReflectionHelpers.getField(activity, "mediaPlayer");
	}

	@Test
	public void launchLoadsStartPageAndPlaysSplashSound() {
		WebView webView = activity.findViewById(100);
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(player.isPlaying());
	}
}
