/*
 * Stand-in for the GLWallpaperService library (net.rbgrn.android.glwallpaperservice), which no
 * package registry serves. Written from this project's callers alone: a WallpaperService whose
 * GLEngine hands its Renderer the surface's creation and size, then draws frame after frame while
 * the engine is visible and has a surface. This machine has no OpenGL, so the GL10 handed on is
 * RecordingGL's stand-in for the graphics hardware.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	/** Draws an engine's surface, called as GLSurfaceView calls its renderer. */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		/** The refresh of a 60 Hz display, one frame each in continuous mode. */
		private static final long FRAME_MS = 16;

		// Frames run on the engine's looper, whose clock is the one the renderer times with.
		private final Handler m_Handler = new Handler(Looper.myLooper());
		private final RecordingGL m_GL = new RecordingGL();
		private Renderer m_Renderer;
		private int m_RenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private boolean m_HasSurface = false;
		private boolean m_Visible = false;
		private final Runnable m_Frame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		public void setRenderer(Renderer renderer) {
			m_Renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			m_RenderMode = renderMode;
		}

		/** The GL that the renderer draws with, for the host to read the frames from. */
		public RecordingGL getGL() {
			return m_GL;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			m_HasSurface = true;
			// The config is always null here; the library hands on the EGL config it chose.
			m_Renderer.onSurfaceCreated(m_GL.gl, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			m_Renderer.onSurfaceChanged(m_GL.gl, width, height);
			requestFrame();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			m_Visible = visible;
			requestFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			m_HasSurface = false;
			m_Handler.removeCallbacks(m_Frame);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			m_HasSurface = false;
			m_Handler.removeCallbacks(m_Frame);
			super.onDestroy();
		}

		private void requestFrame() {
			m_Handler.removeCallbacks(m_Frame);
			if (m_HasSurface && m_Visible)
				m_Handler.post(m_Frame);
		}

		private void drawFrame() {
			m_GL.beginFrame();
			m_Renderer.onDrawFrame(m_GL.gl);
			m_GL.endFrame();
			if (m_RenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
				m_Handler.postDelayed(m_Frame, FRAME_MS);
		}
	}
}
