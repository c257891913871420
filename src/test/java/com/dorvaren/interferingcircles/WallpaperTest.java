/*
 * Robolectric tests of the live wallpaper through WallpaperDriver. Each test writes preferences
 * before or during a run, advances the main looper and inspects the last recorded GL frame: clear
 * colour, the three depth passes and their colours, circle positions and ring strips. Touch
 * handling, pause, frame limiting and the screen receiver's lifetime are covered too. The custom
 * and unlimited helpers write a frame limit of "0", the uncapped setting, before a driver starts.
 */
package com.dorvaren.interferingcircles;

import static com.dorvaren.interferingcircles.WallpaperDriver.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.dorvaren.interferingcircles.Wallpaper.SETTINGS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private static final float EPS = 1e-5f;

	/**
	 * Colours are 0xRRGGBB ints.
	 */
	private static void custom(int circle1, int circle2, int background) {
		prefs().edit().putString(SETTINGS.THEME, SETTINGS.THEME_CUSTOM).putString(SETTINGS.MAX_FRAMERATE, "0")
			.putInt(SETTINGS.CIRCLE1_COLOR, circle1).putInt(SETTINGS.CIRCLE2_COLOR, circle2)
			.putInt(SETTINGS.BACKGROUND_COLOR, background).commit();
	}

	private static void unlimited() {
		prefs().edit().putString(SETTINGS.MAX_FRAMERATE, "0").commit();
	}

	private static float distance(float[] a, float x, float y) {
		return (float) Math.hypot(a[0] - x, a[1] - y);
	}

	@Test
	public void framesDrawBothCirclesAndTheirOverlapOnTheBackgroundAndFollowEveryChange() {
		custom(0xff0000, 0x00ff00, 0x336699);
		prefs().edit().putBoolean(SETTINGS.OVERRIDE_OVERLAP, true).putInt(SETTINGS.OVERLAP_COLOR, 0x0000ff).commit();
		WallpaperDriver w = new WallpaperDriver();
		w.run(3000);

		// 0x336699 clears to 0.2, 0.4, 0.6 with alpha 1.
		assertArrayEquals(new float[] { 0x33 / 255f, 0x66 / 255f, 0x99 / 255f, 1 }, w.calls("glClearColor").get(0), EPS);
		List<float[]> depth = w.calls("glDepthFunc");
		// The passes run with depth tests LEQUAL, EQUAL and NOTEQUAL, in the order circle 1,
		// overlap, circle 2.
		assertArrayEquals(new float[] { GL10.GL_LEQUAL, GL10.GL_EQUAL, GL10.GL_NOTEQUAL },
				new float[] { depth.get(0)[0], depth.get(1)[0], depth.get(2)[0] }, 0);
		float[][] colours = w.passColours();
		assertArrayEquals(new float[] { 1, 0, 0 }, colours[0], EPS);
		// With the override on, the overlap pass takes the overlap colour, blue, instead of a mix.
		assertArrayEquals(new float[] { 0, 0, 1 }, colours[1], EPS);
		assertArrayEquals(new float[] { 0, 1, 0 }, colours[2], EPS);
		// Ring width 0.5 gives ceil(4 / 0.5) = 8 rings, drawn once in each of the three passes.
		assertEquals(24, w.strips().size());
		// Both circles started 4 apart and were pulled together.
		assertTrue(distance(w.position(0), w.position(1)[0], w.position(1)[1]) < 4);

		// A preference changed while running shows up in the next frame.
		prefs().edit().putInt(SETTINGS.BACKGROUND_COLOR, 0xffffff).commit();
		w.run(16);
		assertArrayEquals(new float[] { 1, 1, 1, 1 }, w.calls("glClearColor").get(0), EPS);
		w.destroy();
	}

	@Test
	public void darkModeDarkensNewColoursAndTheOverlapFallsBackToTheBackground() {
		custom(0xff0000, 0x00ff00, 0x0000ff);
		prefs().edit().putBoolean(SETTINGS.DARK_MODE, true).commit();
		WallpaperDriver w = new WallpaperDriver();
		w.run(3000);
		float[][] colours = w.passColours();
		// Dark mode scales a full channel of 1 to 0.35. Without an override, the overlap takes the
		// background blue, darkened to 0.35, while the clear colour itself stays at full blue.
		assertArrayEquals(new float[] { 0.35f, 0, 0 }, colours[0], EPS);
		assertArrayEquals(new float[] { 0, 0, 0.35f }, colours[1], EPS);
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, w.calls("glClearColor").get(0), EPS);
		w.destroy();
	}

	@Test
	public void aNamedThemeFadesAmongItsPalette() {
		prefs().edit().putString(SETTINGS.THEME, "Samus").putString(SETTINGS.MAX_FRAMERATE, "0").commit();
		// "Samus" is entry 6 of the theme table. Within 300 frames of 16 ms, the first pass must
		// match one palette colour exactly.
		int[] palette = SETTINGS.themes[6].colors;
		WallpaperDriver w = new WallpaperDriver();
		boolean reached = false;
		for (int frame = 0; frame < 300 && !reached; frame++) {
			w.run(16);
			float[] c = w.passColours()[0];
			for (int colour : palette)
				reached |= Math.abs(c[0] - ((colour >> 16) & 0xff) / 255f) < EPS
						&& Math.abs(c[1] - ((colour >> 8) & 0xff) / 255f) < EPS
						&& Math.abs(c[2] - (colour & 0xff) / 255f) < EPS;
		}
		assertTrue(reached);
		w.destroy();
	}

	/** How far each circle kept from scene (4/3, 2.5), screen (400, 100), over five seconds. */
	private static float[] meanDistanceFromTheFinger(boolean touch) {
		// One second to settle, then an optional finger, then 50 samples 100 ms apart. Each
		// distance is divided by 50, so sum holds the two means.
		WallpaperDriver w = new WallpaperDriver();
		w.run(1000);
		assertTrue(w.touchable());
		if (touch)
			w.touch(MotionEvent.ACTION_DOWN, 400, 100);
		float[] sum = new float[2];
		for (int i = 0; i < 50; i++) {
			w.run(100);
			sum[0] += distance(w.position(0), 4f / 3, 2.5f) / 50;
			sum[1] += distance(w.position(1), 4f / 3, 2.5f) / 50;
		}
		w.touch(MotionEvent.ACTION_UP, 400, 100);
		w.destroy();
		return sum;
	}

	@Test
	public void aTouchPullsBothCirclesTowardsTheFinger() {
		unlimited();
		float[] free = meanDistanceFromTheFinger(false);
		float[] held = meanDistanceFromTheFinger(true);
		// Circle 0 must more than halve its mean distance, while circle 1 need only come closer.
		assertTrue(held[0] < free[0] / 2);
		assertTrue(held[1] < free[1]);

		// Two fingers go down and lift, either one first: no finger is left held.
		for (int lifted = 0; lifted < 2; lifted++) {
			WallpaperDriver w = new WallpaperDriver();
			w.touch(MotionEvent.ACTION_DOWN, 100, 100);
			// The second finger goes down as pointer index 1. The pointer-up then lifts index 0 or
			// 1, and the final up reports one finger at (300, 300).
			w.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 300);
			w.touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 300);
			w.touch(MotionEvent.ACTION_POINTER_UP | (lifted << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 300);
			w.touch(MotionEvent.ACTION_UP, 300, 300);
			// Every pointer slot is inactive, so neither lift order leaves a finger held.
			for (Wallpaper.Pointer pointer : Wallpaper.m_Pointers)
				assertFalse(pointer.active);
			w.destroy();
		}
	}

	@Test
	public void circularMovementEasesOntoTheOrbitsAtTheSetSpeeds() {
		unlimited();
		prefs().edit().putBoolean(SETTINGS.CIRCULAR_MOVEMENT, true).putString(SETTINGS.CIRCLE1_RADIUS, "11")
			.putString(SETTINGS.CIRCLE1_SPEED, "20").commit();
		WallpaperDriver w = new WallpaperDriver();
		w.run(2000);
		float[] c1 = w.position(0), c2 = w.position(1);
		// A radius of "11" gives an orbit of 1.1, reached within the two seconds.
		assertEquals(1.1f, Math.hypot(c1[0], c1[1]), 1e-4);
		assertEquals(1.61f, Math.hypot(c2[0], c2[1]), 1e-4);

		w.run(16);
		// Circle 1 turns by PI/speed/100 and circle 2 by PI/(speed + 0.6)/100 radians a millisecond.
		float[] d1 = w.position(0), d2 = w.position(1);
		// Circle 1's angle is taken with x negated, so both turns read as positive although the
		// circles move in opposite senses.
		double turn1 = Math.atan2(d1[1], -d1[0]) - Math.atan2(c1[1], -c1[0]);
		double turn2 = Math.atan2(d2[1], d2[0]) - Math.atan2(c2[1], c2[0]);
		assertEquals(Math.PI / 20 / 100 * 16, turn1, 1e-4);
		assertEquals(Math.PI / 103.6 / 100 * 16, turn2, 1e-4);
		w.destroy();
	}

	@Test
	public void pauseStopsTheCirclesWhileColoursFadeAndANewEngineClearsIt() {
		unlimited();
		WallpaperDriver w = new WallpaperDriver();
		w.run(500);
		// Pause is set while the wallpaper is running.
		prefs().edit().putBoolean(SETTINGS.PAUSE, true).commit();
		w.run(16);
		float[] at = w.position(0), colour = w.passColours()[0];
		w.run(500);
		assertArrayEquals(at, w.position(0), 0);
		// The colour still changes while paused, so colours keep fading.
		assertFalse(Arrays.equals(colour, w.passColours()[0]));
		w.destroy();

		WallpaperDriver next = new WallpaperDriver();
		// A new engine stores PAUSE as false, and circle 0 moves in y again.
		assertFalse(prefs().getBoolean(SETTINGS.PAUSE, true));
		next.run(16);
		at = next.position(0);
		next.run(100);
		assertNotEquals(at[1], next.position(0)[1], 0);
		next.destroy();
	}

	@Test
	public void ringWidthEasesInDetailRebuildsTheRingsAndTheFrameLimitCapsTheRate() {
		unlimited();
		WallpaperDriver w = new WallpaperDriver();
		w.run(1000);
		assertEquals(24, w.strips().size());
		// 24 strips are 8 rings in each of 3 passes. The default detail of 32 gives (32 + 1) * 2
		// indices per strip.
		assertEquals((32 + 1) * 2, w.strips().get(0)[1], 0);

		prefs().edit().putString(SETTINGS.RING_WIDTH, "10").commit();
		w.run(16);
		// From 0.5 towards 1.0 the first frame draws width 0.65: ceil(4 / 0.65) = 7 rings a pass.
		assertEquals(21, w.strips().size());
		w.run(1000);
		// At width 1.0, ceil(4 / 1) = 4 rings in each of 3 passes gives 12 strips.
		assertEquals(12, w.strips().size());

		prefs().edit().putString(SETTINGS.CIRCLE_DETAIL, "16").commit();
		w.run(16);
		// A new detail rebuilds the strips by the next frame.
		assertEquals((16 + 1) * 2, w.strips().get(0)[1], 0);

		prefs().edit().putString(SETTINGS.MAX_FRAMERATE, "100").commit();
		long start = System.nanoTime();
		w.run(5 * 16);
		// Five frames must take at least 500 ms of wall-clock time, so a limit of 100 paces real
		// time at 100 ms or more a frame, not only looper time.
		assertTrue(System.nanoTime() - start >= 500_000_000L);
		w.destroy();
	}

	@Test
	public void theScreenReceiverLivesFromTheSurfaceToTheEngine() {
		unlimited();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		WallpaperDriver w = new WallpaperDriver();
		List<String> actions = new ArrayList<String>();
		// Building the driver registers UnlockReceiver for three actions in this order, and
		// destroying it unregisters all of them.
		for (ShadowApplication.Wrapper r : app.getRegisteredReceivers())
			if (r.getBroadcastReceiver() instanceof UnlockReceiver)
				actions.add(r.getIntentFilter().getAction(0));
		assertEquals(List.of(Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF), actions);
		w.destroy();
		for (ShadowApplication.Wrapper r : app.getRegisteredReceivers())
			assertFalse(r.getBroadcastReceiver() instanceof UnlockReceiver);
	}
}
