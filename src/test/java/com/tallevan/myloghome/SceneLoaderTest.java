/*
 * Loads the shipped scene through SceneLoader and checks that it holds every name the app's
 * classes look up. Node names must have a real indexed mesh, and effect tags must match an effect
 * node, ignoring case. The names come from fixed literals, public arrays and, through the strings
 * helper, String[] fields read by reflection. A renamed mesh in the asset therefore fails here
 * rather than while the wallpaper runs. The test also checks that the four clock hands are the
 * only transparent nodes, that opaque node animations can be sampled, and that the camera path
 * starts at a given 12-float matrix.
 */
package com.tallevan.myloghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnorex.scene.GlRenderer;
import com.selnorex.scene.NodeAnimation;
import com.selnorex.scene.Scene;
import com.selnorex.scene.SceneNode;
import com.tallevan.myloghome.weather.AnimNodeManager;
import com.tallevan.myloghome.weather.ClockScene;
import com.tallevan.myloghome.weather.PictureManager;
import com.tallevan.myloghome.weather.ScreenAnimator;
import com.tallevan.myloghome.weather.SparkEffect;
import com.tallevan.myloghome.weather.SpiderWebScene;
import com.tallevan.myloghome.weather.SpriteLayer;
import com.tallevan.myloghome.weather.WeatherScene;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneLoaderTest {

	/** Every String[] field of the class, or the one named, read from instance (null: static). */
	private static List<String> strings(Class<?> c, Object instance, String name) throws Exception {
		List<String> out = new ArrayList<>();
		for (Field f : c.getDeclaredFields()) {
			// Only fields whose type is exactly String[] are taken, so String[][] or list fields
			// are skipped; a null name takes every such field of the class.
			if (f.getType() == String[].class && (name == null || f.getName().equals(name))) {
				f.setAccessible(true);
				// With a null instance only static fields can be read; an instance field read this
				// way throws, which is why the GameScene's weatherScene is passed for
				// WeatherScene.
				for (String s : (String[]) f.get(instance)) {
					if (s != null) out.add(s);
				}
			}
		}
		// An empty result fails the test, so a renamed field cannot silently add no names.
		assertTrue(c + " " + name, !out.isEmpty());
		return out;
	}

	@Test
	public void shippedSceneHoldsEveryNameTheCodeLooksUp() throws Exception {
		Scene scene = new Scene(null);
		// Every later check reads the node lists that load built from the packaged scene resource.
		new SceneLoader().load(scene, SceneLoader.openSceneStream(RuntimeEnvironment.getApplication().getResources()));

		List<String> names = new ArrayList<>(Arrays.asList("Calendar_01", "Notes_01", "A_Sleep_Flag_01",
				"Pc_screen_01", "TV_screen_01", "TV_screen_02", "Fire", "H_Stairs_rack_01", "H_Picture_GLobe_01",
				"H_Picture_GLobe_02", "Clock_number_01", "Clock_number_04", "Clock_number_07"));
		names.addAll(Arrays.asList(AnimNodeManager.lookupNames));
		// A real GameScene is built so that the instance String[] fields of its weatherScene hold
		// the names it will look up.
		GameScene game = new GameScene(new GlRenderer(RuntimeEnvironment.getApplication()),
				new Config(RuntimeEnvironment.getApplication().getSharedPreferences(Config.NAME, 0)), null);
		names.addAll(strings(WeatherScene.class, game.weatherScene, null));
		names.addAll(Arrays.asList(PictureManager.assetNames));
		names.addAll(strings(SpiderWebScene.class, null, "webNames"));
		for (String key : WSettingsSub.objectKeys) {
			// The regex must match the whole key, so "x" and "x" plus one character are skipped;
			// every other key must name a node.
			if (!key.matches("x.?")) names.add(key);
		}
		for (String name : names) {
			SceneNode node = scene.findNode(name);
			assertNotNull(name, node);
			// Both the count and the array are checked, so a node with an empty or unloaded index
			// buffer fails.
			assertTrue(name, node.getMesh().indexCount > 0 && node.getMesh().indices != null);
			assertTrue(name, node.extraInfo.keyA >= 0);
		}

		String[] hands = { "A_Enter_Clockhand_01", "A_Enter_Clockhand_02", "A_Relax_Clockhand_02", "A_Relax_Clockhand_001" };
		for (String hand : hands) {
			SceneNode node = scene.findNode(hand);
			// The hands must be in the transparent list and carry keyA and keyC of 1, unlike
			// ordinary nodes, which only need keyA >= 0.
			assertTrue(hand, scene.transparentNodes.contains(node));
			assertEquals(1, node.extraInfo.keyA);
			assertEquals(1, node.extraInfo.keyC);
		}

		List<String> tags = new ArrayList<>(Arrays.asList("T0", "T1", "TVapor", "TTones", "TPict", SparkEffect.sparkTag));
		tags.addAll(Arrays.asList(ClockScene.handNames));
		tags.addAll(Arrays.asList(ScreenAnimator.names));
		tags.addAll(Arrays.asList(SpriteLayer.layerNames));
		// applyDefaults gives a sphere to each tag whose timing is above 1
		List<String> nodeTags = strings(AnimNodeManager.class, null, "nodeTags");
		// timings is indexed in parallel with nodeTags, so entry i of one belongs to entry i of
		// the other.
		Field timings = AnimNodeManager.class.getDeclaredField("timings");
		timings.setAccessible(true);
		for (int i = 0; i < nodeTags.size(); i++) {
			// The timing must be strictly above 1: a tag with timing 1.5 must have an effect node,
			// while one with exactly 1 is not required.
			if (((float[]) timings.get(null))[i] > 1) tags.add(nodeTags.get(i));
		}
		tags.addAll(strings(SpiderWebScene.class, null, "webMeshNames"));
		for (String tag : tags) {
			boolean found = false;
			for (Object o : scene.effectNodes) {
				// The loop does not stop at the first match; found only records whether any node
				// name equals the tag, ignoring case.
				found |= tag.equalsIgnoreCase(((SceneNode) o).nodeName);
			}
			assertTrue(tag, found);
		}

		// no null entries, and every animation has its matrices
		float[] m = new float[12];
		// Sampling at 0.5 and 1 only has to complete without throwing; the 12-float buffer is
		// reused and its values are not checked.
		for (Object o : scene.opaqueNodes) {
			NodeAnimation anim = ((SceneNode) o).getBehavior();
			if (anim != null) {
				anim.sampleAt(m, 0.5f);
				anim.sampleAt(m, 1f);
			}
		}
		// Together with the hand loop, this means the transparent list holds exactly the four
		// hands and nothing else.
		assertTrue(scene.transparentNodes.size() == hands.length);

		// the camera path starts where CameraController.init looks from
		scene.findNode("Camera01").getBehavior().sampleAt(m, 0f);
		// The sampled matrix at time 0 is compared element by element with a tolerance of 1e-5.
		float[] lookAt = { 1, 0, 0, 0, 0, 0, -1, -160, 0, 1, 0, 150 };
		for (int i = 0; i < 12; i++) {
			assertEquals("m[" + i + "]", lookAt[i], m[i], 1e-5f);
		}
	}
}
