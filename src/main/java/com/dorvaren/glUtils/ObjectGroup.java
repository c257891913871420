/*
 * Holds vertex and texture coordinate buffers shared by several SimpleObjects, each of which draws
 * its own index list from them. Render chooses, per object and material, what to draw from a
 * static detail level. It records GL state in a RenderContext so that unchanged texture, blend and
 * lighting settings are not sent again. SimpleRender and FastRender skip the material logic and
 * draw every object's faces directly.
 */
package com.dorvaren.glUtils;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// class ObjectGroup : Defines a group of related primitive objects
// (points, lines, polygons).  Even though the Objects could have
// their own components, they all share the same set of render methods
// so they can be treated as a single unit when that's more convenient

public class ObjectGroup
{
	static final String TAG = "glUtils.ObjectGroup";
	/**
	 * Gates only the dumpCoords logging.
	 */
	public static boolean DEBUG = true;

	public interface AnimatedObject
	{
		boolean isAlive();
		void render(GL10 gl, RenderContext context);
		void click(int id);
		boolean canClick();
		void tick(int tickCount);
		float getX();
		float getY();
	}
	/**
	 * Three floats per vertex, indexed by the unsigned short face lists of the objects in Objects.
	 */
	public FloatBuffer vertices; 
	public FloatBuffer textureCoords; 
	public SimpleObject[] Objects;

	/**
	 * Static, so one value applies to every group. Render draws only objects and materials whose
	 * detail_level is at most this.
	 */
	private static int m_DetailLevel = 100;

	public static void setDetailLevel(int level)
	{
		m_DetailLevel = level;
	}


	/**
	 * Copies coordinates into a direct native-order buffer, 4 bytes per float, rewound so GL reads
	 * from the start; MakeTexCoords does the same with two floats per vertex.
	 */
	public void MakeVertices(float[] VertexCoords) 
	{ 
		ByteBuffer sbb = ByteBuffer.allocateDirect( VertexCoords.length * 4); 
		sbb.order(ByteOrder.nativeOrder()); 
		vertices = sbb.asFloatBuffer(); 
		vertices.put(VertexCoords); 
		((Buffer) vertices).position(0); 
	}

	public void MakeTexCoords(float[] texCoords)
	{
		ByteBuffer tbb = ByteBuffer.allocateDirect( texCoords.length * 4); 
		tbb.order(ByteOrder.nativeOrder()); 
		textureCoords = tbb.asFloatBuffer(); 
		textureCoords.put(texCoords); 
		((Buffer) textureCoords).position(0); 
	}

	public void dumpCoords(String name, float[] points)
	{
		if (DEBUG)
		{
			Log.d(TAG, String.format("Coordinates for %s --------", name));
			for(int i = 0; i < points.length / 3; ++i)
			{
				Log.d(TAG, String.format("%d: (%f, %f, %f)", i, points[(i * 3) + 0],points[(i * 3) + 1],points[(i * 3) + 2]));
			}
		}
	}

	/**
	 * texCoords must hold at least two floats for each three-float point.
	 */
	public void dumpCoords(String name, float[] points, float[] texCoords)
	{
		if (DEBUG)
		{
			Log.d(TAG, String.format("Coordinates for %s --------", name));
			for(int i = 0; i < points.length / 3; ++i)
			{
				Log.d(TAG, String.format("%d: (%f, %f, %f), (%f, %f)", i, points[(i * 3) + 0],points[(i * 3) + 1],points[(i * 3) + 2], texCoords[(i * 2) + 0],texCoords[(i * 2) + 1]));
			}
		}
	}

	/**
	 * Sets both pointers on each call and draws every object with no detail, texture or color
	 * handling.
	 */
	public void SimpleRender(GL10 gl)
	{
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
		for (int obj = 0; obj < Objects.length; obj++)
		{
			gl.glDrawElements(Objects[obj].faceType, Objects[obj].faceCount, GL10.GL_UNSIGNED_SHORT, Objects[obj].faces);
		}
	}

