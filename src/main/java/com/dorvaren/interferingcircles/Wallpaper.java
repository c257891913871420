/*
 * Runs an OpenGL live wallpaper and feeds its settings and touches to a Renderer. Each engine from
 * onCreateEngine builds its own Renderer, listens to the SHARED_PREFS_NAME preferences, and copies
 * every stored setting into the renderer at start and again on each change. The engine also forces
 * the pause setting back to false. Touches are written into the static m_Pointers array, shared by
 * every engine. onCreate stores the service in m_Current, which GetTexture and GetContext both
 * need, so they only work after the service has been created.
 */
package com.dorvaren.interferingcircles;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class Wallpaper extends GLWallpaperService {

	/**
	 * Preference keys and their defaults. Numeric settings are kept as strings because
	 * onSharedPreferenceChanged reads them with getString and Integer.parseInt.
	 */
	public static class SETTINGS {
		public static final String	CATEGORY_BEHAVIORS		= "behaviors";
		public static final String	CATEGORY_COLORS			= "colors";
		public static final String	CATEGORY_PERFORMANCE	= "performance";

		public static final String	DARK_MODE				= "dark_mode";
		public static final boolean DARK_MODE_DEFAULT		= false;
		public static final String	PAUSE					= "pause";
		public static final boolean PAUSE_DEFAULT			= false;
		public static final String	CIRCULAR_MOVEMENT		= "circular_movement";
		public static final boolean CIRCULAR_MOVEMENT_DEFAULT=false;
		public static final String	DONATE					= "donate";

		public static final String	CIRCLE1_COLOR			= "circle_1_color";
		public static final int		CIRCLE1_COLOR_DEFAULT	= 0x666666;
		public static final String	CIRCLE2_COLOR			= "circle_2_color";
		public static final int		CIRCLE2_COLOR_DEFAULT	= 0x666666;
		public static final String	BACKGROUND_COLOR		= "background_color";
		public static final int		BACKGROUND_COLOR_DEFAULT= 0;
		public static final String	OVERLAP_COLOR			= "overlap_color";
		public static final int		OVERLAP_COLOR_DEFAULT	= 0;
		public static final String  RANDOM_COLORS			= "random_colors";
		public static final boolean RANDOM_COLOR_DEFAULT	= false;
		
		/**
		 * The stored key is the literal string "override_colors", whatever the constant is called.
		 */
		public static final String	OVERRIDE_OVERLAP		= "override_colors";
		public static final boolean OVERRIDE_OVERLAP_DEFAULT= false;
		
		public static final String	THEME					= "color_theme";
		/**
		 * Any theme value other than THEME_CUSTOM, this default included, selects theme mode in
		 * onSharedPreferenceChanged.
		 */
		public static final String	THEME_DEFAULT			= "Random";
		public static final String	THEME_CUSTOM			= "Custom...";

		public static class ColorTheme {
			/**
			 * Keeps the array it is given by assignment, so later changes to that array show
			 * through this theme.
			 */
			public ColorTheme(String name, int colors[]) {
				this.name = name;
				this.colors = colors; 
			}
			public String	name;
			public int 		colors[];
		};
		
		public static final String	CIRCLE1_SPEED			= "circle_1_speed";
		public static final String	CIRCLE1_SPEED_DEFAULT	= "54";
		public static final String	CIRCLE2_SPEED			= "circle_2_speed";
		public static final String	CIRCLE2_SPEED_DEFAULT	= "103";
		public static final String	MAX_FRAMERATE			= "max_framerate";
		public static final String	MAX_FRAMERATE_DEFAULT	= "50";
		public static final String	CIRCLE1_RADIUS			= "circle_1_radius";
		public static final String	CIRCLE1_RADIUS_DEFAULT	= "16";
		public static final String	CIRCLE2_RADIUS			= "circle_2_radius";
		public static final String	CIRCLE2_RADIUS_DEFAULT	= "16";
		public static final String	RING_WIDTH				= "circle_width";
		public static final String	RING_WIDTH_DEFAULT		= "5";
		public static final String	CIRCLE_DETAIL			= "circle_detail";
		public static final String	CIRCLE_DETAIL_DEFAULT	= "32";

		/**
		 * Searched by name in onSharedPreferenceChanged. The "Random" entry has an empty array, so
		 * selecting it passes zero colors to setColorTheme.
		 */
		public static final ColorTheme[] themes			= {new ColorTheme("Random", new int[]{}),
		                                                   new ColorTheme("Jelly Bean", new int[]{0x030304, 0x227594, 0x5B5C5A, 0x222323, 0xFFFFFF, 0x0781AA}),
		                                                   new ColorTheme("Spring", new int[]{0xA4C8DE, 0xD0E087, 0xF6E1C6, 0xED3431, 0x66B8AA, 0x98CCB6, 0xCBB1D6, 0x546994, 0xFAAE7D}),
		                                                   new ColorTheme("Summer", new int[]{0x83CDBE, 0xF4989D, 0x1A87C8, 0xBB268C, 0xF4D312, 0xA1BD59, 0xA9A6D3, 0x6BBC79, 0x8FADAF}),
		                                                   new ColorTheme("Autumn", new int[]{0x3B6325, 0x8D281C, 0xCB3326, 0xB42223, 0xCE6901, 0xBD7801, 0x87A61D, 0x657632}),
		                                                   new ColorTheme("Winter", new int[]{0xA3CDE3, 0xCFD9E5, 0x6C7C93, 0xCEE2EB, 0xCFCFFF, 0xBCE4EC, 0x000000, 0x485357, 0x756C67, 0xC5C0BD}),
		                                                   new ColorTheme("Samus", new int[]{0xFF0000, 0xFFB114, 0x99E004, 0xFCF24B, 0xFFEAA7})};

	
		/**
		 * Holds 18 keys, the three category keys included. THEME, CIRCULAR_MOVEMENT and
		 * RANDOM_COLORS are not among them.
		 */
		public static final String[] ALL_SETTINGS 		= {
		                                                   CATEGORY_BEHAVIORS,
		                                                   CATEGORY_COLORS,
		                                                   CATEGORY_PERFORMANCE,
														   DARK_MODE,
														   DONATE,
		                                                   CIRCLE1_COLOR,
		                                                   CIRCLE2_COLOR,
		                                                   OVERLAP_COLOR,
		                                                   CIRCLE1_SPEED,
		                                                   CIRCLE2_SPEED,
		                                                   MAX_FRAMERATE,
		                                                   CIRCLE1_RADIUS,
		                                                   CIRCLE2_RADIUS,
		                                                   RING_WIDTH,
		                                                   CIRCLE_DETAIL,
		                                                   PAUSE,
		                                                   BACKGROUND_COLOR,
		                                                   OVERRIDE_OVERLAP
		                                                  };
	}

	
	/**
	 * The only preferences file the engine reads and listens to, so a setting reaches the renderer
	 * only if it is written here.
	 */
	public static final String SHARED_PREFS_NAME="com.dorvaren.interferingcircles.preferences";

	private final static String EVENTLOG_SOURCE = "InterferingCircles";

	public class RenderingEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * One Renderer per engine. It is released and set to null in onDestroy, which makes later
		 * preference callbacks do nothing.
		 */
		com.dorvaren.interferingcircles.Renderer	m_Renderer = new com.dorvaren.interferingcircles.Renderer();
		private SharedPreferences			m_Prefs = null;

		@Override @TargetApi(10)
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			// Only tap commands are acted on. The flag, once set, is never cleared, and no result
			// bundle is returned.
			if (action.equals(WallpaperManager.COMMAND_TAP)) {
				m_ReceivingCommands = true;
			}
			return null;
		}
		
		private boolean				m_ReceivingCommands = false;
		public RenderingEngine() {
			super();

			setRenderer( this.m_Renderer);
			// Continuous mode redraws every frame without waiting for render requests.
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			// Without this the wallpaper's window is not touchable and onTouchEvent never runs.
			setTouchEventsEnabled(true);
			
			this.m_Prefs 	        = getSharedPreferences(SHARED_PREFS_NAME,Context.MODE_PRIVATE);
			this.m_Prefs.registerOnSharedPreferenceChangeListener(this);
			// A null key makes the listener reload every setting once, so the renderer starts from
			// the saved values and not its own defaults.
			onSharedPreferenceChanged(this.m_Prefs, null);
			
			SharedPreferences.Editor e = m_Prefs.edit();
			// Pause is cleared each time an engine is created. If the stored value was true, the
			// commit notifies the registered listener, which then passes setPaused(false) to the
			// renderer.
			e.putBoolean(SETTINGS.PAUSE, false);
			e.commit();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			if ( this.m_Renderer != null ) this.m_Renderer.release();
			this.m_Renderer = null;
			// Unregistering stops this destroyed engine from receiving later preference changes.
			this.m_Prefs.unregisterOnSharedPreferenceChangeListener(this);

			// GetContext reads m_Current, so the service must have passed onCreate by this point.
			UnlockReceiver.Unregister(Wallpaper.GetContext());
		}

		public void onTouchEvent(MotionEvent event) {
			// Only the first five pointers are tracked, the length of m_Pointers. Extra fingers
			// are ignored. The whole event's action is applied to every pointer in it, except that a
			// finger lifting frees only the last slot: slots follow pointer indices, which close up.
			for ( int i = 0; i < event.getPointerCount() && i < Wallpaper.m_Pointers.length; ++i ) {
				if ( (event.getActionMasked() == MotionEvent.ACTION_DOWN) || (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) || (event.getActionMasked() == MotionEvent.ACTION_MOVE )) {
					Wallpaper.m_Pointers[i].X = event.getX(i);
					Wallpaper.m_Pointers[i].Y = event.getY(i);
					Wallpaper.m_Pointers[i].active = true;
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP || (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && i == event.getPointerCount() - 1)) {
					Wallpaper.m_Pointers[i].active = false;
				}
			}
			
			// Passes the event on so the base engine still handles it.
			super.onTouchEvent(event);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (this.m_Renderer != null) {
				this.m_Renderer.setDarkMode(prefs.getBoolean(SETTINGS.DARK_MODE, SETTINGS.DARK_MODE_DEFAULT));
				
				boolean random = false;
				String theme = prefs.getString(Wallpaper.SETTINGS.THEME, Wallpaper.SETTINGS.THEME_DEFAULT);
				
				// Random mode is on for every theme except THEME_CUSTOM.
				if (Wallpaper.SETTINGS.THEME_CUSTOM.equals(theme)) {
					random = false;
				} else {
					random = true;
				}
				this.m_Renderer.setRandomColors(random);
				
				if (random) {
					Log.d(EVENTLOG_SOURCE, String.format("Theme is %s", theme));
					
					// Linear search by name. If no theme matches, setColorTheme is not called and
					// the renderer keeps its previous colors.
					for (Wallpaper.SETTINGS.ColorTheme ct : Wallpaper.SETTINGS.themes) {
						if( ct.name.equals(theme) ) {
							Log.d(EVENTLOG_SOURCE, String.format("Found color theme with %d colors", ct.colors.length));
							this.m_Renderer.setColorTheme(ct.colors);
							break;
						}
					}
				} else {
					// Custom mode takes both circle colors and the background from the stored
					// ints.
					this.m_Renderer.setColor1(prefs.getInt(Wallpaper.SETTINGS.CIRCLE1_COLOR, SETTINGS.CIRCLE1_COLOR_DEFAULT));
					this.m_Renderer.setColor2(prefs.getInt(Wallpaper.SETTINGS.CIRCLE2_COLOR, SETTINGS.CIRCLE2_COLOR_DEFAULT));
					this.m_Renderer.setBackground(prefs.getInt(SETTINGS.BACKGROUND_COLOR, SETTINGS.BACKGROUND_COLOR_DEFAULT));
				}
				
				this.m_Renderer.setCircularMovement(prefs.getBoolean(Wallpaper.SETTINGS.CIRCULAR_MOVEMENT, Wallpaper.SETTINGS.CIRCULAR_MOVEMENT_DEFAULT));
				
				// Without the override, the overlap uses the background color. Example: override
				// off and background 0 gives setOverlapColor(0).
				if (prefs.getBoolean(SETTINGS.OVERRIDE_OVERLAP, SETTINGS.OVERRIDE_OVERLAP_DEFAULT)) {
					this.m_Renderer.setOverlapColor(prefs.getInt(SETTINGS.OVERLAP_COLOR, SETTINGS.OVERLAP_COLOR_DEFAULT));
				} else {
					this.m_Renderer.setOverlapColor(prefs.getInt(SETTINGS.BACKGROUND_COLOR, SETTINGS.BACKGROUND_COLOR_DEFAULT));
				}

				// A stored string that is not a number makes parseInt throw NumberFormatException
				// out of this listener, or out of the constructor on the first load.
				this.m_Renderer.setSpeed1(Integer.parseInt(prefs.getString(SETTINGS.CIRCLE1_SPEED, SETTINGS.CIRCLE1_SPEED_DEFAULT)));
				this.m_Renderer.setSpeed2(Integer.parseInt(prefs.getString(SETTINGS.CIRCLE2_SPEED, SETTINGS.CIRCLE2_SPEED_DEFAULT)));
				// The max_framerate number (default "50") is passed to setFrameDelay unchanged.
				this.m_Renderer.setFrameDelay(Integer.parseInt(prefs.getString(Wallpaper.SETTINGS.MAX_FRAMERATE, Wallpaper.SETTINGS.MAX_FRAMERATE_DEFAULT)));
				this.m_Renderer.setRadius1(Integer.parseInt(prefs.getString(Wallpaper.SETTINGS.CIRCLE1_RADIUS, Wallpaper.SETTINGS.CIRCLE1_RADIUS_DEFAULT)));
				this.m_Renderer.setRadius2(Integer.parseInt(prefs.getString(Wallpaper.SETTINGS.CIRCLE2_RADIUS, Wallpaper.SETTINGS.CIRCLE2_RADIUS_DEFAULT)));
				this.m_Renderer.setRingWidth(Integer.parseInt(prefs.getString(Wallpaper.SETTINGS.RING_WIDTH, Wallpaper.SETTINGS.RING_WIDTH_DEFAULT)));
				this.m_Renderer.setCircleDetail(Integer.parseInt(prefs.getString(Wallpaper.SETTINGS.CIRCLE_DETAIL, Wallpaper.SETTINGS.CIRCLE_DETAIL_DEFAULT)));

				// Pause is applied after every other setting.
				this.m_Renderer.setPaused(prefs.getBoolean(Wallpaper.SETTINGS.PAUSE, Wallpaper.SETTINGS.PAUSE_DEFAULT));
			}
		}
	}

	/**
	 * One touch slot. X and Y stay at -1 until the first touch, and active false marks the slot as
	 * free.
	 */
	public static class Pointer {
		public boolean active = false;
		public float X = -1;
		public float Y = -1;
	};

	
	/**
	 * Set in onCreate and not cleared in onDestroy. GetTexture returns null while it is null, and
	 * GetContext throws NullPointerException.
	 */
	private static Wallpaper m_Current = null;
	/**
	 * Static, so every engine shares and overwrites the same five slots. Its length is the limit
	 * on tracked fingers in onTouchEvent.
	 */
	public static Pointer[] m_Pointers = {new Pointer(), new Pointer(), new Pointer(), new Pointer(), new Pointer()}; 

	@Override
	public void onCreate() {
		super.onCreate();
		m_Current = this;	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Equals the five entries in m_Pointers. The touch loop bounds itself by m_Pointers.length
	 * instead.
	 */
	private static final int POINTER_COUNT = 5;
	
	public static Bitmap GetTexture(int id) {
		if ( Wallpaper.m_Current == null ) return null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inScaled false keeps the bitmap at its stored pixel size, with no scaling for screen
		// density.
		opts.inScaled = false;
		return BitmapFactory.decodeResource(Wallpaper.m_Current.getResources(), id, opts);
	}
	
	@Override
	public Engine onCreateEngine() {
		Log.d(EVENTLOG_SOURCE, "Starting up");
		// this.new binds the inner engine to this service instance. Each call makes a separate
		// engine with its own Renderer.
		return this.new RenderingEngine();
	}
	
	public static Context GetContext() {
		return Wallpaper.m_Current.getBaseContext();
	}

}
