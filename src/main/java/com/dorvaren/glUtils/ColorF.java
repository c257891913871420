/*
 * Holds an RGBA color as floats, normally 0 to 1, and changes it in place. The int constructor
 * unpacks a packed value, interpolate blends between two other colors, and snapTo steps toward a
 * target.
 */
package com.dorvaren.glUtils;

public class ColorF {
	public float r, g, b, a;
	public ColorF(float red, float green, float blue, float alpha)
	{ r = red; g = green; b = blue; a = alpha; }
	public ColorF(int color)
	{
		// Channels are read in ARGB byte order and masked to 0..255 before scaling. For example,
		// 0x80FF0000 gives a≈0.502, r=1, g=0 and b=0.
		a = ((color >> 24) & 0xFF) / 255.0f;
		r = ((color >> 16) & 0xFF) / 255.0f;
		g = ((color >> 8) & 0xFF) / 255.0f;
		b = (color & 0xFF) / 255.0f;
	}

	public ColorF(ColorF source)
	{
		a = source.a;
		r = source.r;
		g = source.g;
		b = source.b;
	}
	public void set(ColorF src)
	{
		a = src.a; r = src.r; g = src.g; b = src.b;
	}
	public void interpolate(ColorF src, ColorF dst, float position)
	{
		// Positions outside 0..1 are clamped to the matching endpoint, so the blend never
		// overshoots either color.
		if (position <= 0)
		{
			a = src.a;
			r = src.r;
			g = src.g;
			b = src.b;
		}
		else if (position >= 1)
		{
			a = dst.a;
			r = dst.r;
			g = dst.g;
			b = dst.b;
		}
		else
		{
			float srcFactor = 1.0f - position;
			a = src.a * srcFactor + dst.a * position;
			r = src.r * srcFactor + dst.r * position;
			g = src.g * srcFactor + dst.g * position;
			b = src.b * srcFactor + dst.b * position;
		}
	}
	
	public boolean snapTo(ColorF target)
	{
		return snapTo(target, 0.1f);
	}
	
	static public ColorF randomColor()
	{
		return new ColorF((float)Math.random(), (float)Math.random(),(float)Math.random(),1);
	}
	
	/**
	 * Moves r, g and b by the fraction factor of the remaining gap and leaves alpha alone. Once
	 * the RGB distance is at most 0.01, it copies the target and returns true. With factor 0.1 and
	 * a red gap of 1.0, one call leaves a gap of 0.9.
	 */
	public boolean snapTo(ColorF target, float factor)
	{
		boolean snapped = false;
		float rDist = target.r - r;
		float gDist = target.g - g;
		float bDist = target.b - b;
		float dist = (float)Math.sqrt((rDist * rDist) + (gDist * gDist) + (bDist * bDist));
		
		if (dist > 0.01) 
		{ 
			r += rDist * factor;
			g += gDist * factor;
			b += bDist * factor;
			snapped = false; 
		}
		else
		{
			r = target.r;
			g = target.g;
			b = target.b;
			snapped = true; 
		}
		return snapped;
	}
	
	public boolean equals(ColorF dst)
	{
		return (r == dst.r) && (g == dst.g) && (b == dst.b) && (a == dst.a);
	}
}
