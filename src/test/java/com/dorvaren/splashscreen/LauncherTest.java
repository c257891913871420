/*
 * Drives SplashScreenActivity under Robolectric, built and set up again before each test, and
 * checks what its views show and which activity each control starts. click performs a view's
 * click, idles the main looper so any posted work runs, and then takes the next started intent
 * from the activity's shadow. grid returns the grid of other wallpapers. The grid test adds
 * activities to the shadow package manager step by step, so that successive items meet each case
 * in turn: nothing to handle the item, only a store page, then the app itself.
 */
package com.dorvaren.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.interferingcircles.Settings;
import com.dorvaren.tipjar.TipJar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Replaced by launch before every test, so each test starts with a fresh activity and its own
	 * queue of started intents.
	 */
	private SplashScreenActivity launcher;

	@Before
	public void launch() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist for findViewById.
		launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	/**
	 * Returns null when the click started nothing; reading the intent also removes it from the
	 * shadow's queue.
	 */
	private Intent click(int id) {
		launcher.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(launcher).getNextStartedActivity();
	}

	private GridView grid() {
		return launcher.findViewById(android.R.id.list);
	}

	@Test
	public void showsTheAboutTextWithLinksAndTheOtherWallpapers() {
		TextView about = launcher.findViewById(android.R.id.text1);
		assertTrue(about.getText().toString().startsWith("Interfering Circles draws"));
		// One link span, together with LinkMovementMethod, means taps on that span in the about
		// text follow the link.
		assertEquals(1, ((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class).length);
		assertTrue(about.getMovementMethod() instanceof LinkMovementMethod);

		String[] names = { "Space Pirate Lair", "Gate of Time", "Flames", "Twilight Mirror" };
		int[] icons = { R.drawable.brinstar_icon, R.drawable.gate_icon, R.drawable.flame_icon, R.drawable.twilight_icon };
		// The count must equal the four names, so a missing or extra wallpaper fails here before
		// the per-item checks.
		assertEquals(names.length, grid().getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View item = grid().getAdapter().getView(i, null, grid());
			assertEquals(names[i], ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
			ImageView icon = item.findViewById(android.R.id.icon);
			// getCreatedFromResId confirms the icon was inflated from the expected drawable, in
			// the same order as the names.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void setWallpaperOpensTheChooserNamesThisWallpaperAndCloses() {
		Intent chooser = click(android.R.id.button1);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		assertEquals("Choose Interfering Circles from the list to set it as your wallpaper.", ShadowToast.getTextOfLatestToast());
		// Starting the chooser also finishes the launcher.
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void settingsOpensTheSettingsActivity() {
		assertEquals(View.VISIBLE, launcher.findViewById(android.R.id.button2).getVisibility());
		Intent settings = click(android.R.id.button2);
		assertEquals(new ComponentName(launcher, Settings.class), settings.getComponent());
	}

	@Test
	public void aGridItemOpensTheAppElseItsStorePageElseSaysThereIsNoStore() {
		// No app and no store are registered yet, so item 0 starts nothing and only shows the
		// toast.
		grid().performItemClick(null, 0, 0);
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertEquals("Google Play is not installed", ShadowToast.getTextOfLatestToast());

		ShadowPackageManager pm = shadowOf(launcher.getPackageManager());
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
		// The store needs an activity that accepts a VIEW intent with the market scheme and the
		// DEFAULT category before a details URI resolves.
		pm.addActivityIfNotPresent(store);
		IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
		details.addDataScheme("market");
		details.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(store, details);
		grid().performItemClick(null, 1, 0);
		// This start is recorded on the application's shadow, so it is read there rather than from
		// the activity's.
		Intent page = shadowOf(launcher.getApplication()).getNextStartedActivity();
		// Item 1 names its package in the details query, here com.dorvaren.gateoftime.
		assertEquals(Uri.parse("market://details?id=com.dorvaren.gateoftime"), page.getData());

		ComponentName flames = new ComponentName("com.dorvaren.flamepaper", "com.dorvaren.flamepaper.Main");
		// With a MAIN/LAUNCHER activity registered for item 2's package, the app itself opens,
		// even though the store is still registered.
		pm.addActivityIfNotPresent(flames);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		main.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(flames, main);
		grid().performItemClick(null, 2, 0);
		assertEquals(flames, shadowOf(launcher.getApplication()).getNextStartedActivity().getComponent());
	}

	@Test
	public void donateShowsTheDonateDialogWhoseTipButtonOpensTheTipJar() {
		// The Donate button shows a dialog and starts nothing, so the intent that click returns is
		// ignored.
		click(android.R.id.button3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DonateDialog);
		assertTrue(dialog.isShowing());
		assertEquals("Thank you!", shadowOf(dialog).getTitle().toString());
		TextView help = dialog.findViewById(R.id.help);
		assertTrue(help.getText().toString().startsWith("Interfering Circles is free."));

		// The dialog's tip button starts TipJar from the launcher's context.
		dialog.findViewById(R.id.tipbutton).performClick();
		assertEquals(new ComponentName(launcher, TipJar.class), shadowOf(launcher).getNextStartedActivity().getComponent());
	}
}
