/*
 * Runs the app once and prints the loaded page, whether the sound plays, then the volume each
 * second until the player is released. It has no asserts and its loop has no cap, so it fails only
 * by throwing or by never ending.
 */
package com.zalrato.sitievents;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app, with Robolectric as Android. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws InterruptedException {
		// Set before buildActivity so that the player created during setup gets a 40 s length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40000, 0));
		var controller = Robolectric.buildActivity(MainActivity.class).setup();
		WebView webView = controller.get().findViewById(100);
		System.out.println("Page: " + shadowOf(webView).getLastLoadedUrl());
		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
		System.out.println("Sound playing: " + player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// s starts at 3 to count the three seconds already idled.
		for (int s = 3; shadowOf(player).getState() != ShadowMediaPlayer.State.END; s++) {
			System.out.printf("%d s: volume %.2f%n", s, shadowOf(player).getLeftVolume());
			Thread.sleep(1000);
		}
		System.out.println("Sound stopped");
		controller.pause();
	}
}
