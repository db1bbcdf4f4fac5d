/*
 * Builds every shader program the app uses under Robolectric, each once plainly and once with a
 * define list, and checks each gets a non-zero program handle. It also reads each raw source to
 * check it fits the reader's length limit and contains a main function, then counts the programs
 * registered.
 */
package com.a.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.selnorex.scene.GlRenderer;
import com.tallevan.myloghome.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShaderManagerTest {

	// vertex and fragment source of every program the code builds
	static final int[][] PROGRAMS = {
		{ R.raw.lh_simple_vs, R.raw.lh_simple_fs }, { R.raw.lh_simple_vs, R.raw.flag_fs },
		{ R.raw.picture_anim_vs, R.raw.picture_anim_fs }, { R.raw.lensflare_vs, R.raw.lensflare_fs },
		{ R.raw.dust_vs, R.raw.dust_fs }, { R.raw.touchglow_vs, R.raw.touchglow_fs },
		{ R.raw.pvapor_vs, R.raw.pvapor_fs }, { R.raw.ptones_vs, R.raw.ptones_fs },
		{ R.raw.psparks_vs, R.raw.psparks_fs }, { R.raw.snowsm_vs, R.raw.snowsm_fs },
		{ R.raw.pict_convert_vs, R.raw.pict_convert_fs }, { R.raw.pp0_vs, R.raw.pp0_fs },
		{ R.raw.pp0_vs, R.raw.pp1_fs },
	};

	@Test
	public void everyShaderTheCodeNamesLoadsFromRawResources() {
		GlRenderer renderer = new GlRenderer(RuntimeEnvironment.getApplication());
		for (int[] p : PROGRAMS) {
			ShaderProgram plain = renderer.batch.loadProgram("p", p[0], p[1]);
			// The same define list is applied to every pair, so each shader must still compile
			// with defines it doesn't use.
			ShaderProgram defined = renderer.batch.loadProgramWithDefines("d", p[0], p[1], "GRAD OMNI MATW ABER ");
			assertNotEquals(0, plain.program);
			assertNotEquals(0, defined.program);
			for (int id : p) {
				// readRawResource takes at most 16000 characters
				InputStream in = renderer.resources.openRawResource(id);
				// With the \A delimiter Scanner returns the whole stream as one token.
				String source = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				assertTrue(source.length() < 16000);
				assertTrue(source.contains("void main()"));
			}
		}
		// Every plain load uses the name p and every defined load d, yet the count is twice the
		// table length, so each load adds its own entry.
		assertEquals(2 * PROGRAMS.length, renderer.batch.programs.size());
	}
}
