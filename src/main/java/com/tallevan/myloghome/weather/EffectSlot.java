/*
 * Holds the screen position, colours, timing and GL handles of one effect slot, and applyTags
 * turns the screen point (posX, posY) into effect triggers. applyTags casts a ray from the camera
 * frustum through that point and collects the scene nodes it hits. It then starts the clock,
 * vapor, spark, tone, picture, screen-animator or sprite-layer effects whose tagged nodes were
 * hit. All of this goes through the GameScene passed to the constructor.
 */
package com.tallevan.myloghome.weather;

import com.a.gl.ShaderProgram;
import com.a.gl.Texture;
import com.zalvorio.math.Frustum;
import com.zalvorio.math.Ray;
import com.selnorex.scene.Scene;
import com.tallevan.myloghome.CameraController;
import com.tallevan.myloghome.GameScene;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class EffectSlot {
    final float fadeRate = 0.002f;

    public GameScene engine;
    CameraController camera;

    public Texture texture;
    public ShaderProgram program;

    public ByteBuffer indexBuffer;
    public FloatBuffer vertexBuffer;

    public boolean active = false;
    public boolean visible = false;

    public float posX;
    public float posY;
    public float alpha;
    public float speed;
    public float time;
    public float pulse;
    public float fade;
    public float spin;
    public float rotation;
    public float scale;
    public float offsetX = 0;
    public float offsetY = 0;
    public long startTime;
    public long lastUpdate = 0;

    public int groupIndex;
    public int groupCount;

    public float[] colorA = new float[4];
    public float[] colorB = new float[4];

    public EffectSlot(GameScene engine) {
        this.engine = engine;
        // The camera controller is read once here, so a controller assigned to the engine later is
        // not seen by this slot.
        camera = this.engine.cameraController;
    }

    public final void applyTags() {
        Frustum frustum = camera.drawer.frustum;

        // Pick the scene nodes under the screen point (posX, posY)
        Ray ray = new Ray();

        frustum.blendCorners(ray, posX, posY, engine.engine.invWidth, engine.engine.invHeight);

        Scene scene = engine.scene;
        // Cleared before picking so the findVisibleNode lookups below are not affected by an
        // earlier call's picks.
        scene.visibleNodes.clear();
        // With sorting enabled only effect nodes are hit-tested; opaque and transparent nodes are
        // picked only when sortEnabled is false.
        if (!scene.sortEnabled) {
            scene.pickNodes(scene.opaqueNodes, ray);
            scene.pickNodes(scene.transparentNodes, ray);
        }
        scene.pickNodes(scene.effectNodes, ray);

        // A hit on T0 or T1 stops here, so none of the triggers below run for that pick, including
        // the two calls at the end.
        if (engine.scene.findVisibleNode("T0") != null || engine.scene.findVisibleNode("T1") != null) {
            return;
        }
        if (engine.scene.findVisibleNode("TDigi") != null) {
            engine.clockScene.startAnimation();
        }
        // Hand names at positions 1 and 2 map to hand animations 0 and 1.
        if (engine.scene.findVisibleNode(ClockScene.handNames[1]) != null) {
            engine.clockScene.startHandAnimation(0);
        }
        if (engine.scene.findVisibleNode(ClockScene.handNames[2]) != null) {
            engine.clockScene.startHandAnimation(1);
        }
        if (engine.scene.findVisibleNode("TVapor") != null) {
            engine.vaporObjects.ignite();
        }
        if (engine.scene.findVisibleNode(SparkEffect.sparkTag) != null) {
            engine.sparkEffect.startBurst();
            engine.flareLayers.reset();
        }
        if (engine.scene.findVisibleNode("TTones") != null) {
            engine.toneEffect.reset();
        }
        if (engine.scene.findVisibleNode("TPict") != null) {
            engine.nodeBuilder.startAnimation();
        }
        // Each matching name triggers its own index, so one pick can start several screen
        // animations.
        for (int i = 0; i < ScreenAnimator.names.length; i++) {
            if (engine.scene.findVisibleNode(ScreenAnimator.names[i]) != null) {
                engine.screenAnimator.trigger(i);
            }
        }
        // setActiveLayer is called for each hit layer in name order, so when several layer nodes
        // are hit the highest matching index is the last one set.
        for (int i = 0; i < SpriteLayer.layerNames.length; i++) {
            if (engine.scene.findVisibleNode(SpriteLayer.layerNames[i]) != null) {
                engine.flareLayers.setActiveLayer(i);
            }
        }
        // These two run for every pick that passes the T0/T1 check, whether or not any tag was
        // hit.
        engine.animNodes.updateExtraActions();
        engine.spiderWebs.spawnWebs();
    }
}
