/*
 * Stand-in for the graphics hardware, which is not rebuilt here: the GL10 it hands out is a
 * java.lang.reflect.Proxy that records each call, with its arguments, for the frame being drawn,
 * and answers 0, false or null. Nothing is drawn.
 */
package net.rbgrn.android.glwallpaperservice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RecordingGL implements InvocationHandler {

	/** One GL call and its arguments. */
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.toString(args);
		}
	}

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	private List<Call> m_Calls = new ArrayList<Call>();
	private List<Call> m_LastFrame = new ArrayList<Call>();

	public void beginFrame() {
		m_Calls = new ArrayList<Call>();
	}

	public void endFrame() {
		m_LastFrame = m_Calls;
	}

	/** The calls of the last frame drawn in full. */
	public List<Call> lastFrame() {
		return m_LastFrame;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		m_Calls.add(new Call(method.getName(), args == null ? new Object[0] : args));
		Class<?> type = method.getReturnType();
		if (type == int.class)
			return 0;
		if (type == boolean.class)
			return false;
		// glGetString answers null here, where a real GL10 gives a string.
		return null;
	}
}