	/**
	 * GL calls are skipped whenever the context already records the needed state, so the context
	 * should match the real GL state on entry.
	 */
	public void Render(GL10 gl, RenderContext context)
	{
		// Vertices are always enabled
		if (context.m_CurrentVertices != vertices)
		{
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
			context.m_CurrentVertices = vertices;
		}
		for (int obj = 0; obj < Objects.length; obj++)
		{
			SimpleObject o = Objects[obj];
			if (o.detail_level <= m_DetailLevel)
			{
				for (int i = 0; i < o.materials.length; i++)
				{
					Material mat = o.materials[i];
					// A material draws only when it is within the detail level and has no
					// replacement that is also within it. At level 50, a level-10 material whose
					// replacement is level 60 draws; at level 100 it is skipped.
					if (mat.detail_level <= m_DetailLevel && ((mat.higher_detail_material == null) || (mat.higher_detail_material.detail_level > m_DetailLevel)))
					{
						// Texturing needs both a texture index and this group's texture
						// coordinates; otherwise texturing is turned off.
						if (mat.texID >= 0 && textureCoords != null)
						{
							if (!context.m_TexturesOn)
							{
								gl.glEnable(GL10.GL_TEXTURE_2D);
								gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
								context.m_TexturesOn = true;
							}
							if (context.m_BoundTexture != mat.texID)
							{
								// texID is an index into the context's ID array, not a GL texture
								// name, and the cache compares these indexes.
								gl.glBindTexture(GL10.GL_TEXTURE_2D, context.m_TextureIDs[mat.texID]);
								context.m_BoundTexture = mat.texID;
							}
							if (context.m_CurrentTextureCoords != textureCoords)
							{
								gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
								context.m_CurrentTextureCoords = textureCoords;
							}
						}
						else
						{
							if (context.m_TexturesOn)
							{
								gl.glDisable(GL10.GL_TEXTURE_2D);
								gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
								context.m_TexturesOn = false;
								// Resetting the bound index makes the next textured material bind
								// its texture again.
								context.m_BoundTexture = -1;
							}
						}
						// Material color handling
						if (mat.color != null)
						{
							// Translucent colors blend by source alpha. Opaque colors flagged
							// hasAlpha blend by source color instead, which is a different
							// function, so the function is set for each such material even while
							// blending stays on.
							if (mat.color.a != 1.0f)
							{
								if (!context.m_BlendOn)
								{
									gl.glEnable(GL10.GL_BLEND);
									context.m_BlendOn = true;
								}
								gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
							}
							else
							{
								if (mat.hasAlpha())
								{
									if (!context.m_BlendOn)
									{
										gl.glEnable(GL10.GL_BLEND);
										context.m_BlendOn = true;
									}
									gl.glBlendFunc(GL10.GL_SRC_COLOR,GL10.GL_ONE_MINUS_SRC_COLOR);
								}
								else
								{
									if (context.m_BlendOn)
									{
										gl.glDisable(GL10.GL_BLEND);
										context.m_BlendOn = false;
									}
								}
							}
							// MODULATE multiplies the texture by the color set next, while a
							// material without a color uses REPLACE to show the texture unaltered.
							gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
							gl.glColor4f(mat.color.r, mat.color.g, mat.color.b, mat.color.a);
						}
						else
						{
							if (context.m_BlendOn)
							{
								gl.glDisable(GL10.GL_BLEND);
								context.m_BlendOn = false;
							}
							gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_REPLACE);
						}

						// Lighting handling
						if (mat.lighted && context.m_LightingEnabled)
						{
							if (!context.m_LightingOn)
							{
								gl.glEnable(GL10.GL_LIGHT0);
								gl.glEnable(GL10.GL_LIGHTING);
								context.m_LightingOn = true;
							}
							// The material color serves as the ambient, diffuse and specular color
							// alike.
							FloatBuffer tmp = mat.getAmbient();
							gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, tmp);
							gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, tmp);
							gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, tmp);
							gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 128.0f);
							// Normals belong to the object, not the group, so the normal pointer
							// is set again for each lit material.
							if (o.normals != null)
							{
								gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
								gl.glNormalPointer(GL10.GL_FLOAT, 0, o.normals);
							}
							else
							{
								gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
							}
						}
						else
						{
							gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
							if (context.m_LightingOn)
							{
								gl.glDisable(GL10.GL_LIGHT0);
								gl.glDisable(GL10.GL_LIGHTING);
								context.m_LightingOn = false;
							}
						}
						// Each chosen material draws the object's whole face list, so an object
						// with two chosen materials is drawn twice.
						gl.glDrawElements(o.faceType, o.faceCount, GL10.GL_UNSIGNED_SHORT, o.faces);
					}// End record rendered
				}// End material loop
			}
		}// End object loop
	}

	private static void SuperLog(String msg)
	{
		Log.d("glUtils.ObjectGroup", msg);
	}

	/**
	 * Relies on pointers and state already set, for example by an earlier Render on the same
	 * buffers, and draws every object regardless of detail level.
	 */
	public void FastRender(GL10 gl)
	{
		for (int i = 0; i < Objects.length; i++)
		{
			gl.glDrawElements(Objects[i].faceType, Objects[i].faceCount, GL10.GL_UNSIGNED_SHORT, Objects[i].faces);
		}
	}
    
}
