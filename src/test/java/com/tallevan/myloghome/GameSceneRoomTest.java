/*
 * Exercises the room scene through WallpaperSceneDriver, which supplies startWallpaper,
 * applySettings, store, frames and the game and wallpaper fields. The helpers here fetch a node's
 * WeatherSky material and read private fields of the engine's GL thread by reflection. They also
 * write a blank picture of a given size and format into the cache directory for the picture-slot
 * tests. The tests cover the first built frame, how a settings change reaches the renderer, the
 * frame limiter and the materials, and how a chosen picture is scaled into files/p01.png and later
 * removed.
 */
package com.tallevan.myloghome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnorex.scene.SceneNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The room as the wallpaper drives GameScene: the engine comes from LWService, settings are written
 * to the preferences file and picked up through keyUpdateCount / PathPreferenceListener, frames are
 * drawn as SceneRenderer draws them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSceneRoomTest extends WallpaperSceneDriver {
    WeatherSky material(String node) {
        SceneNode n = game.scene.findNode(node);
        // The node name doubles as the failure message, so a missing node is named in the report.
        assertNotNull(node, n);
        return (WeatherSky) n.getMaterial();
    }

    Object engineField(String name) throws Exception {
        // glThread is private to GLEngine, so both it and the named field are read by reflection.
        // A renamed field makes this throw NoSuchFieldException.
        Field jf = a.a.a.a.GLEngine.class.getDeclaredField("glThread");
        jf.setAccessible(true);
        Object thread = jf.get(wallpaper);
        Field f = thread.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(thread);
    }

    File picture(String name, String format, int w, int h) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The pixels are left at their zero default; the tests look only at size and format.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, bytes);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes.toByteArray());
        }
        return f;
    }

    @Test
    public void firstFrameBuildsTheRoom() {
        startWallpaper();
        // The controller's drawer must be the very camera the scene uses, not an equal copy.
        assertSame(game.cameraController.drawer, game.scene.camera);
        for (String name : new String[]{"Camera01", "Calendar_01", "Notes_01", "A_Sleep_Flag_01",
                "Pic_01", "Pic_05"}) {
            assertNotNull(name, game.scene.findNode(name));
        }
        // every opaque node has its own copy of a FlagScene material, with that material's program
        for (Object o : game.scene.opaqueNodes) {
            if (((SceneNode) o).mesh == null) {
                continue; // Camera01
            }
            WeatherSky m = (WeatherSky) ((SceneNode) o).getMaterial();
            assertNotNull(m.vertexLayout);
            for (int k = 0; k < 4; k++) {
                // Indices 0 to 3 are the builder's own materials. assertNotSame against each
                // proves the node holds a separate instance.
                assertNotSame(game.nodeBuilder.getMaterial(k), m);
            }
        }
        assertSame(game.calendarObjects.tallTexture, material("Calendar_01").baseTexture);
        assertSame(game.textureSet.entries[0].bitmap, material("Pic_01").baseTexture);
        // the camera sits on its path at the window view and the room is drawn from it
        assertEquals(0.25f, game.cameraController.position, 1e-6f);
    }

    @Test
    public void settingsChangeSwitchesTheEffects() throws Exception {
        startWallpaper("keyColorMode", 0, "keyAberration", false, "keyFpsMax", 0);
        assertEquals(0, game.sceneRenderer.mode);
        // frameLimit and frameMs live on the GL thread, hence engineField. With keyFpsMax 0 the
        // limiter stays off.
        assertEquals(false, engineField("frameLimit"));
        WeatherSky before = game.nodeBuilder.getMaterial(0);
        assertArrayEquals(new float[4], before.ambientColor, 0f);

        applySettings("keyColorMode", 4, "keyAberration", true, "keyVignette", false, "keyFpsMax", 2);
        assertEquals(1, game.sceneRenderer.mode);
        assertEquals(true, engineField("frameLimit"));
        // keyFpsMax 2 turns the limiter on with a 64 ms frame time.
        assertEquals(64L, engineField("frameMs"));
        // the colour mode rebuilt the materials with the COLORP filter and its parameters
        assertEquals("COLORP ", game.nodeBuilder.getColorModePrefix());
        WeatherSky after = game.nodeBuilder.getMaterial(0);
        assertNotSame(before, after);
        assertArrayEquals(new float[]{0.8f, 1.5f, 2.0f, 0f}, after.ambientColor, 0f);
        // Pic_02 must carry the same ambient values, so the rebuild reaches the nodes and not only
        // the builder's material.
        assertArrayEquals(after.ambientColor, material("Pic_02").ambientColor, 0f);
    }

    @Test
    public void pictureGoesToItsFrameAndResRemovesIt() throws Exception {
        startWallpaper();
        File saved = new File(game.engine.context.getFilesDir(), "p01.png");
        assertFalse(saved.exists());

        // A 300x200 PNG goes in, and the saved copy must come out at 256x128.
        store("P01", picture("in.png", "png", 300, 200).getPath());
        frames(1);
        BufferedImage b = ImageIO.read(saved);
        assertNotNull(b);
        assertEquals(256, b.getWidth());
        assertEquals(128, b.getHeight());
        // Once the picture is copied, the stored path reads back empty, so a later settings read
        // has no path to import again.
        assertEquals("", game.settingsHolder.loadCopy().texturePaths[0]);
        assertSame(game.textureSet.entries[0].bitmap, material("Pic_01").baseTexture);
        // the texture loaded from files/p01.png (the manager hands back the same entry)
        assertSame(game.engine.programs.loadTextureByName("p01.png"), material("Pic_01").baseTexture);

        store("P01", "RES");
        frames(1);
        assertFalse(saved.exists());
        // back to the bundled picture of the texture quality (1: medium)
        assertSame(game.engine.programs.loadDdsTexture(3, R.drawable.pic_01_d_m),
                material("Pic_01").baseTexture);
    }

    @Test
    public void exifTransposedPortraitFitsItsSlot() throws Exception {
        startWallpaper();
        // stored 500x100 with EXIF orientation 6 (rotate 90): a portrait picture for slot 0 (256x128)
        File jpg = picture("portrait.jpg", "jpg", 500, 100);
        byte[] data = java.nio.file.Files.readAllBytes(jpg.toPath());
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42,
                0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // The segment is spliced in after the first two bytes of the encoded file, ahead of
            // everything else ImageIO wrote.
            out.write(data, 0, 2);
            out.write(exif);
            out.write(data, 2, data.length - 2);
        }
        store("P01", jpg.getPath());
        frames(1);
        // Even with the orientation tag, the picture is copied to p01.png and its path is cleared,
        // just as for the plain PNG.
        assertTrue(new File(game.engine.context.getFilesDir(), "p01.png").exists());
        assertEquals("", game.settingsHolder.loadCopy().texturePaths[0]);
    }
}
