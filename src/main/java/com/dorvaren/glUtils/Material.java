/*
 * Describes how one object's faces are drawn: a texture index, an optional color, whether lighting
 * applies, and a detail level. higher_detail_material names the material that takes over when the
 * global detail level reaches its own.
 */
package com.dorvaren.glUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Material {
	private FloatBuffer ambient;
	/**
	 * A negative value means untextured; otherwise it indexes RenderContext's texture ID array.
	 */
	public int texID = -1; 
	public ColorF color = null;
	public boolean lighted = false;
	public int detail_level = 1;
	public Material higher_detail_material = null;
	private boolean m_HasAlpha = false;
	
	public Material(int detail, int texture)
	{
		texID = texture;
		detail_level = detail;
		
	}

	public Material(int detail, int texture, ColorF materialColor)
	{
		detail_level = detail;
		texID = texture;
		color = materialColor;
	}
	
	public Material(int detail, ColorF materialColor, boolean lit)
	{
		color = materialColor;
		lighted = lit;
		detail_level = detail;
	}

	public boolean hasAlpha()
	{
		return m_HasAlpha;
	}

	public void setAlpha(boolean value)
	{
		m_HasAlpha = value;
	}

	/**
	 * Requires color to be set. It reuses one direct four-float buffer, refilling it with the
	 * current color on each call and rewinding it for GL.
	 */
	public FloatBuffer getAmbient()
	{
		if(ambient==null)
		{
			
			ambient = ByteBuffer.allocateDirect(4*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		ambient.put(new float[]{color.r, color.g, color.b, color.a});
		((Buffer) ambient).position(0);
		return ambient;
	}
		
}
