/*
 * Checks MainActivity under Robolectric: launch loads the bundled start page and plays a sound,
 * which fades after three seconds until the player is released. Each test gets a fresh activity
 * from launch, with the private mediaPlayer read by reflection. The fade is watched with real
 * Thread.sleep, not looper time, so it runs off the main looper.
 */
package com.zalrato.sitievents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;

import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MediaPlayer player;

	@Before
	public void launch() {
		// The sound's length, as a device's decoder gives it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40000, 0));
		// setup() carries the activity through create, start and resume, so the sound is already
		// playing here.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		player = ReflectionHelpers.getField(activity, "mediaPlayer");
		// As on a device, a released player throws IllegalStateException.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
	}

	private float volume() {
		return shadowOf(player).getLeftVolume();
	}

	@Test
	public void launchLoadsStartPageAndPlaysSplashSound() {
		WebView webView = activity.findViewById(100);
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(player.isPlaying());
	}

	@Test
	public void splashSoundFadesOutAndStops() throws InterruptedException {
		// Three seconds of looper time reach the fade's start, while the volume is still full.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		float last = volume();
		assertEquals(1f, last, 0f);
		// 1200 rounds of 50 ms cap the wait at 60 s, and each round checks that the volume never
		// rises.
		for (int i = 0; i < 1200 && shadowOf(player).getState() != END; i++) {
			Thread.sleep(50);
			assertTrue(volume() <= last);
			last = volume();
		}
		assertEquals(END, shadowOf(player).getState());
		assertEquals(0f, volume(), 0f);
		controller.pause();
	}

	@Test
	public void noFadeSilencesAtOnceAndKeepsPlaying() {
		// Full volume first, so the zero read afterwards shows that pauseSound(0) changed it.
		player.setVolume(1f, 1f);
		activity.pauseSound(0);
		assertEquals(0f, volume(), 0f);
		assertTrue(player.isPlaying());
		assertNull(ReflectionHelpers.getField(activity, "timer"));
	}

	@Test
	public void leavingDuringFadeStopsSoundAndTimer() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Thread.sleep(1000);
		controller.pause();
		assertEquals(END, shadowOf(player).getState());
		// The step counter is read after pause and again a second later; equal values show the
		// fade stopped.
		int step = ReflectionHelpers.getField(activity, "iVolume");
		Thread.sleep(1000);
		assertEquals(step, (int) ReflectionHelpers.getField(activity, "iVolume"));
	}

	@Test
	public void leavingBeforeFadeCrashesNothing() throws InterruptedException {
		Throwable[] crash = {null};
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// If a fade step still ran after pause, this value would make it act on the released
		// player, which throws under EMULATE; the default handler records throws from other
		// threads.
		ReflectionHelpers.setField(activity, "iVolume", 1);
		Thread.sleep(1000);
		assertNull(crash[0]);
	}
}
