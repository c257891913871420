/*
 * A view of one 2D point inside a shared float array, two floats per point: position 3 maps to
 * indexes 6 and 7. The getters read the array live, and Set writes the same slots without creating
 * an object.
 */
package com.dorvaren.glUtils;

public class Point2F
{
    private float[] m_PointsBuffer;
    private int m_Offset;
    public float x() { return m_PointsBuffer[m_Offset]; }
    public float y() { return m_PointsBuffer[m_Offset + 1]; }
    public Point2F(float x, float y, float[] pointBuffer, int position)
    {
        m_PointsBuffer = pointBuffer;
        m_Offset = position * 2;
        m_PointsBuffer[m_Offset] = x;
        m_PointsBuffer[m_Offset + 1] = y;
    }
    public static void Set(float x, float y, float[] pointBuffer, int position)
    {
        int offset = position * 2;
        pointBuffer[offset] = x;
        pointBuffer[offset + 1] = y;
    }
    
}
