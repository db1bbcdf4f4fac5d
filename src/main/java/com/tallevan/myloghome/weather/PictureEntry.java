/*
 * Holds one picture slot for PictureManager: its texture size and scale, an icon resource, three
 * bundled texture resources indexed by detail level 0 to 2, the currently loaded texture, and the
 * source path waiting to be rendered.
 */
package com.tallevan.myloghome.weather;

import com.a.gl.Texture;

public final class PictureEntry {
    public Texture bitmap;
    final PictureManager owner;
    int[] resourceIds;
    String path;
    
    int width, height, iconResource;
    float scale;
    
    public PictureEntry(
        PictureManager owner,
        int tempWidth,
        int tempHeight,
        float tempScale,
        int tempIconRes,
        int res0, int res1, int res2)
    {
        this.owner = owner;
        resourceIds = new int[3];
        path = null;
        
        width = tempWidth;
        height = tempHeight;
        scale = tempScale;
        iconResource = tempIconRes;
        
        resourceIds[0] = res0;
        resourceIds[1] = res1;
        resourceIds[2] = res2;
    }
}
