/*
 * Opens the circle-one colour preference from the Settings colours page and works its picker
 * dialog by touch, by typed hex and with its buttons. openDialog taps the preference and keeps the
 * newest dialog, which the helpers then read. hex reads the hex field, and swatch reads a view's
 * ColorDrawable colour: pColor holds the saved colour and nColor the new pick. press clicks a
 * dialog button and idles the main looper so that any save it posts runs before prefs are read.
 */
package org.tallelin.util.colorpicker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorvaren.interferingcircles.Settings;
import com.dorvaren.interferingcircles.SettingsTest;
import com.dorvaren.interferingcircles.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {
	private Settings page;
	private AlertDialog dialog;

	private void openDialog() {
		SettingsTest.tap(page, Wallpaper.SETTINGS.CIRCLE1_COLOR);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	private String hex() {
		return ((EditText) dialog.findViewById(R.id.colorCodeRGB)).getText().toString();
	}

	private int swatch(int id) {
		return ((ColorDrawable) dialog.findViewById(id).getBackground()).getColor();
	}

	/** A finger on the picker at (x, y), given in pixels at 160 dpi. */
	private void touch(float x, float y) {
		// Converts 160 dpi coordinates to the device's pixels: at 320 dpi the scale is 2, so
		// touch(200, 0) lands at pixel (400, 0).
		float scale = page.getResources().getDisplayMetrics().densityDpi / 160f;
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0);
		// dispatchTouchEvent returning true shows that the picker took the touch.
		assertTrue(dialog.findViewById(R.id.colorView).dispatchTouchEvent(event));
	}

	private void press(int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDialogPicksAColourByTouchOrHexAndOnlyOkSavesIt() {
		page = SettingsTest.open(Wallpaper.SETTINGS.CATEGORY_COLORS);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, 0);
		openDialog();
		// The dialog opens on the stored colour, 666666, in both the field and the saved swatch.
		assertEquals("666666", hex());
		assertEquals(0xff666666, swatch(R.id.pColor));

		// The field's top right corner is hue 0 at full saturation and value.
		touch(200, 0);
		assertEquals("ff0000", hex());
		assertEquals(0xffff0000, swatch(R.id.nColor));
		// A third of the way down the hue strip is 120 degrees.
		touch(225, 200 / 3f);
		assertEquals("00ff00", hex());
		// The middle of the field: half saturation and value of that hue.
		touch(100, 100);
		assertEquals(Color.HSVToColor(new float[] { 120, 0.5f, 0.5f }), swatch(R.id.nColor));

		EditText field = dialog.findViewById(R.id.colorCodeRGB);
		field.setText("0000ff");
		assertEquals(0xff0000ff, swatch(R.id.nColor));
		// Putting a non-hex character at the start is undone, so the field reads 0000ff again and
		// the new swatch stays blue.
		field.getText().replace(0, 1, "z");
		assertEquals("0000ff", hex());
		assertEquals(0xff0000ff, swatch(R.id.nColor));
		// The saved swatch still shows 666666, because nothing is stored until OK is pressed.
		assertEquals(0xff666666, swatch(R.id.pColor));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xff0000ff, prefs.getInt(Wallpaper.SETTINGS.CIRCLE1_COLOR, 0));

		openDialog();
		assertEquals(0xff0000ff, swatch(R.id.pColor));
		touch(200, 0);
		// Picking red and then pressing Cancel leaves the stored blue from the earlier OK
		// unchanged.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0xff0000ff, prefs.getInt(Wallpaper.SETTINGS.CIRCLE1_COLOR, 0));
	}
}
