/*
 * Small float-array helpers. setVector4 fills the first four slots of an array, and copyFloats
 * copies as many leading elements as both arrays hold.
 */
package com.tallevan.myloghome;

public final class FloatArrays
{
    
    public static void setVector4(float[] target, float a, float b, float c, float d)
    {
        target[0] = a;
        target[1] = b;
        target[2] = c;
        target[3] = d;
    }
    
    
    public static void copyFloats(float[] dst, float[] src)
    {
        // Only the shorter length is copied, and any extra elements of dst keep their values.
        final int M = Math.min(dst.length, src.length);
        for (int i = 0; i < M; i++)
        {
            dst[i] = src[i];
        }
    }
}
