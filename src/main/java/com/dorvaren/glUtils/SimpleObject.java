package com.dorvaren.glUtils;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

// class SimpleObject : represents a unit,  composite parts
public class SimpleObject{
    private static final String TAG = "glUtils.SimpleObject";

    public FloatBuffer normals;
    public ShortBuffer faces;
    public Material[] materials;
    public int faceCount;
    public int faceType;
    public int detail_level = 1;

    public SimpleObject(int detail)
    {
        detail_level = detail;
    }

    /**
     * Two bytes per short index, matching GL_UNSIGNED_SHORT when drawn.
     */
    public void MakeFaces(short[] FaceList) 
    { 
        ByteBuffer fb = ByteBuffer.allocateDirect(FaceList.length * 2); 
        fb.order(ByteOrder.nativeOrder()); 
        faces = fb.asShortBuffer(); 
        faces.put(FaceList); 
        ((Buffer) faces).position(0); 
    }

    public void DumpFaces(short[] FaceList)
    {
        for(int i = 0; i < FaceList.length; ++i)
        {

            Log.d(TAG, String.format("Face %d: %d",i,FaceList[i]));
        }
    }

    /**
     * Normals are computed only for triangle strips. For other face types every normal stays zero,
     * but the buffer is still built.
     */
    public void CalcNormals(short[] FaceList, float[] vertexCoords)
    {
        float[] normalCoords = new float[vertexCoords.length];

        // Process by face to ommit certain primitives
        // Normal calections only
        // currently works for triangle strips.
        if (faceType == GL10.GL_TRIANGLE_STRIP)
        {
            int id1, id2, id3;
            float v1x, v1y, v1z;
            float v2x, v2y, v2z;
            boolean odd_face = false;
            // Each triangle's normal is stored on its first vertex. A vertex used by several
            // triangles keeps the last value written.
            for (int i = 0; i < FaceList.length - 2; i++)
            {
                // Get index of vertices
                id1 = FaceList[i] * 3;
                id2 = FaceList[i + 1] * 3;
                id3 = FaceList[i + 2] * 3;

                // Triangle strip winding order changes every face

                // Get primary vector
                v1x = vertexCoords[id1] - vertexCoords[id2];
                v1y = vertexCoords[id1 + 1] - vertexCoords[id2 + 1];
                v1z = vertexCoords[id1 + 2] - vertexCoords[id2 + 2];

                // Get secondary vector
                v2x = vertexCoords[id1] - vertexCoords[id3];
                v2y = vertexCoords[id1 + 1] - vertexCoords[id3 + 1];
                v2z = vertexCoords[id1 + 2] - vertexCoords[id3 + 2];

                // Calculate the cross product
                float crossX, crossY, crossZ;
                crossX = (v1y * v2z) - (v1z * v2y);
                crossY = (v1z * v2x) - (v1x * v2z);
                crossZ = (v1x * v2y) - (v1y * v2x);

                // Get magnitude
                float length = (float)Math.sqrt((crossX * crossX) + (crossY * crossY) + (crossZ * crossZ));

                // Strip triangles alternate winding, so every second normal is divided by a
                // negative length to keep the same facing.
                if (odd_face)
                {
                    length *= -1.0f;
                }
                // Reverse face winding calculation for odd faces
                if (odd_face)
                {
                    odd_face = false;
                }
                else
                {
                    odd_face = true;
                }
                // Avoid !=, check for near zero value; odd faces carry a negative length.
                // set special normal equal to the previous normal
                if (Math.abs(length) > 0.001f)
                {
                    normalCoords[id1] = (crossX / length);
                    normalCoords[id1 + 1] = (crossY / length);
                    normalCoords[id1 + 2] = (crossZ / length);
                }
                else if (i > 0) // the first face has no previous normal and keeps zero
                {
                    normalCoords[id1] = normalCoords[FaceList[i - 1] * 3];
                    normalCoords[id1 + 1] = normalCoords[(FaceList[i - 1] * 3) + 1];
                    normalCoords[id1 + 2] = normalCoords[(FaceList[i - 1] * 3) + 2];
                }
            }
            // Finally, set the last 2 normals equal
            for (int i = FaceList.length - 2; i < FaceList.length; i++)
            {
                normalCoords[FaceList[i] * 3] = normalCoords[FaceList[FaceList.length - 3] * 3];
                normalCoords[(FaceList[i] * 3) + 1] = normalCoords[(FaceList[FaceList.length - 3] * 3) + 1];
                normalCoords[(FaceList[i] * 3) + 2] = normalCoords[(FaceList[FaceList.length - 3] * 3) + 2];
            }

        }
        normals = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer(); 
        normals.put(normalCoords); 
        ((Buffer) normals).position(0); 
    }
}
