/*
 * Robolectric tests of the texture manager owned by a GlRenderer: choosing the reader by file
 * format for every drawable, keeping the caller's parameters, sharing and releasing cached
 * textures, and closing the file read when loading by name. JUnit creates a new test object for
 * each test, so each test starts with a fresh renderer and an empty cache.
 */
package com.a.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.opengl.GLES20;

import com.selnorex.scene.GlRenderer;
import com.tallevan.myloghome.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {

	Application app = RuntimeEnvironment.getApplication();
	TextureManager textures = new GlRenderer(app).programs;

	@Test
	public void shippedTexturesLoadThroughTheReaderOfTheirFormat() throws Exception {
		// The room textures (WeatherSky, FlagScene, PictureManager, LensFlare) are DDS files read
		// by DdsLoader, the rest PNGs read through BitmapFactory.
		for (Field f : R.drawable.class.getFields()) {
			int id = f.getInt(null);
			// Only the first four bytes are read; they decide which loader the drawable goes
			// through.
			byte[] magic = new byte[4];
			InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
			in.read(magic);
			in.close();
			// ISO-8859-1 maps each byte to exactly one char, so the comparison is byte for byte.
			boolean dds = new String(magic, "ISO-8859-1").equals("DDS ");
			Texture tex = dds ? textures.loadDdsTexture(0x503, id) : textures.loadTexture(id);
			assertEquals(f.getName(), 0, tex.load());
			assertTrue(f.getName(), tex.created);
			if (dds) {
				assertEquals(f.getName(), 8, tex.width);
				assertEquals(f.getName(), 8, tex.height);
				assertEquals(GLES20.GL_RGBA, tex.glFormat);
				assertEquals(GLES20.GL_UNSIGNED_BYTE, tex.glType);
				assertEquals(4, tex.bytesPerPixel);
				// one level, so no mipmap filter
				assertEquals(0, tex.rendParams & 0xc);
			} else if (id != R.drawable.ic_launcher) {
				assertEquals(f.getName(), 16, tex.width);
				assertEquals(f.getName(), 16, tex.height);
			}
		}
	}

	@Test
	public void loadTextureTakesTheCallersParams() {
		// as SparkEffect loads its sprite: filter 12, RGBA 8888
		Texture tex = textures.loadTexture(12, R.drawable.spark_rgb);
		assertEquals(12, tex.rendParams);
		assertEquals(4, tex.bytesPerPixel);
		assertEquals(0, tex.load());
		assertEquals(16, tex.width);
	}

	@Test
	public void sameResourceAndParamsGiveSameTextureUntilReleased() {
		Texture a = textures.loadTexture(3, R.drawable.tones_la);
		// A second load with the same id and params returns the cached object and raises
		// usageCount to 2.
		assertSame(a, textures.loadTexture(3, R.drawable.tones_la));
		assertEquals(2, a.usageCount);
		// A different resource with the same params is a separate texture.
		assertNotSame(a, textures.loadTexture(3, R.drawable.snow_rgb));

		// FlagScene.reinitFlagTexture releases the old flag before loading the next one
		textures.releaseTexture(a);
		// One release is enough for a new object to come back, although usageCount was 2 before
		// it.
		assertNotSame(a, textures.loadTexture(3, R.drawable.tones_la));
	}

	@Test
	public void loadClosesTheCacheFileItReads() throws Exception {
		// as PictureManager loads a saved picture
		File png = new File(app.getFilesDir(), "p01.png");
		try (InputStream in = app.getResources().openRawResource(R.drawable.spark_rgb)) {
			Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Runs after the PNG is written into the files directory and before it is loaded by name.
		textures.initFromContext(app);
		assertEquals(0, textures.loadTextureByName("p01.png").load());
		// /proc/self/fd holds one link per open descriptor of the process; the canonical path
		// resolves each link, so a match would mean the PNG is still open.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(png.getCanonicalPath(), fd.getCanonicalPath());
	}

}
