/*
 * Uploads Android bitmaps as OpenGL ES 2D textures with a full mip chain. Every loadTexture
 * overload ends in the array version. It retries newTextureID until it gets an ID that is not
 * negative, sets the filter and wrap parameters, and uploads each supplied bitmap, flipped
 * vertically, as successive mip levels. It then halves the last one down to 1x1. The static
 * texturesFailed and textureTries are shared by all calls, and once texturesFailed is set every
 * later load returns -1.
 */
package com.dorvaren.glUtils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class Texture 
{

	private static final String EVENTLOG_SOURCE = "Texture";
	private static boolean texturesFailed = false;
	private static int textureTries = 0;
	
	public static boolean DEBUG_TEXTURES = false;
		
	// Frees the old texture ID, if any, and generates a new one
	private static int newTextureID(GL10 gl, int oldID)
	{
		// A one-element array, because glGenTextures and glDeleteTextures take arrays.
		int[] tmpID = new int[1];
		
		// If a texture existed, free it
		if (oldID > 0)
		{
			// Only positive IDs are deleted, since 0 is GL's default texture and -1 is the
			// caller's "none".
			Log.d(EVENTLOG_SOURCE, String.format("Releasing texture %d", oldID));
			tmpID[0] = oldID;
			gl.glDeleteTextures(1, tmpID, 0);
		}
		
		// Generate a new texture ID; ensure it's valid.
		gl.glGenTextures(1, tmpID, 0);
		if (tmpID[0] < 0) // a negative ID means generation failed
        {
            // The error is read before the delete, so it reports the generation failure.
            int errorID = gl.glGetError();
            gl.glDeleteTextures(1, tmpID, 0);
            
            textureTries++;

            // After more than 1000 consecutive failures, texturesFailed stops loadTexture's retry
            // loop for good, and nothing in this class resets it.
            if (textureTries > 1000)
            {
                Log.e( EVENTLOG_SOURCE, String.format("Unable to generate texture ID: error ID %d", errorID) );
                texturesFailed = true;
            }                
        }
        else
        {
            // Reset the try count
            textureTries = 0;
        }

		Log.d(EVENTLOG_SOURCE, String.format("Generated Texture ID 0x%x", tmpID[0]));
		return tmpID[0];
	}
	
	public static int loadTexture(GL10 gl, Bitmap source, int texID)
	{
		// Defaults to trilinear minification, linear magnification, repeat on S and clamp on T.
		return loadTexture(gl, source,
				texID,
				GL10.GL_LINEAR_MIPMAP_LINEAR,
				GL10.GL_LINEAR,
				GL10.GL_REPEAT,
				GL10.GL_CLAMP_TO_EDGE);
	}
	
	public static int loadTexture(GL10 gl, Bitmap source, int texID, int minFilter, int magFilter, int wrapS, int wrapT)
	{
		// With one bitmap only level 0 is preset, and every smaller level is generated.
		return loadTexture(gl, new Bitmap[] { source }, texID, minFilter, magFilter, wrapS, wrapT);
	}

	public static int loadTexture(GL10 gl, Bitmap[] source, int texID, int minFilter, int magFilter, int wrapS, int wrapT)
	{    
		boolean loadLQ = false;
        int level = 0;
		// Starts at -1 so the retry loop runs at least once.
		int newID = -1;
		
		// Try to generate a new texture
		while (newID < 0 && !texturesFailed)
		{
			newID = newTextureID(gl, texID);
		}
		
		if (!texturesFailed)
		{		
	        // Set up the texture matrix
	        Matrix flip = new Matrix();
	        // Scaling Y by -1 flips each bitmap vertically before upload, so the image's bottom
	        // row becomes texture row 0.
	        flip.postScale(1.f, -1.f);
	        
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, newID);
	    	gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	    					   GL10.GL_TEXTURE_MIN_FILTER,
	    					   minFilter);
	    	gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	    					   GL10.GL_TEXTURE_MAG_FILTER,
	    					   magFilter);
	    	gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	    					   GL10.GL_TEXTURE_WRAP_S,
		    				   wrapS);
	    	gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	    					   GL10.GL_TEXTURE_WRAP_T,
		    				   wrapT);
	    				
	        
	        Bitmap bmp = null;
	        
	        // send preset mip levels
	        for(level = 0; level < source.length; level++) {
		        // Recycles only the previous flipped copy, never the caller's source bitmaps.
		        if(bmp != null)
		        	bmp.recycle();
		        bmp = Bitmap.createBitmap(source[level], 0, 0, source[level].getWidth(), source[level].getHeight(), flip, true);
		        if(DEBUG_TEXTURES) Log.d(EVENTLOG_SOURCE, String.format("source: %d - %dx%d", level, source[level].getWidth(), source[level].getHeight()));

	            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);
	        }
	        
	        // Here level equals source.length, so generated levels continue after the preset ones.
	        // For example, one 64x32 source gives levels 1 to 6: 32x16, 16x8, 8x4, 4x2, 2x1, 1x1.
	        int h = bmp.getHeight();
	        int w = bmp.getWidth();
	
	        // generate any remaining mip levels
	        while(true) {
		        w >>= 1;
		        h >>= 1;
		        // Clamping to 1 lets a non-square texture keep halving its longer side.
		        w = w < 1 ? 1 : w;
		        h = h < 1 ? 1 : h;
		        
		        Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, w, h, true);
		        bmp.recycle();
		        bmp = bmp2;
		        
		        if(DEBUG_TEXTURES) Log.d(EVENTLOG_SOURCE, String.format("resized level - %d : %dx%d", level, w, h));
	
		        if(!loadLQ)
		        	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);
		        else {
		        	loadLQ = false;
					Log.d(EVENTLOG_SOURCE, "Loading LQ texture");
		        	level--;
		        }
		        
		        if(h == 1 && w == 1)
		        	break;
		        level++;
	        }
	        
	        // The final 1x1 copy is freed once GL holds its data.
	        bmp.recycle();
	        return newID;
		}
		
    	return -1;
	}	
}
