package com.dorvaren.glUtils;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//SPRITE
//This provides a basic class for sprite sprite objects.  

//The sprite class is responsible for keeping OpenGL Texture Coordinates
//as well as just putting coordinates into coordinate buffers.

public class Sprite {
	
	public static String TAG = "Sprite";
	
	// 8 x FLOATS hold a texture rect.  This is arranged in the following order:
	//  * upper left (X & Y), upper right, lower left, lower right
	//    i.e.	{ U0, V0, U1, V0, U0, V1, U1, V1 }
	private float[] m_Coords = new float[8];
	private float[] m_Offset = new float[3];
	private float[] m_Size = new float[3];

	public FloatBuffer textureCoords;
	public int m_textureID;
	
	public Sprite(int textureID, float u0, float v0, float u1, float v1) {
		init(textureID, u0, v0, u1, v1, false);
	}
	
	public Sprite(int textureID, float u0, float v0, float u1, float v1, boolean rotate90) {
		init(textureID, u0, v0, u1, v1, rotate90);
	}
	
	/**
	 * Pixel coordinates are divided by the atlas size, so this assumes a square atlas of size by
	 * size pixels. Here w and h are right and bottom edges, not extents: x=64, w=128, size=256
	 * gives u0=0.25, u1=0.5.
	 */
	public Sprite(int textureID, int x, int y, int w, int h, int size) {
		init(textureID, ((float)x / size), ((float)y / size), ((float)w / size), ((float)h / size), false);
	}
	
	public float[] getCoords() {
		return m_Coords;
	}
		
	public static Sprite[] MakeSprites(int x, int y, int w, int h, int xstride, int ystride, int count, int size, int textureID, float scaleFactor) {
		Sprite[] sprites = new Sprite[count];
		for(int i = 0; i < count; i++) {
			// The third and fourth arguments are far-edge positions, so each frame spans w by h
			// pixels starting at x + xstride*i, y + ystride*i.
			sprites[i] = new Sprite(textureID, x + xstride * i, y + ystride * i, x + w + i * xstride, y + h + i * ystride, size);
			sprites[i].setOffset(0f, 0f, 0f);
			// The on-screen size is the pixel extent divided by scaleFactor, independent of the
			// texture coordinates.
			sprites[i].setSize(w / scaleFactor, h / scaleFactor, 0f);
	        Log.d(TAG, String.format("sprite pos: (%d, %d) size: %fx%f", x + xstride*i, y + ystride*i, sprites[i].m_Size[0], sprites[i].m_Size[1]));
		}
		return sprites;
	}
	
    public void setOffset(float x, float y, float z) {
    	m_Offset[0] = x;
    	m_Offset[1] = y;
    	m_Offset[2] = z;
    }

    public void setSize(float x, float y, float z) {
    	m_Size[0] = x;
    	m_Size[1] = y;
    	m_Size[2] = z;
    }
    
	private void init(int textureID, float u0, float v0, float u1, float v1, boolean rotate90) {
		m_textureID = textureID;
		if(!rotate90) {
	        m_Coords[0]	= u0;	// upper left
	        m_Coords[1]	= v0;

	        m_Coords[2] = u1;	// upper right
	        m_Coords[3] = v0;

	        m_Coords[4] = u0;	// lower left
	        m_Coords[5] = v1;
	
	        m_Coords[6] = u1;	// lower right
	        m_Coords[7] = v1;
		} else {
	        m_Coords[0]	= u0;	// upper left
	        m_Coords[1]	= v0;

	        // With rotate90 the upper-right and lower-left pairs trade slots, so the texture is
	        // sampled turned a quarter and the axes swap.
	        m_Coords[4] = u1;	// upper right
	        m_Coords[5] = v0;

	        m_Coords[2] = u0;	// lower left
	        m_Coords[3] = v1;
	
	        m_Coords[6] = u1;	// lower right
	        m_Coords[7] = v1;
		}

        // Make our FloatBuffer for the sprite.
        ByteBuffer tbb = ByteBuffer.allocateDirect(m_Coords.length * 4); // 4 bytes per float
        tbb.order(ByteOrder.nativeOrder());
        textureCoords = tbb.asFloatBuffer();
        textureCoords.put(m_Coords);
        ((Buffer) textureCoords).position(0);		
	}
	
