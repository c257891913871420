/*
 * Builds ringCount concentric flat rings centred on the origin, each a SimpleObject drawn as a
 * triangle strip. Their indices point into one vertex array shared by the whole group. Ring r runs
 * from radius ringWidth*(1+2r) to ringWidth*(2+2r). With ringWidth 1, the rings span 1–2, 3–4 and
 * 5–6, leaving gaps as wide as each ring.
 */
package com.dorvaren.interferingcircles;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.ObjectGroup;
import com.dorvaren.glUtils.Point3F;
import com.dorvaren.glUtils.SimpleObject;

import javax.microedition.khronos.opengles.GL10;

public class Circle extends ObjectGroup { 
	/* This is the set of non-default materials used for our un-set materials */
    public static Material[] WhiteMats = new Material[] { new Material(1, new ColorF(1.f, 1.f, 1.f, 1.f), false) };
    public static Material[] BlackMats = new Material[] { new Material(1, new ColorF(0.f, 0.f, 0.f, 1.f), false) };
    public static Material[] BlueMats = new Material[] { new Material(1, new ColorF(0.f, 0.f, 1.f, 1.f), false) };

	
    public Circle(int subdivisions, int ringCount, float ringWidth) {
		float[] vertexCoords;
		
    	float totalAngle = (float) (2.f*Math.PI);
    	float angleDelta = totalAngle / subdivisions;

    	
    	this.Objects = new SimpleObject[ringCount];
    	
    	// make vertex coords array big enough to handle all rings
    	int RING_VERTEX_COUNT = 2*subdivisions;
    	// Holds 3 floats per vertex and 2 vertices per subdivision for every ring.
    	vertexCoords = new float[3*RING_VERTEX_COUNT*ringCount];

    	for(int r = 0; r < ringCount; r++) {
	        // Holds the points with which we map our ring
	        int faceIndexCount = (subdivisions + 1) * 2;
	        // The extra pair of indices returns the strip to its start, closing the ring.
	        short[] face = new short[faceIndexCount];
	
	        // create the object
	        Objects[r] = new SimpleObject(1);
	        // Every ring shares the static WhiteMats array, so changing that material changes them
	        // all.
	        Objects[r].materials = WhiteMats;
	 		Objects[r].faceCount = faceIndexCount;
			Objects[r].faceType = GL10.GL_TRIANGLE_STRIP;
				
			
	        float angle, innerRadius, outerRadius;
	        innerRadius = ringWidth * (1 + r*2);
	        outerRadius = innerRadius + ringWidth;
	        
	        int vertex = 0;
	        
	        for(int i = 0; i < subdivisions; i++) {
	            angle = i*angleDelta;
	            Point3F.Set((float) (Math.cos(angle) * innerRadius), (float) (Math.sin(angle) * innerRadius), 0f, vertexCoords, r*RING_VERTEX_COUNT + vertex++);
	            Point3F.Set((float) (Math.cos(angle) * outerRadius), (float) (Math.sin(angle) * outerRadius), 0f, vertexCoords, r*RING_VERTEX_COUNT + vertex++);
	
	            // Inner vertices take even indices and outer ones odd. The cast to short means
	            // 2*subdivisions*ringCount must stay below 32768.
	            face[i*2] = (short)(r*RING_VERTEX_COUNT + i*2);
	            face[i*2 + 1] = (short)(r*RING_VERTEX_COUNT + i*2 + 1);
	        }
	        // Close the strip by repeating the ring's first two vertices
	        face[face.length - 1] = (short)(r*RING_VERTEX_COUNT + 1);
	        face[face.length - 2] = (short)(r*RING_VERTEX_COUNT);
	        Objects[r].MakeFaces(face);
    	}
    	
        // Runs once, after every ring has filled its slice of vertexCoords.
        MakeVertices(vertexCoords);        
    }
}
