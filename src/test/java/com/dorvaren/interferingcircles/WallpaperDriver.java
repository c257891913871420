package com.dorvaren.interferingcircles;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;
import net.rbgrn.android.glwallpaperservice.RecordingGL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the live wallpaper: starts the Wallpaper service, gives an engine a
 * 480x800 surface, shows it, runs the main looper and reads the frames that reach the GL.
 */
class WallpaperDriver {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	final Wallpaper service;
	final GLWallpaperService.GLEngine engine;
	private final SurfaceHolder holder;

	WallpaperDriver() {
		// A new process: the statics an earlier test left behind are not carried over.
		ReflectionHelpers.setStaticField(UnlockReceiver.class, "m_Receiver", null);
		// A pointer left active would hold a finger down in this test.
		for (Wallpaper.Pointer pointer : Wallpaper.m_Pointers)
			pointer.active = false;
		service = Robolectric.setupService(Wallpaper.class);
		engine = (GLWallpaperService.GLEngine) service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		// Same order the system uses: create, surface, size, then visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
	}

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, 0);
	}

	void run(long ms) {
		// This advances the main looper's clock by ms and runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The system delivers touches only to a wallpaper whose window is touchable. */
	boolean touchable() {
		// This reads the engine's private window flags by reflection.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		return (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
	}

	/** A touch with a finger at each x, y pair. */
	void touch(int action, float... xy) {
		// An odd-length xy drops its last value. Finger ids are 0..n-1 in argument order.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The trailing arguments are meta state, buttons, x and y precision 1, device, edge flags,
		// source and flags, all 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, fingers.length, fingers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		engine.onTouchEvent(event);
		// The event is recycled once the engine returns, so the engine must not keep it.
		event.recycle();
	}

	void destroy() {
		// Teardown runs in the reverse order of setup.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}

	List<RecordingGL.Call> frame() {
		return engine.getGL().lastFrame();
	}

	/** The arguments of each call of the last frame with the given name, as floats. */
	List<float[]> calls(String name) {
		List<float[]> found = new ArrayList<float[]>();
		for (RecordingGL.Call call : frame()) {
			if (!call.name.equals(name))
				continue;
			float[] args = new float[call.args.length];
			for (int i = 0; i < args.length; i++)
				args[i] = call.args[i] instanceof Number ? ((Number) call.args[i]).floatValue() : Float.NaN;
			found.add(args);
		}
		return found;
	}

	/** Where circle 0 or 1 was drawn. */
	float[] position(int circle) {
		// Circle 0 is the first glTranslatef of the frame. A frame with fewer calls throws.
		return calls("glTranslatef").get(circle);
	}

	/**
	 * The colour of each pass, in drawing order: circle 1, the overlap, circle 2. A pass starts
	 * with its glDepthFunc; its colour is the first glColor4f after it.
	 */
	float[][] passColours() {
		List<float[]> colours = new ArrayList<float[]>();
		boolean passStarted = false;
		for (RecordingGL.Call call : frame()) {
			if (call.name.equals("glDepthFunc"))
				passStarted = true;
			if (call.name.equals("glColor4f") && passStarted) {
				// glColor4f arguments are recorded as Float, so the cast holds.
				colours.add(new float[] { (Float) call.args[0], (Float) call.args[1], (Float) call.args[2] });
				passStarted = false;
			}
		}
		// Passes missing from the frame give fewer than three colours.
		return colours.toArray(new float[0][]);
	}

	/** The ring strips of the last frame: mode, index count, index type. */
	List<float[]> strips() {
		return calls("glDrawElements");
	}
}