	public Sprite Flip(boolean horizontal, boolean vertical) {
		Sprite	rval;
		
		// A non-rotated sprite has differing U values in slots 0 and 2; a rotated one shares U0
		// there, so the other branch rebuilds with rotate90.
		if(m_Coords[0] != m_Coords[2]) {
			rval = new Sprite(m_textureID,
					(horizontal ? m_Coords[2] : m_Coords[0]),
					(vertical ? m_Coords[5] : m_Coords[1]),
					(horizontal ? m_Coords[0] : m_Coords[2]),
					(vertical ? m_Coords[1] : m_Coords[5]));
		} else {
			rval = new Sprite(m_textureID,
					(horizontal ? m_Coords[4] : m_Coords[0]),
					(vertical ? m_Coords[3] : m_Coords[1]),
					(horizontal ? m_Coords[0] : m_Coords[4]),
					(vertical ? m_Coords[1] : m_Coords[3]),
					true);
		}
		
		// Only the size is copied; the offset of the new sprite stays at zero.
		rval.m_Size[0] = m_Size[0];
		rval.m_Size[1] = m_Size[1];
		rval.m_Size[2] = m_Size[2];
		
		return rval;
	}
	
	public Sprite Rotate90(boolean right) {
		// The result always carries rotate90, and size and offset are not copied, so callers
		// must set them again.
		return new Sprite(m_textureID,
					(right ? m_Coords[2] : m_Coords[0]),
					(right ? m_Coords[1] : m_Coords[5]),
					(right ? m_Coords[0] : m_Coords[2]),
					(right ? m_Coords[5] : m_Coords[1]),
					true);
	}
	    
    public void putCoords(FloatBuffer fb) {
		fb.put(m_Coords);    	
    }
    
    public void putCoords(FloatBuffer fb, int mode) {
		fb.put(m_Coords);    	
    }
    
    public void putVertices(float x, float y, float z, FloatBuffer vb) {
    	// do nothing here, child classes can override this if needed
    }
    
    public void putVertices(float x, float y, FloatBuffer vb) {
    	putVertices(x, y, vb, GL10.GL_TRIANGLES);
    }

    public void putVertices(float x, float y, FloatBuffer vb, int mode) {
		// Four vertices of three floats each, in the same corner order as m_Coords, so the vertex
		// and texture arrays line up; z is always zero.
		vb.put(m_Offset[0] + x);					vb.put(m_Offset[1] + y);					vb.put(0.f);
		vb.put(m_Offset[0] + x + m_Size[0]);	vb.put(m_Offset[1] + y);					vb.put(0.f);
		vb.put(m_Offset[0] + x);					vb.put(m_Offset[1] + y + m_Size[1]);	vb.put(0.f);
		vb.put(m_Offset[0] + x + m_Size[0]);	vb.put(m_Offset[1] + y + m_Size[1]);	vb.put(0.f);
    }    
    
    // Moves the buffer to the sprite's slot (two floats per index) before writing.
    public void putCoords(FloatBuffer fb, int spriteCount, int mode) {
    	((Buffer) fb).position(spriteCount*2);
    	putCoords(fb,mode);
    }
    
    public void putCoords(float[] array, int spriteCount) {
    	// Same two-floats-per-index base as the buffer overload; the array must hold at least base
    	// + 8 floats.
    	int base = (spriteCount * 2);
    	for(int i = 0; i < 8; i += 1)
    		array[base + i]	= m_Coords[i];
    }
}
