/*
 * Manages five picture slots shown in the 3D scene. reloadPictures takes each pending path from
 * the settings, renders it through PictureRenderer into the file named in fileNames, and clears
 * the pending path. It then saves the settings and reloads every slot's texture. A cached file
 * that fails to load is replaced by the bundled resource for the configured detail level.
 * bindTitles hands the loaded textures to the flag scene and to the scene nodes named in
 * assetNames, so it must run after a reload has filled entries[i].bitmap.
 */
package com.tallevan.myloghome.weather;

import android.content.Context;

import com.a.gl.Texture;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.SceneNode;
import com.io.FrameTimer;
import com.tallevan.myloghome.Config;
import com.tallevan.myloghome.FlagScene;
import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.PictureRenderer;
import com.tallevan.myloghome.R;
import com.tallevan.myloghome.WeatherSky;

import java.io.File;

public final class PictureManager {
    public static final Vector3 thumbnailBounds = new Vector3(296f, 6f, 108f);
    
    /**
     * The static tables are parallel by slot index 0 to 4, and the loops below are fixed at five,
     * so each table and settings.texturePaths need at least five items.
     */
    public static final String pictureIds[] = { "P01", "P02", "P03", "P04", "P05" };
    
    public static final int indexMap[] = { 0, 1, 2, 3, 4 };
    
    public static final String fileNames[] = {
        "p01.png", "p02.png", "p03.png", "p04.png", "p05.png"
    };
    
    public static final String assetNames[] = {
        "Pic_01", "Pic_02", "Pic_03", "Pic_04", "Pic_05"
    };
    
    public static final int pictureResources[] = {
        R.drawable.picture03, R.drawable.picture04,
        R.drawable.smallpicture, R.drawable.picture02, R.drawable.pictureonesel,
    };
    
    public static final int titleResources[] = {
        R.string.ppict01_tit, R.string.ppict02_tit, R.string.ppict03_tit,
        R.string.ppict04_tit, R.string.ppict05_tit,
    };
    
    public static final int summaryResources[] = {
        R.string.ppict01_sum, R.string.ppict02_sum, R.string.ppict03_sum,
        R.string.ppict04_sum, R.string.ppict05_sum,
    };
    
    GameScene owner;
    PictureRenderer renderer;
    
    
    /**
     * Slot order matches the tables above. The third slot repeats its middle resource, so detail
     * levels 1 and 2 load the same texture there.
     */
    public PictureEntry entries[] = {
        new PictureEntry(
            this, 256, 128, 1.44f,
            R.drawable.pic_01,
            R.drawable.pic_01_d, R.drawable.pic_01_d_m, R.drawable.pic_01_d_l),
        
        new PictureEntry(
            this, 128, 256, 0.726f,
            R.drawable.pic_02,
            R.drawable.pic_02_d, R.drawable.pic_02_d_m, R.drawable.pic_02_d_l),
        
        new PictureEntry(
            this, 64, 128, 0.75f,
            R.drawable.pic_03,
            R.drawable.pic_03_d, R.drawable.pic_03_d_m, R.drawable.pic_03_d_m),
        
        new PictureEntry(
            this, 256, 128, 1.147f,
            R.drawable.pic_04,
            R.drawable.pic_04_d, R.drawable.pic_04_d_m, R.drawable.pic_04_d_l),
        
        new PictureEntry(
            this, 256, 256, 1.5f,
            R.drawable.pic_05,
            R.drawable.pic_05_d, R.drawable.pic_05_d_m, R.drawable.pic_05_d_l),
    };
    
    public PictureManager(
        Context context,
        GameScene owner)
    {
        this.owner = owner;
        renderer = new PictureRenderer(context, owner);
    }
    
