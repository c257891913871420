/*
 * Records the GL state that ObjectGroup.Render last set, so that Render can skip redundant enable,
 * bind and pointer calls. The fields are package-private and written directly by Render.
 */
package com.dorvaren.glUtils;

import android.util.Log;

import java.nio.FloatBuffer;

public class RenderContext
{
	FloatBuffer m_CurrentVertices = null;
	FloatBuffer m_CurrentTextureCoords = null;
	boolean m_TexturesOn = false;
	boolean m_BlendOn = false;
	boolean m_LightingOn = false;
	/**
	 * A permission set by the caller, while m_LightingOn tracks whether GL lighting is actually
	 * on.
	 */
	boolean m_LightingEnabled = false;
	int m_BoundTexture = -1;
	int[] m_TextureIDs = null;

	public RenderContext()
	{
		Log.d("glUtils.ObjectGroup","Initializing renderer");
		m_CurrentVertices = null;
		m_CurrentTextureCoords = null;
		m_TexturesOn = false;
		m_BlendOn = false;
		m_LightingOn = false;
		m_LightingEnabled = false;
		m_BoundTexture = -1;

	}

	/**
	 * Clears the bound index so the next textured material binds through the new array.
	 */
	public void setTextureIDs(int[] ids)
	{
		m_BoundTexture = -1;
		m_TextureIDs = ids;
		if (m_TextureIDs == null)
		{
			Log.d("glUtils.ObjectGroup", "Empty texture array loaded");
		}
	    else
	    {
	    	for (int i = 0; i < ids.length; i++)
	    	{
				Log.d("glUtils.ObjectGroup", String.format("Texture %d - %d", i, ids[i]));
	    	}
	    }
	}
	
	public void setLightingEnabled(boolean enabled)
	{
		m_LightingEnabled = enabled;
	}
}
