/*
 * Robolectric tests of the GL helper types: circle ring geometry, ColorF interpolation and
 * snapping, ColorUpdater timing, ObjectGroup rendering with its GL state cache and detail level,
 * sprite atlas coordinates, strip normals and mipmapped texture upload. Rendering runs against a
 * RecordingGL, and the tests compare the calls of one recorded frame. LevelRecorder is a
 * Robolectric shadow that replaces GLUtils.texImage2D, so each uploaded level is listed instead of
 * sent to a GPU.
 */
package com.dorvaren.glUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.dorvaren.interferingcircles.Circle;
import com.dorvaren.interferingcircles.R;
import com.dorvaren.interferingcircles.Wallpaper;

import net.rbgrn.android.glwallpaperservice.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GlUtilsTest {
	private final RecordingGL gl = new RecordingGL();

	/**
	 * Wraps the drawing in beginFrame and endFrame and returns the frame's call names. For calls
	 * starting with "glEnable" or "glDisable", which includes glEnableClientState, the first
	 * argument is appended, so turning on texturing reads as "glEnable" followed by the
	 * GL_TEXTURE_2D value.
	 */
	private List<String> names(Runnable drawing) {
		gl.beginFrame();
		drawing.run();
		gl.endFrame();
		List<String> names = new ArrayList<String>();
		for (RecordingGL.Call call : gl.lastFrame())
			names.add(call.name + (call.name.startsWith("glEnable") || call.name.startsWith("glDisable") ? call.args[0] : ""));
		return names;
	}

	@Test
	public void aCircleIsRingsOfItsWidthEachAClosedStrip() {
		// By the checks below, the first argument fixes each strip at (4 + 1) * 2 = 10 indices and
		// the second gives 2 rings, with ring r spanning radii 2r + 1 to 2r + 2.
		Circle circle = new Circle(4, 2, 1f);
		assertEquals(2, circle.Objects.length);
		float[] radii = { 1, 2, 3, 4 };
		for (int ring = 0; ring < 2; ring++) {
			SimpleObject strip = circle.Objects[ring];
			assertEquals(GL10.GL_TRIANGLE_STRIP, strip.faceType);
			assertEquals((4 + 1) * 2, strip.faceCount);
			short[] faces = new short[strip.faceCount];
			strip.faces.get(faces);
			// The strip walks the ring's own vertices, inner and outer in turn, and ends where it began.
			for (int i = 0; i < 8; i++) {
				// Ring r owns the 8 consecutive vertices starting at r * 8, with even i on the
				// inner radius and odd i on the outer. For example, ring 1 with i = 3 is vertex 11
				// at radius radii[3] = 4.
				assertEquals(ring * 8 + i, faces[i]);
				float x = circle.vertices.get(faces[i] * 3), y = circle.vertices.get(faces[i] * 3 + 1);
				assertEquals(radii[ring * 2 + i % 2], Math.hypot(x, y), 1e-5);
			}
			// Indices 8 and 9 repeat 0 and 1, which closes the ring.
			assertEquals(faces[0], faces[8]);
			assertEquals(faces[1], faces[9]);
		}
	}

	@Test
	public void colorsInterpolateWithClampingAndSnapOntoTheirTarget() {
		// The int constructor reads ARGB, so 0xff8000ff gives a = 1, r = 128/255, g = 0 and b = 1.
		ColorF src = new ColorF(0, 0, 0, 0), dst = new ColorF(1, 0.5f, 0.2f, 1), c = new ColorF(0xff8000ff);
		assertArrayEquals(new float[] { 1, 128 / 255f, 0, 1 }, new float[] { c.a, c.r, c.g, c.b }, 1e-6f);
		// Factors below 0 or above 1 clamp to the source or the destination.
		c.interpolate(src, dst, -1);
		assertTrue(c.equals(src));
		c.interpolate(src, dst, 2);
		assertTrue(c.equals(dst));
		c.interpolate(src, dst, 0.25f);
		// A quarter of the way from zero to (1, 0.5, 0.2, 1) is (0.25, 0.125, 0.05, 0.25).
		assertArrayEquals(new float[] { 0.25f, 0.125f, 0.05f, 0.25f }, new float[] { c.r, c.g, c.b, c.a }, 1e-6f);

		ColorF target = new ColorF(1, 1, 1, 0.5f);
		c = new ColorF(0, 0, 0, 1);
		// With no rate, one step moves r from 0 to 0.1, a tenth of the way to 1, and reports no
		// arrival.
		assertFalse(c.snapTo(target));
		assertEquals(0.1f, c.r, 1e-6f);
		int steps = 1;
		// Counts rate-0.5 steps until snapTo reports arrival. A bound of 10 shows that it lands
		// exactly on the target instead of only approaching it.
		while (!c.snapTo(target, 0.5f))
			steps++;
		assertTrue(steps < 10);
		// Alpha ends at 1 although the target's is 0.5, so snapTo leaves alpha alone.
		assertArrayEquals(new float[] { 1, 1, 1, 1 }, new float[] { c.r, c.g, c.b, c.a }, 0);
	}

	@Test
	public void aColorUpdaterStepsOncePer50TicksUntilEveryTargetArrives() {
		ColorF a = new ColorF(1, 1, 1, 0), b = new ColorF(1, 1, 1, 0);
		ColorUpdater updater = new ColorUpdater(new ColorF[] { a, b }, 0.5f);
		// The constructor resets every colour to opaque black.
		assertArrayEquals(new float[] { 0, 0, 0, 1 }, new float[] { a.r, a.g, a.b, a.a }, 0);
		updater.setSource(0xffffff);
		// 49 ticks fall short of one 50-tick step, so nothing moves; the next single tick
		// completes the step, taking r from 0 to 0.5.
		updater.update(49);
		assertEquals(0, a.r, 0);
		updater.update(1);
		assertEquals(0.5f, a.r, 1e-6f);
		// A long gap still takes a single step, and its remainder carries over.
		updater.update(120);
		// The 120 ticks take r from 0.5 to 0.75 in one step. The 30 that follow could not make a
		// step on their own, so reaching 0.875 shows part of the 120 carried over.
		assertEquals(0.75f, b.r, 1e-6f);
		updater.update(30);
		assertEquals(0.875f, b.r, 1e-6f);
		// When no colour is still moving, every channel has reached white and the source is
		// cleared.
		while (updater.active())
			updater.update(50);
		assertEquals(1, a.r, 0);
		assertEquals(1, b.b, 0);
		assertNull(updater.getSource());
	}

	@Test
	public void renderSwitchesGlStateOnlyWhenItsCacheDiffers() {
		// A single ring has 8 vertices, so 16 floats give two texture coordinates per vertex.
		final ObjectGroup group = new Circle(4, 1, 1f);
		group.MakeTexCoords(new float[16]);
		final RenderContext context = new RenderContext();
		context.setTextureIDs(new int[] { 11, 22 });
		Material textured = new Material(1, 1, new ColorF(1, 1, 1, 1));
		Material translucent = new Material(1, new ColorF(1, 0, 0, 0.5f), false);
		final Material[][] materials = { { textured }, { translucent } };
		// Each frame renders the same group twice through one shared context, first with the
		// textured material and then with the translucent one.
		Runnable draw = new Runnable() {
			public void run() {
				for (Material[] mats : materials) {
					group.Objects[0].materials = mats;
					group.Render(gl.gl, context);
				}
			}
		};
		List<String> first = names(draw);
		assertEquals(List.of("glVertexPointer", "glEnable" + GL10.GL_TEXTURE_2D, "glEnableClientState" + GL10.GL_TEXTURE_COORD_ARRAY, "glBindTexture", "glTexCoordPointer"), first.subList(0, 5));
		// The bound id is 22, entry 1 of the ids given to the context.
		assertEquals(22, gl.lastFrame().get(3).args[1]);
		// Moving to the translucent material turns texturing off and blending on. Blending stays
		// on to the end of the frame because that material is drawn last.
		assertTrue(first.contains("glDisable" + GL10.GL_TEXTURE_2D));
		assertTrue(first.contains("glEnable" + GL10.GL_BLEND));
		assertFalse(first.contains("glDisable" + GL10.GL_BLEND));
		// Drawn again, the vertices and texture coordinates are still set; the switches between
		// the two materials remain.
		List<String> second = names(draw);
		// No glVertexPointer or glTexCoordPointer come first this time. The cache still holds the
		// translucent state from the previous frame, so the frame opens by turning texturing back
		// on and blending off.
		assertEquals(List.of("glEnable" + GL10.GL_TEXTURE_2D, "glEnableClientState" + GL10.GL_TEXTURE_COORD_ARRAY, "glBindTexture", "glDisable" + GL10.GL_BLEND), second.subList(0, 4));

		// Only the most detailed variant within the detail level is drawn.
		Material fine = new Material(50, new ColorF(0, 1, 0, 1), false);
		Material coarse = new Material(1, new ColorF(0, 0, 1, 1), false);
		coarse.higher_detail_material = fine;
		materials[0] = new Material[] { coarse, fine };
		materials[1] = new Material[0];
		try {
			// At level 100, fine is drawn (green 1). At level 10, fine's first argument of 50 lies
			// above the level and only coarse is drawn (green 0). In both cases exactly one
			// glColor4f is issued.
			for (int level : new int[] { 100, 10 }) {
				ObjectGroup.setDetailLevel(level);
				names(draw);
				int drawn = 0;
				for (RecordingGL.Call call : gl.lastFrame())
					if (call.name.equals("glColor4f")) {
						drawn++;
						assertEquals(level == 100 ? 1f : 0f, call.args[1]);
					}
				assertEquals(1, drawn);
			}
		} finally {
			// The detail level is static, so it is restored even when an assertion fails, keeping
			// later tests at the default.
			ObjectGroup.setDetailLevel(100);
		}
	}

	@Test
	public void spritesMapAtlasPixelsAndFlipOrTurn() {
		// The pixel rectangle 64..128 by 0..64 in a 256-pixel atlas maps to u 0.25..0.5 and v
		// 0..0.25. The corners are listed as (u, v) pairs: top left, top right, bottom left,
		// bottom right.
		Sprite sprite = new Sprite(3, 64, 0, 128, 64, 256);
		assertArrayEquals(new float[] { 0.25f, 0, 0.5f, 0, 0.25f, 0.25f, 0.5f, 0.25f }, sprite.getCoords(), 0);
		assertArrayEquals(new float[] { 0.5f, 0, 0.25f, 0, 0.5f, 0.25f, 0.25f, 0.25f }, sprite.Flip(true, false).getCoords(), 0);
		assertArrayEquals(new float[] { 0.25f, 0.25f, 0.5f, 0.25f, 0.25f, 0, 0.5f, 0 }, sprite.Flip(false, true).getCoords(), 0);
		assertArrayEquals(new float[] { 0.5f, 0.25f, 0.25f, 0.25f, 0.5f, 0, 0.25f, 0 }, sprite.Flip(true, true).getCoords(), 0);
		assertArrayEquals(sprite.getCoords(), sprite.Flip(false, false).getCoords(), 0);
		// A turned sprite keeps its turn when flipped.
		Sprite turned = new Sprite(3, 0.25f, 0, 0.5f, 0.25f, true);
		assertArrayEquals(new float[] { 0.5f, 0.25f, 0.5f, 0, 0.25f, 0.25f, 0.25f, 0 }, turned.Flip(true, true).getCoords(), 0);
		// Turned, the upper right and lower left corners trade places.
		assertArrayEquals(new float[] { 0.5f, 0, 0.5f, 0.25f, 0.25f, 0, 0.25f, 0.25f }, sprite.Rotate90(true).getCoords(), 0);
		// Turning keeps the texture id.
		assertEquals(3, sprite.Rotate90(false).m_textureID);
	}

	@Test
	public void stripNormalsFaceOneWayAndAFlatFirstFaceLeavesItsNormalUnset() {
		// A strip bent along its middle edge, so its two faces have different normals.
		float[] vertices = { 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 1 };
		SimpleObject strip = new SimpleObject(1);
		strip.faceType = GL10.GL_TRIANGLE_STRIP;
		strip.CalcNormals(new short[] { 0, 1, 2, 3 }, vertices);
		float n = (float) (1 / Math.sqrt(3));
		float[] normals = new float[12];
		strip.normals.get(normals);
		assertArrayEquals(new float[] { 0, 0, -1, n, n, -n, n, n, -n, n, n, -n }, normals, 1e-6f);
		// The first face repeats a vertex, so it has no normal and none before it.
		strip.CalcNormals(new short[] { 0, 0, 1, 2 }, vertices);
		strip.normals.get(normals);
		// Vertex 3 reads zero although the previous call set it, so each call starts from a
		// cleared buffer. Face (0, 1, 2), as the second strip face, gives (0, 0, 1).
		assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0 }, normals, 1e-6f);
	}

	/** Records each texture level that is uploaded. */
	@Implements(GLUtils.class)
	public static class LevelRecorder {
		/**
		 * Static and shared between tests, so the test clears it just before the upload it checks.
		 */
		static final List<String> levels = new ArrayList<String>();

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			levels.add(level + ":" + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
	}

	@Test
	@Config(shadows = LevelRecorder.class)
	public void aTextureFromTheResourcesIsUploadedWithEveryMipLevel() {
		// The Wallpaper service is created before its static GetTexture is called.
		Robolectric.setupService(Wallpaper.class);
		Bitmap icon = Wallpaper.GetTexture(R.drawable.icon);
		assertEquals(48, icon.getWidth());
		LevelRecorder.levels.clear();
		names(new Runnable() {
			public void run() {
				Texture.loadTexture(gl.gl, icon, -1);
			}
		});
		// Each level halves the previous one down to 1x1, where 3 halves to 1: six levels from 48.
		assertEquals(List.of("0:48x48", "1:24x24", "2:12x12", "3:6x6", "4:3x3", "5:1x1"), LevelRecorder.levels);
		assertTrue(gl.lastFrame().toString().contains("glTexParameterf[" + GL10.GL_TEXTURE_2D + ", " + GL10.GL_TEXTURE_MIN_FILTER + ", " + (float) GL10.GL_LINEAR_MIPMAP_LINEAR + "]"));
	}
}
