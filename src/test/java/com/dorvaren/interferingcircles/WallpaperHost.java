/*
 * Plays the phone's part in one test. It builds the launcher activity and prints its text, its
 * visible buttons and each app label in its grid. It then runs the wallpaper through
 * WallpaperDriver and prints snapshots of the last GL frame. Nothing is asserted; the printed
 * output is the result.
 */
package com.dorvaren.interferingcircles;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvaren.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start: plays the phone's part. It opens the launcher screen as the launcher does, then runs
 * the live wallpaper as the system does on a 480x800 screen, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	@Test
	public void run() {
		SplashScreenActivity launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("== Launcher screen");
		System.out.println(((TextView) launcher.findViewById(android.R.id.text1)).getText());
		for (int id : new int[] { android.R.id.button1, android.R.id.button2, android.R.id.button3 }) {
			Button button = launcher.findViewById(id);
			// Hidden buttons are left out of the printout.
			if (button.getVisibility() == View.VISIBLE)
				System.out.println("[" + button.getText() + "]");
		}
		GridView grid = launcher.findViewById(android.R.id.list);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build each item fresh.
			View item = grid.getAdapter().getView(i, null, grid);
			System.out.println("  app: " + ((TextView) item.findViewById(android.R.id.text1)).getText());
		}

		WallpaperDriver wallpaper = new WallpaperDriver();
		wallpaper.run(2000);
		print(wallpaper, "== Live wallpaper, 480x800, after two seconds");
		// The finger goes down only if the window accepts touches, and it is lifted before the
		// wallpaper is destroyed.
		if (wallpaper.touchable()) {
			wallpaper.touch(MotionEvent.ACTION_DOWN, 400, 100);
			wallpaper.run(1000);
			print(wallpaper, "== One second after a finger went down at (400, 100)");
			wallpaper.touch(MotionEvent.ACTION_UP, 400, 100);
		}
		wallpaper.destroy();
	}

	private static void print(WallpaperDriver wallpaper, String title) {
		System.out.println(title);
		// Reads the last frame: its first clear colour, the translations of circles 0 and 1, and
		// the pass colours, named in drawing order.
		System.out.println("clear colour " + Arrays.toString(wallpaper.calls("glClearColor").get(0)));
		System.out.println("circle 1 at " + Arrays.toString(wallpaper.position(0)));
		System.out.println("circle 2 at " + Arrays.toString(wallpaper.position(1)));
		String[] passes = { "circle 1", "overlap", "circle 2" };
		float[][] colours = wallpaper.passColours();
		for (int i = 0; i < colours.length; i++)
			System.out.println(passes[i] + " colour " + Arrays.toString(colours[i]));
		// Each glDrawElements call counts as one ring strip.
		System.out.println(wallpaper.strips().size() + " ring strips drawn");
	}
}
