/*
 * A view of one 3D point inside a shared float array, three floats per point: position 2 maps to
 * indexes 6, 7 and 8. The getters read the array live, so writes made through Set or elsewhere
 * show up.
 */
package com.dorvaren.glUtils;

import java.nio.FloatBuffer;

public class Point3F
{
    private float[] m_PointsBuffer;
    private int m_Offset;
    public float x() { return m_PointsBuffer[m_Offset]; }
    public float y() { return m_PointsBuffer[m_Offset + 1]; }
    public float z() { return m_PointsBuffer[m_Offset + 2]; }
    public Point3F(float x, float y, float z, float[] pointBuffer, int position)
    {
        m_PointsBuffer = pointBuffer;
        m_Offset = position * 3;
        m_PointsBuffer[m_Offset] = x;
        m_PointsBuffer[m_Offset + 1] = y;
        m_PointsBuffer[m_Offset + 2] = z;
    }
    public static void Set(float x, float y, float z, float[] pointBuffer, int position)
    {
        int offset = position * 3;
        pointBuffer[offset] = x;
        pointBuffer[offset + 1] = y;
        pointBuffer[offset + 2] = z;
    }
    /**
     * Writes at the buffer's current position and advances it by three, so repeated calls append
     * points in order; the caller rewinds the buffer before GL reads it.
     */
    public static void Put(float x, float y, float z, FloatBuffer buf)
    {
        buf.put(x);
        buf.put(y);
        buf.put(z);
    }
}