    private void loadBitmaps() {
        for (int i=0; i<5; i++) {
            // The previous texture is released before it is replaced, so repeated reloads don't
            // hold two textures per slot.
            if (entries[i].bitmap != null) {
                owner.engine.programs.releaseTexture(entries[i].bitmap);
            }
            
            String fileName = fileNames[i];
            renderer.glConfig.programs.initFromContext(renderer.glConfig.context);
            Texture bitmap = renderer.glConfig.programs.loadTextureByName(fileName);
            bitmap.applyDefaultWrap();
            
            // A load result of -1 counts as failure and sends the slot to the bundled fallback
            // below.
            if (bitmap.load() == -1) {
                bitmap = null;
            }
            
            // no cached picture: fall back to the bundled one for the detail level
            if (bitmap == null) {
                int detail = owner.settingsHolder.settings.texturesQuality;
                
                // The quality is clamped into 0..2 to index resourceIds; for example, a setting of
                // 5 becomes 2 and -1 becomes 0.
                if (detail < 0) {
                    detail = 0;
                } else if (detail > 2) {
                    detail = 2;
                }
                
                bitmap = owner.engine.programs.loadDdsTexture(
                    3, entries[i].resourceIds[detail]);
                
                bitmap.load();
            }
            
            entries[i].bitmap = bitmap;
        }
    }
    
    public final void reloadPictures() {
        Config settings = owner.settingsHolder;
        FrameTimer.tick();
        
        for (int i=0; i<5; i++) {
            entries[i].path = settings.settings.texturePaths[i];
            
            // A null or one-character path means nothing is pending for this slot, so the path is
            // left as is and the existing cached file stays.
            if (entries[i].path == null || entries[i].path.length() <= 1) {
                continue;
            }
            
            // "RES" in any case deletes the cached file, so loadBitmaps finds nothing and falls
            // back to the bundled resource. This branch skips the clearing below, so the path
            // stays "RES" and the delete repeats on every reload.
            if (entries[i].path.equalsIgnoreCase("RES")) {
                File filesDir = renderer.glConfig.context.getFilesDir();
                new File(filesDir, fileNames[i]).delete();
                continue;
            }
            
            Texture bitmap = owner.engine.programs.loadDdsTexture(3, entries[i].iconResource);
            bitmap.load();
            
            renderer.textureWidth = entries[i].width;
            renderer.textureHeight = entries[i].height;
            // The maximum size is twice the slot's texture size; for example, 256×128 allows
            // 512×256.
            renderer.maxWidth = renderer.textureWidth << 1;
            renderer.maxHeight = renderer.textureHeight << 1;
            renderer.aspectLimit = entries[i].scale;
            
            renderer.pictureParams[0] = 1f;
            renderer.pictureParams[1] = 0f;
            renderer.pictureParams[2] = 1f;
            renderer.pictureParams[3] = 0f;
            
            renderer.renderPicture(entries[i].path, fileNames[i], bitmap);
            FrameTimer.tick();
            
            // The icon texture is released only for slots 0 to 3, so the one for slot 4 stays
            // loaded.
            if (i < 4) {
                owner.engine.programs.releaseTexture(bitmap);
            }
            
            // An empty string marks the slot as done, because length 0 fails the length check
            // above on the next call.
            settings.settings.texturePaths[i] = "";
        }
        
        // The cleared paths are saved, then all five textures are reloaded so that newly rendered
        // files replace the old ones.
        settings.saveCurrent();
        loadBitmaps();
        FrameTimer.tick();
    }
    
    public final void bindTitles(FlagScene flagScene) {
        // The slot 4 texture also goes to material 2 of the flag scene.
        flagScene.getMaterial(2).baseTexture = entries[4].bitmap;
        
        if (owner.scene != null) {
            for (int i=0; i<5; i++) {
                SceneNode node = owner.scene.findNode(assetNames[i]);
                
                // A missing node or material is skipped, which leaves that slot unbound.
                if (node == null) {
                    continue;
                }
                
                WeatherSky mat = (WeatherSky) node.getMaterial();
                
                if (mat == null) {
                    continue;
                }
                
                mat.baseTexture = entries[i].bitmap;
            }
        }
    }
}
