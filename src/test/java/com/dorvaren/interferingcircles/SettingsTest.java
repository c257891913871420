package com.dorvaren.interferingcircles;

import static com.dorvaren.interferingcircles.WallpaperDriver.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.ListView;

import com.dorvaren.interferingcircles.Wallpaper.SETTINGS;
import com.dorvaren.splashscreen.DonateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	public static Settings open(String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class);
		if (page != null)
			intent.setData(Uri.parse("preferences://" + page));
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** Taps the entry with the given key, as a finger on the list would. */
	public static void tap(Settings settings, String key) {
		ListView list = settings.getListView();
		// Clicks every entry whose key matches, passing no view.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theRootPageOpensItsSubPagesFollowsTheThemeAndShowsTheDonateDialog() {
		Settings root = open(null);
		Preference colors = root.findPreference(SETTINGS.CATEGORY_COLORS);
		// The colors category stays disabled under the random theme, and tapping it starts
		// nothing.
		assertFalse(colors.isEnabled());
		assertEquals("Choose a preset color theme.  Current: Random", root.findPreference(SETTINGS.THEME).getSummary());
		tap(root, SETTINGS.CATEGORY_COLORS);
		assertNull(shadowOf(root).getNextStartedActivity());

		((ListPreference) root.findPreference(SETTINGS.THEME)).setValue(SETTINGS.THEME_CUSTOM);
		assertTrue(colors.isEnabled());
		assertEquals("Choose a preset color theme.  Current: Custom...", root.findPreference(SETTINGS.THEME).getSummary());
		tap(root, SETTINGS.CATEGORY_COLORS);
		Intent page = shadowOf(root).getNextStartedActivity();
		assertEquals(new ComponentName(root, Settings.class), page.getComponent());
		assertEquals(Uri.parse("preferences://colors"), page.getData());
		// The sub-page replaces the root rather than stacking on it: a new Settings starts with
		// the page's URI and the root finishes.
		assertTrue(root.isFinishing());

		Settings colorsPage = open(SETTINGS.CATEGORY_COLORS);
		// Back on a sub-page starts a fresh root page, with no URI data, instead of only
		// finishing.
		colorsPage.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(colorsPage).getNextStartedActivity();
		assertEquals(new ComponentName(root, Settings.class), back.getComponent());
		assertNull(back.getData());

		Settings again = open(null);
		tap(again, SETTINGS.DONATE);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DonateDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void subPagesStoreEachSettingUnderItsKeyWithItsDefault() throws IllegalAccessException {
		Set<Object> keys = new HashSet<Object>();
		// Every public String field of SETTINGS except the *_DEFAULT ones counts as a valid key.
		// The assert message names any preference key outside that set.
		for (Field field : SETTINGS.class.getFields())
			if (field.getType() == String.class && !field.getName().endsWith("_DEFAULT"))
				keys.add(field.get(null));
		for (String name : new String[] { SETTINGS.CATEGORY_BEHAVIORS, SETTINGS.CATEGORY_COLORS, SETTINGS.CATEGORY_PERFORMANCE }) {
			PreferenceScreen screen = open(name).getPreferenceScreen();
			assertTrue(screen.getPreferenceCount() > 0);
			for (int i = 0; i < screen.getPreferenceCount(); i++)
				assertTrue(screen.getPreference(i).getKey(), keys.contains(screen.getPreference(i).getKey()));
		}

		// The preferences are not written directly anywhere in this test, so the defaults checked
		// here come from opening the sub-pages above.
		SharedPreferences prefs = prefs();
		String[][] defaults = { { SETTINGS.CIRCLE1_SPEED, SETTINGS.CIRCLE1_SPEED_DEFAULT }, { SETTINGS.CIRCLE2_SPEED, SETTINGS.CIRCLE2_SPEED_DEFAULT },
				{ SETTINGS.MAX_FRAMERATE, SETTINGS.MAX_FRAMERATE_DEFAULT }, { SETTINGS.CIRCLE1_RADIUS, SETTINGS.CIRCLE1_RADIUS_DEFAULT },
				{ SETTINGS.CIRCLE2_RADIUS, SETTINGS.CIRCLE2_RADIUS_DEFAULT }, { SETTINGS.RING_WIDTH, SETTINGS.RING_WIDTH_DEFAULT },
				{ SETTINGS.CIRCLE_DETAIL, SETTINGS.CIRCLE_DETAIL_DEFAULT } };
		for (String[] setting : defaults)
			assertEquals(setting[0], setting[1], prefs.getString(setting[0], null));
		for (String flag : new String[] { SETTINGS.DARK_MODE, SETTINGS.CIRCULAR_MOVEMENT, SETTINGS.PAUSE, SETTINGS.OVERRIDE_OVERLAP })
			assertFalse(flag, prefs.getBoolean(flag, true));
	}

	@Test
	public void aSettingChangedOnASubPageReachesTheRunningWallpaper() {
		// The frame limit is written before the driver starts. After PAUSE is tapped and one 16 ms
		// frame runs, circle 0 must not move in the next 500 ms.
		prefs().edit().putString(SETTINGS.MAX_FRAMERATE, "0").commit();
		WallpaperDriver wallpaper = new WallpaperDriver();
		wallpaper.run(500);
		tap(open(SETTINGS.CATEGORY_BEHAVIORS), SETTINGS.PAUSE);
		wallpaper.run(16);
		float[] at = wallpaper.position(0);
		wallpaper.run(500);
		assertArrayEquals(at, wallpaper.position(0), 0);
		wallpaper.destroy();
	}
}
