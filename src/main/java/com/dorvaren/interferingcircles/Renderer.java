package com.dorvaren.interferingcircles;

import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.ColorUpdater;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.RenderContext;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class Renderer implements GLWallpaperService.Renderer  {
	/* Log tag */
	private static final String EVENTLOG_SOURCE = "Renderer";
	/* Time tracking, in milliseconds */
	private static long 		start_tick = 0;
	private long				m_LastTick = 0;
	/* General color scheme */
	private ColorF				m_BackgroundColor = new ColorF(0);
	private RenderContext		m_RenderContext;
	public static ColorUpdater[] m_Colors;
	Circle 						m_Circle = null;
	private float				m_ScreenWidth;
	private float				m_ScreenHeight;
	private float				m_SceneWidth;
	private float				m_SceneHeight;
	private float				m_Left;
	private float				m_Right;
	private float				m_Bottom;
	private float				m_Top;
	/* Circles' radii from the center */
	private float				m_Radius1;
	private float				m_Radius2;
	private float				m_SnapFactor;
	/* Color update state */
	private Random				m_Rand;
	private int[]				m_ColorTheme;
	private boolean 			m_RandomColors;
	/* Circle movement state */
	private boolean 			m_CircularMovement;
	private boolean				m_Snapping;
	private boolean				m_DarkMode;
	/* General timing control */
	private boolean				m_Paused;
	/* Ring render details */
	private int 				m_CircleDetail;
	private int					m_NewCircleDetail;
	private float				m_CircleWidth;
	private float				m_NewCircleWidth;
	/* Circle rotators and accelerators */
	CircleRotator               C1Rotator;
	CircleRotator               C2Rotator;
	CircleAccelerator           C1accel;
	CircleAccelerator           C2accel;
	/* Custom framerate */
	private static int m_FrameDelay= 50; 
	/* Materials for the first circle, the second circle and their overlap region */
    public static Material[] Circle1Mats = new Material[] { new Material(1, new ColorF(1.0f,1.0f,1.0f,1.0f),false) };
    public static Material[] Circle2Mats = new Material[] { new Material(1, new ColorF(0.0f,0.0f,0.0f,1.0f),false) };
    public static Material[] OverlapMats = new Material[] { new Material(1, new ColorF(0.0f,0.0f,1.0f,1.0f),false) };
    
    /* Constructor: initialize color and movement state */
	public Renderer()
	{
		// Rate is in radians per millisecond, because tick() adds rate times the frame delta in
		// ms; PI/20 turns about 0.157 rad every ms.
		C1Rotator = new CircleRotator((float) Math.PI/20.0f);
		C2Rotator = new CircleRotator((float) (Math.PI/11.0));
		m_Rand = new Random();
		m_CircularMovement = false;
		m_Snapping = false;
		m_DarkMode = false;
		/* The scene is rendered in terms of a [-2,2]x[-2,2] rectangle which then gets stretched
		 * along its shorter dimension.
		 */
		m_Radius1 = 1.6f; 
		m_Radius2 = 1.6f;
		m_SnapFactor = 0.05f;
		m_RandomColors = false;
		m_RenderContext = new RenderContext();
		m_ColorTheme = null;
		m_Paused = false;
		
		
		// Each updater wraps the color object of the matching material, in the order circle 1,
		// circle 2, overlap; setColor1/2 and setOverlapColor index into this order.
		m_Colors = new ColorUpdater[] { // Color of the first circle
								      new ColorUpdater(new ColorF[] { Circle1Mats[0].color            },0.20f), 
								      // Color of the second circle
								      new ColorUpdater(new ColorF[] { Circle2Mats[0].color            },0.20f),
								      // The overlap color
								      new ColorUpdater(new ColorF[] { OverlapMats[0].color            },0.2f)
		};
		C1accel = new CircleAccelerator();
	    C2accel = new CircleAccelerator();
	    C1accel.m_X = 2.0f;
	    C1accel.m_Y = 0.0f;
	    C1accel.m_YVel = 2.2f;
	    C2accel.m_X = -2.0f;
	    C2accel.m_Y = 0.0f;
	    C2accel.m_YVel = 2.2f;
	    // Circle detail; the new value is applied on the next frame
	    m_CircleDetail = 32;
	    // Detail differs from m_CircleDetail and width from m_NewCircleWidth, so the first frame
	    // always builds the Circle; onDrawFrame needs m_Circle to exist before it draws.
	    m_NewCircleDetail = 3;
	    // Ring width; the current width is moved towards the new width frame by frame
	    m_CircleWidth = 0.0f;
	    m_NewCircleWidth = 0.5f;
	}
	/**
	 * OS-invoked handler called when the GL is initialized.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // Enable Vertex Buffers
		gl.glDisable(GL10.GL_CULL_FACE); // disable culling
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NEAREST);
		init();
	}
	/**
	 * Initialize receiver state.
	 */
	private void init() {
		UnlockReceiver.Register(Wallpaper.GetContext());
	}
	/**
	 * OS-invoked handler called when the GL canvas is composed, rotated or otherwise re-sized
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		m_ScreenWidth = w;
		m_ScreenHeight = h;
		float ratio = (float) w / h;
		/* The scene is rendered in terms of a [-2,2]x[-2,2] rectangle which then gets stretched
		 * along its shorter dimension
		 */
		if(w > h) {
			m_Left = -2*ratio;
			m_Right = 2 * ratio;
			m_Bottom = -2.0f;
			m_Top = 2.0f;
		} else {
			m_Left = -2.0f;
			m_Right = 2.0f;
			m_Bottom = -2.0f/ratio;
			m_Top = 2.0f/ratio;
		}
		m_SceneWidth = m_Right - m_Left;
		m_SceneHeight = m_Top - m_Bottom;
		GLU.gluOrtho2D(gl, m_Left, m_Right, m_Bottom, m_Top);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	/**
	 * A point in scene coordinates.
	 */
	private class Point {
		float x, y;
		public Point(float newX, float newY) { x = newX; y = newY; }
	}
	/**
	 * Converts screen pixel coordinates to scene coordinates.
	 * @param screenX horizontal screen position
	 * @param screenY vertical screen position, growing downwards
	 * @return the matching point in the scene
	 */
	public Point screenToScene(float screenX, float screenY) {
		// Screen y grows downwards and scene y upwards, hence the subtraction from m_Top.
		return new Point(screenX/m_ScreenWidth*m_SceneWidth + m_Left,
				         m_Top - screenY/m_ScreenHeight*m_SceneHeight);
	}
	/**
	 * Moves a value towards a destination by the given factor, jumping to the
	 * destination once it is closer than the threshold.
	 * @param cur current value
	 * @param dest destination value
	 * @param factor fraction of the remaining distance to move
	 * @param threshold distance below which the destination is taken
	 * @return the new value
	 */
	private static float snap(float cur, float dest, float factor, float threshold) {
		float d = cur-dest;
		if(Math.abs(d) < threshold)
			return dest;
		// Moves by factor of the remaining distance, e.g. cur 1, dest 0, factor 0.05 gives 0.95.
		return cur - d*factor;
	}
	/**
	 * The OS calls this method to draw a frame.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		/* Gradually adjust the ring width. This results in an interesting transition effect.
		 */
		if(m_CircleWidth != m_NewCircleWidth) {
			// Eases 30% of the remaining gap per frame and snaps once within 0.05; from 0 towards
			// 0.5 the first frame gives 0.15. The ring is rebuilt on every frame of the
			// transition.
			m_CircleWidth -= (m_CircleWidth-m_NewCircleWidth)*0.3f;
			if(Math.abs(m_CircleWidth-m_NewCircleWidth) < 0.05)
				m_CircleWidth = m_NewCircleWidth;
			// Segment count scales inversely with width, e.g. width 0.15 gives ceil(4/0.15) = 27.
			m_Circle = new Circle(m_NewCircleDetail,(int) Math.ceil(4.0/m_CircleWidth),m_CircleWidth);
			m_CircleDetail = m_NewCircleDetail; 
		} else { 
			if(m_CircleDetail != m_NewCircleDetail) {
				m_Circle = new Circle(m_NewCircleDetail,(int) Math.ceil(4.0/m_NewCircleWidth),m_NewCircleWidth);
				m_CircleWidth = m_NewCircleWidth;
				m_CircleDetail = m_NewCircleDetail;
			}
		}
		// Static, so only the first frame of any renderer instance takes this branch; it seeds
		// m_LastTick so the first delta is near zero.
		if(start_tick == 0)
		{
			try { Thread.sleep(100); } 
			catch(InterruptedException ie) { ie.printStackTrace(); }
			start_tick = SystemClock.uptimeMillis();
			m_LastTick = start_tick;
		}
		long tick = SystemClock.uptimeMillis();
		gl.glClearColor(m_BackgroundColor.r, m_BackgroundColor.g, m_BackgroundColor.b, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		/* Clamp long updates: if the set of updates needed to catch up is too long,
		 * the wallpaper might "jump" around because it is trying to go too fast.
		 */
		long delta = tick-m_LastTick; 
		// Colors get the real elapsed time before the clamp and pause below, so they keep fading
		// while the circles are paused.
		updateColors(delta);
		m_LastTick = tick;
		// A gap over 100 ms, such as after the surface was hidden, is treated as a 10 ms step
		// instead.
		if(delta > 100) delta = 10;
		if(m_Paused) delta = 0;
		C1Rotator.tick(delta);
		C2Rotator.tick(delta);
		float offset = C1Rotator.Offset();
		if(m_CircularMovement == false)
		{
		    // Circles attract each other and a point orbiting near the origin; a touch adds a much
		    // stronger pull. The Move calls must come after all accelerations of the frame.
		    C1accel.AccelerateTowards(C2accel.m_X, C2accel.m_Y, 12.5f, (int) delta);
			C1accel.AccelerateTowards((float) (-0.15 * Math.cos(offset)),(float) (0.15 * Math.sin(offset)), 100.0f, (int) delta);
		    C2accel.AccelerateTowards(C1accel.m_X, C1accel.m_Y, 12.5f, (int) delta);
		    C2accel.AccelerateTowards((float) (-0.15 * Math.cos(offset)),(float) (0.15 * Math.sin(offset)), 100.0f, (int) delta);
			if(Wallpaper.m_Pointers[0].active) {
				Point touchPoint = screenToScene(Wallpaper.m_Pointers[0].X, Wallpaper.m_Pointers[0].Y);
				Log.d(EVENTLOG_SOURCE, String.format("accelerating toward (%f, %f)",touchPoint.x,touchPoint.y));
				C1accel.AccelerateTowards(touchPoint.x,touchPoint.y, 1000, (int) delta);
				C2accel.AccelerateTowards(touchPoint.x,touchPoint.y, 1000, (int) delta);
			}
			C2accel.Move();
			C1accel.Move();
		} else {
			if(m_Snapping) {
				float C1X = (float) (-m_Radius1 * Math.cos(C1Rotator.Offset()));
				float C1Y = (float) (m_Radius1 * Math.sin(C1Rotator.Offset()));
				float C2X = (float) (m_Radius2 * Math.cos(C2Rotator.Offset()));
				float C2Y = (float) (m_Radius2 * Math.sin(C2Rotator.Offset()));
				C1accel.m_X = snap(C1accel.m_X,C1X,m_SnapFactor,0.025f);
				C1accel.m_Y = snap(C1accel.m_Y,C1Y,m_SnapFactor,0.025f);
				C2accel.m_X = snap(C2accel.m_X,C2X,m_SnapFactor,0.025f);
				C2accel.m_Y = snap(C2accel.m_Y,C2Y,m_SnapFactor,0.025f);
				// Snapping ends only when all four coordinates have reached their targets exactly,
				// which snap() guarantees once within the 0.025 threshold.
				m_Snapping = (C1X != C1accel.m_X || C1Y != C1accel.m_Y || C2X != C2accel.m_X || C2Y != C2accel.m_Y);
				// Factor grows each frame so the snap always converges: 0.05 becomes 1 - 0.95*0.99
				// = 0.0595 on the next frame.
				m_SnapFactor = 1.0f-(1.0f-m_SnapFactor)*0.99f;
			} else {
				C1accel.m_X = (float) (-m_Radius1 * Math.cos(C1Rotator.Offset()));
				C1accel.m_Y = (float) (m_Radius1 * Math.sin(C1Rotator.Offset()));
				C2accel.m_X = (float) (m_Radius2 * Math.cos(C2Rotator.Offset()));
				C2accel.m_Y = (float) (m_Radius2 * Math.sin(C2Rotator.Offset()));
			}
		}
		// Draw Circle 1
		gl.glTranslatef(C1accel.m_X, C1accel.m_Y, 0.0f);
		// Set materials
		for(int i=0; i<m_Circle.Objects.length; i++)
			m_Circle.Objects[i].materials = Circle1Mats;
		// Circle 1 writes depth at z = 0 wherever it covers.
		gl.glDepthFunc(GL10.GL_LEQUAL);
		m_Circle.Render(gl, m_RenderContext);
		// Draw Circle 2
		// Reset so circle 2 is translated from the origin, not from circle 1's position.
		gl.glLoadIdentity();
		gl.glTranslatef(C2accel.m_X, C2accel.m_Y, 0.0f);
		// Set materials for the overlap region
		for(int i=0; i<m_Circle.Objects.length; i++)
			m_Circle.Objects[i].materials = OverlapMats;
		// Overlay pass
		gl.glDepthFunc(GL10.GL_EQUAL);
		m_Circle.Render(gl, m_RenderContext);
		// Set materials for the non-overlapped region
		for(int i=0; i<m_Circle.Objects.length; i++)
			m_Circle.Objects[i].materials = Circle2Mats;
		gl.glDepthFunc(GL10.GL_NOTEQUAL);
		m_Circle.Render(gl, m_RenderContext);
		
		/* Support for custom framerates: we wait the difference between the provided delay and
		 * the time it took to render the frame.
		 */
		if(m_FrameDelay > 0) {
			long elapsed = SystemClock.uptimeMillis()-tick;
			// Only the unused part of the delay is slept; a frame slower than the delay is not
			// delayed further.
			if(elapsed < m_FrameDelay)
				try {
					Thread.sleep(m_FrameDelay-elapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
		}
	}
	
	
	/*
	 * A state machine for computing a circle's X & Y
	 * circular motion for a set of given parameters
	 */
	private class CircleRotator {
		private float m_Offset;
		private float m_Rate;
		public CircleRotator(float rate) {
			m_Offset = 0.0f;
			m_Rate = rate;
		}
		public void tick(long period) {
			m_Offset += m_Rate*period;
			// Subtracts whole turns, so even a step larger than 2*PI stays within one turn.
			while(m_Offset > 2*Math.PI)
				m_Offset -= 2*Math.PI;
		}
		public void setSpeed(float newRate) {
			// newRate 10 gives PI/10/100, about 0.0031 rad per ms; larger values turn slower.
			m_Rate = (float) (Math.PI/newRate)/100.0f;
		}
		public float Offset() { return m_Offset; } 
	}
	
	/*
	 * CircleAccelerator: advanced circle mechanics. This object
	 * manages the acceleration state of the circles.
	 */
	private class CircleAccelerator {
		/* 
		 * The circular acceleration tries to direct the circle to move towards (X1,Y1).
		 */
		private float m_Interval;
		private float m_Inertia;
		public float  m_X, m_Y;
		public float  m_XVel, m_YVel;
		public CircleAccelerator() {
			 m_X = 1.0f;
			 m_Y = 1.0f;
			 m_XVel = 0.0f;
			 m_YVel = 0.0f;
			 m_Inertia = 1.0f;
		}
		public void AccelerateTowards(float X1, float Y1, float Magnitude, int Delta) {
			float xDiff = m_X-X1;
			float yDiff = m_Y-Y1;
			float sqDist = xDiff*xDiff+yDiff*yDiff;
			// Distance is clamped to at least 1 so the inverse-square pull stays bounded and the
			// division below never hits zero.
			if(sqDist < 1.0f)
				sqDist = 1.0f;
			float Acceleration = Magnitude/(m_Inertia*sqDist);
			float Distance = (float) Math.sqrt(sqDist);
			m_Interval = (Delta)/1000.0f;
			xDiff /= Distance;
			yDiff /= Distance;
			// Velocity change uses the interval squared; Move then uses the interval stored by the
			// last call in the same frame.
			m_XVel -= xDiff*Acceleration*m_Interval*m_Interval;
			m_YVel -= yDiff*Acceleration*m_Interval*m_Interval;
		}
		public void setInertia(float newInertia) {
			// Slider value 54 gives inertia 1, the constructor default.
			m_Inertia = newInertia/54.0f;
			Log.d(EVENTLOG_SOURCE, String.format("Inertia: %f",m_Inertia));
		}
		public void Move() {
			m_X += m_XVel*m_Interval;
			// Reverses with 30% loss only when moving outward past ±2.1, so a circle already
			// heading back is not flipped again.
			if((m_X > 2.1f && m_XVel > 0.0f) || (m_X < -2.1f && m_XVel < 0.0f))
				m_XVel *= -0.7f;
			m_Y += m_YVel*m_Interval;
			if((m_Y > 2.1f && m_YVel > 0.0f) || (m_Y < -2.1f && m_YVel < 0.0f))
				m_YVel *= -0.7f;
		}
	};
	
	public void release() {
	}
	/**
	 * Dark mode: scales down newly chosen colors.
	 * @param newMode
	 */
	public void setDarkMode(boolean newMode) {
		m_DarkMode = newMode;
	}
	public void setRandomColors(boolean newRandom) {
		m_RandomColors = newRandom;
	}
	public void setCircularMovement(boolean newMovement) {
		m_CircularMovement = newMovement;
		// Turning circular movement on eases the circles onto their orbits instead of jumping; the
		// factor restarts at 0.05 each time.
		m_Snapping = m_CircularMovement;
		m_SnapFactor = 0.05f;
	}
	public void setSpeed1(float newSpeed) {
		C1Rotator.setSpeed(newSpeed);
		C1accel.setInertia(newSpeed);
	}
	public void setSpeed2(float newSpeed) {
		C2Rotator.setSpeed(0.6f + newSpeed);
		C2accel.setInertia(newSpeed);
	}
	private void updateColors(long ms) {
		/*
		 * Update each color dynamically
		 */
		for(ColorUpdater cu: m_Colors) {
			cu.update(ms);
			/*
			 * Once the color reached its destination, we pick another one if we
			 * are running in random color mode.
			 */
			if(m_RandomColors && !cu.active()) {
				cu.setFactor((float) Math.random()*0.05f+0.001f);
				// An empty or null theme falls back to a fully random color.
				if(m_ColorTheme != null && m_ColorTheme.length >= 1)
					cu.setSource(m_ColorTheme[m_Rand.nextInt(m_ColorTheme.length)]);
				else
					cu.setSource(ColorF.randomColor());
				// Darkening scales the new target color to 35% of its components.
				if(m_DarkMode) {
					cu.getSource().r *= 0.35f;
					cu.getSource().g *= 0.35f;
					cu.getSource().b *= 0.35f;
				}
			}
		}
	}
	public void setColorTheme(int[] newTheme) {
		m_ColorTheme = newTheme;
		// An empty or null theme is stored but leaves the current colors untouched.
		if(newTheme == null || newTheme.length <= 0)
			return;
		for(int i=0; i<m_Colors.length; i++) {
			setColor(m_ColorTheme[m_Rand.nextInt(m_ColorTheme.length)],i);
		}
	}
	private void setColor(int newColor, int colorID) {
		m_Colors[colorID].setFactor(0.10f);
		m_Colors[colorID].setSource(newColor);
		if(m_DarkMode) {
			m_Colors[colorID].getSource().r *= 0.35f;
			m_Colors[colorID].getSource().g *= 0.35f;
			m_Colors[colorID].getSource().b *= 0.35f;			
		}
		Log.d(EVENTLOG_SOURCE, String.format("new color %d: %x",colorID,newColor));
	}
	public void setColor1(int newColor1) {
		setColor(newColor1,0);
		
	}
	public void setColor2(int newColor2) {
		setColor(newColor2,1);
	}
	public void setOverlapColor(int newOverlapColor) {
		setColor(newOverlapColor,2);
	}
	public void setFrameDelay(int newDelay) {
		m_FrameDelay = newDelay;
	}
	public void setRadius1(int newRadius1) {
		m_Radius1 = newRadius1/10.0f;
	}
	public void setRadius2(int newRadius2) {
		// Offset of 0.1 keeps the radii unequal for equal slider values, e.g. 16 gives 1.61 versus
		// 1.6.
		m_Radius2 = (newRadius2+.1f)/10.0f;
	}
	public void setRingWidth(int newWidth) {
		Log.d(EVENTLOG_SOURCE, String.format("width: %d",newWidth));
		m_NewCircleWidth = newWidth/10.0f;
	}
	public void setCircleDetail(int newDetail) {
		m_NewCircleDetail = newDetail;
	}
	public void setPaused(boolean newPauseState) {
		m_Paused = newPauseState;
	}
	public void setBackground(int newBackground) {
		m_BackgroundColor = new ColorF(newBackground);
	}
}
