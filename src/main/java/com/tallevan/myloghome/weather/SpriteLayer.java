/*
 * Animates the lens-flare sprites of a scene: six fixed flare layers, a sun flare whose brightness
 * and position follow a sum of sine waves, and an extra flare for one daytime index. update reads
 * the engine clock and tick count, advances the waves, an optional blend sequence and the active
 * layer's scale state machine, and writes three light vectors into the host's resources. draw then
 * reads those results and the weather scene's state to issue every flare draw between beginDraw
 * and endDraw. init must be called once before either.
 */
package com.tallevan.myloghome.weather;

import com.zalvorio.math.Color;
import com.zalvorio.math.Color2;
import com.zalvorio.math.Vector3;
import com.engine.util.RandomUtils;
import com.selnorex.io.MathUtils;
import com.tallevan.myloghome.FlagScene;
import com.tallevan.myloghome.FloatArrays;
import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.LensFlare;

/**
 * Drives six flare layers plus a sun flare. update() computes per-frame values and light
 * parameters, and draw() renders from them, so update must run before each draw.
 */
public final class SpriteLayer {
    /**
     * Parallel tables indexed by layer. layerOffsets, layerScales, layerPeriods, layerNames and
     * layerDepths must all have the same length, because loops use one array's length to index the
     * others.
     */
    static final Color2 layerOffsets[] = {
        new Color2(-243f,  -6f, 192f, 1f),
        new Color2(-183f, -48f, 102f, 1f),
        new Color2( -87f,-427f, 158f, 1f),
        new Color2( 397f,-371f, 123f, 1f),
        new Color2( 392f,-135f, 123f, 1f),
        new Color2( 213f, 230f, 111f, 1f),
    };
    
    /**
     * Base tint of each layer; draw uses it as is for inactive layers and multiplies a copy in
     * drawColor by displayScale for the active one.
     */
    static final Color layerScales[] = {
        new Color(1.4f, 1.3f, 1.1f, 0.9f),
        new Color(1.3f, 0.8f, 0.3f, 1.2f),
        new Color(1.2f, 1.0f, 0.5f, 1.2f),
        new Color(1.2f, 1.0f, 0.5f, 1.0f),
        new Color(1.2f, 1.0f, 0.5f, 1.0f),
        new Color(0.3f, 0.6f, 1.2f, 0.6f),
    };
    
    /**
     * Becomes light.values[3] = 1/period. For example, 110 gives about 0.0091.
     */
    static final float layerPeriods[] = { 110, 150, 250, 200, 200, 250 };
    
    /**
     * Node names for addSprites; setActiveLayer treats the index equal to the last position here
     * as the special last layer.
     */
    public static final String layerNames[] = { "TL0", "TL1", "TL2", "TL3", "TL4", "TL5" };
    
    /**
     * Passed as the third argument to Scene.addNode for each layer's node.
     */
    static final float layerDepths[] = { 25, 15, 30, 30, 30, 25 };
    
    /**
     * Sized and filled by init; each wave contributes amplitude * sin(phase * now) in update.
     */
    int waveCount;
    float wavePhases[];
    float waveAmplitudes[];
    
    /**
     * After init, activeLayer points into layers; update advances only its state, while draw reads
     * every layer.
     */
    Layer activeLayer;
    Layer layers[];
    
    /**
     * Written fresh by every update and read by draw, which multiplies leftWave and rightWave in
     * place.
     */
    float waveSum, leftWave, rightWave;
    
    // timed blend steps started by reset(); 0 when idle
    int phase;
    /**
     * phaseTimer counts down by engine ticks, and the phase advances when it runs out.
     */
    int phaseTimer;
    float blend, blendTarget, blendRate;
    
    /**
     * Base values of the sun flare; draw offsets and scales drawPosition and drawColor rather than
     * these.
     */
    Color2 sunPosition;
    Color sunColor, drawColor;
    Color2 drawPosition;
    
    GameScene host;
    FlagScene resources;
    LensFlare stage;
    
    /**
     * phase starts at 0, so the blend sequence stays idle until reset() is called.
     */
    public SpriteLayer(GameScene host) {
        phase = 0;
        phaseTimer = 500;
        blend = 0;
        blendTarget = 1f;
        blendRate = 0;
        sunPosition = new Color2(-380f, 224f, 56f, 1f);
        sunColor = new Color(0.9f, 0.4f, 0.1f, 1.4f);
        drawColor = new Color();
        drawPosition = new Color2();
        
        this.host = host;
        // Reads host.nodeBuilder and host.lensFlare once, so the host must have them set before
        // this constructor runs; a later change on the host is not seen through resources or
        // stage.
        resources = this.host.nodeBuilder;
        stage = this.host.lensFlare;
    }
    
    public static void addSprites(com.selnorex.scene.Scene scene) {
        // One scene node per layer, placed at the first three values of its offset; the fourth
        // value is not passed.
        for (int i=0; i<layerOffsets.length; i++) {
            scene.addNode(
                layerNames[i],
                new Vector3(
                    layerOffsets[i].values[0],
                    layerOffsets[i].values[1],
                    layerOffsets[i].values[2]
                ),
                layerDepths[i]);
        }
    }
    
    /**
     * Must run before update, draw or setActiveLayer, which all dereference these arrays. Phases
     * fall in [0.01, 0.03) and amplitudes in [0.02, 0.04), so the twelve waves sum to under 0.48
     * in magnitude.
     */
    public final void init() {
        waveCount = 12;
        wavePhases = new float[waveCount];
        waveAmplitudes = new float[waveCount];
        
        for (int i=0; i<waveCount; i++) {
            wavePhases[i] = 0.01f + RandomUtils.random.nextFloat() * 0.02f;
            waveAmplitudes[i] = 0.02f + RandomUtils.random.nextFloat() * 0.02f;
        }
        
        layers = new Layer[layerOffsets.length];
        
        for (int i=0; i<layerOffsets.length; i++) {
            layers[i] = new Layer(this);
            layers[i].position = new Color2(layerOffsets[i]);
            layers[i].light = new Color2(layerOffsets[i]);
            layers[i].light.values[3] = 1f/layerPeriods[i];
            layers[i].tint = new Color(layerScales[i]);
        }
        
        // Layer 1 is the active layer until setActiveLayer picks another.
        activeLayer = layers[1];
        // The last layer uses the hold-then-reset behaviour (mode 2) and never the easing path.
        layers[layerOffsets.length - 1].mode = 2;
    }
    
    /**
     * index must lie in 0..layers.length-1. The last layer holds displayScale 2 until its
     * countdown runs out. Any other layer eases toward 2.5 at 7% per frame, then back toward 1.
     */
    public final void setActiveLayer(int index) {
        // Each call restarts the chosen layer's sequence from step 1 with a fresh countdown, even
        // if it was already active; the previously active layer keeps its state frozen, because
        // update advances only the active one.
        activeLayer = layers[index];
        
        if (index == layerNames.length - 1) {
            activeLayer.mode = 2;
            activeLayer.step = 1;
            activeLayer.countdown = 1000;
            activeLayer.scale = 1f;
            activeLayer.displayScale = 2f;
        } else {
            activeLayer.mode = 1;
            activeLayer.step = 1;
            activeLayer.countdown = 500;
            activeLayer.scale = activeLayer.current = 1f;
            activeLayer.target = 2.5f;
            activeLayer.rate = 0.07f;
        }
    }
    
    /**
     * Starts a two-step blend: ease toward 1.3 at 4% for 500, then toward 0 at 4% for 2000.
     */
    public final void reset() {
        phase = 1;
        phaseTimer = 500;
        blend = 0f;
        blendTarget = 1.3f;
        blendRate = 0.04f;
    }
    
    public final void update() {
        // With a wave phase of 0.02, a wave repeats every 2pi / 0.02, about 314 units of now.
        float t = host.engine.now;
        
        waveSum = 0f;
        leftWave = rightWave = 0f;
        
        // The first half of the waves feed leftWave and the rest feed rightWave; all of them feed
        // waveSum.
        int half = waveCount >> 1;
        
        for (int i=0; i<waveCount; i++) {
            float w = waveAmplitudes[i] * (float) Math.sin(wavePhases[i] * t);
            
            if (i < half) {
                leftWave += w;
            } else {
                rightWave += w;
            }
            
            waveSum += w;
        }
        
        if (phase > 0) {
            // Example with 16 ticks per frame: 500 runs out on the 32nd frame, leaving -12, and
            // the step to phase 2 reloads it to 1988.
            phaseTimer -= host.engine.ticks;
            
            if (phaseTimer <= 0) {
                switch (phase) {
                case 1:
                    // Adding rather than assigning keeps the overshoot, so the step length does
                    // not drift with frame size.
                    phaseTimer += 2000;
                    blendRate = 0.04f;
                    blendTarget = 0.0f;
                    phase = 2;
                    break;
                    
                case 2:
                    phase = 0;
                    blendTarget = 0f;
                    blend = 0f;
                    break;
                }
            }
            
            // Eases blend by 4% of the remaining gap per frame: from 0 toward 1.3 the first step
            // is 0.052, and in phase 2 the same rate pulls it back toward 0.
            blend += (blendTarget - blend) * blendRate;
            // The blend and the 1.5 gain apply only while a sequence is running.
            waveSum += blend;
            waveSum *= 1.5f;
        }
        
        Layer layer = activeLayer;
        
        // Labelled so that finishing step 2 skips the jitter and easing for that frame.
        layerUpdate:
        if (layer.mode == 1) {
            // step 0 means the sequence has finished; the layer then stays untouched until
            // setActiveLayer starts it again.
            if (layer.step > 0) {
                layer.countdown -= layer.owner.host.engine.ticks;
                
                // Once step 1 runs out, the target becomes 1 at 4% per frame for 2000 more ticks;
                // when step 2 runs out, both scales snap to 1.
                if (layer.countdown <= 0) {
                    switch (layer.step) {
                    case 1:
                        layer.countdown += 2000;
                        layer.rate = 0.04f;
                        layer.target = 1f;
                        layer.step = 2;
                        break;
                    
                    case 2:
                        layer.step = 0;
                        layer.scale = 1f;
                        layer.displayScale = 1f;
                        break layerUpdate;
                    }
                }
                
                // The factor chosen below holds until this timer runs out again, so a flicker
                // lasts for the whole reload span.
                layer.jitterTimer -= layer.owner.host.engine.ticks;
                
                if (layer.jitterTimer <= 0) {
                    int r = RandomUtils.random.nextInt();
                    
                    // Reloads after 60 to 123 units.
                    layer.jitterTimer += 60 + (r & 63);
                    layer.jitterFactor = 1f;
                    // Shifting uses bits other than the six taken for the timer. (r & 1023) > 750
                    // holds for 273 of 1024 values, about 27%.
                    r >>= 10;
                    
                    // occasional random flicker
                    if ((r & 1023) > 750) {
                        // The factor is 1 + (current - 0.5) * [-0.1, 0.2). With current 2.5, that
                        // gives 0.8 to 1.4.
                        layer.jitterFactor = 1f
                            + (layer.current - 0.5f) *
                            (RandomUtils.random.nextFloat() * 0.3f - 0.1f);
                    } else {
                        layer.jitterFactor = 1f;
                    }
                }
                
                // Example: current 1, target 2.5 and rate 0.07 give 1.105 on the first frame,
                // before the jitter factor scales it.
                layer.current += (layer.target - layer.current) * layer.rate;
                layer.scale = layer.current * layer.jitterFactor;
                layer.displayScale = layer.scale;
                
                // displayScale keeps the unclamped value. scale stays at or above 1, so scale - 1
                // passed to omniLightB is never negative.
                if (layer.scale < 1f) {
                    layer.scale = 1f;
                }
            }
        } else {
            // Mode 2 only waits out the countdown, then pins both scales to 1. The countdown keeps
            // falling afterwards.
            layer.countdown -= layer.owner.host.engine.ticks;
            
            if (layer.countdown <= 0) {
                layer.displayScale = 1f;
                layer.scale = 1f;
            }
        }
        
        // omniLight1 is rewritten with the same four constants every frame.
        FloatArrays.setVector4(
            resources.omniLight1,
            -343f, 186f, 54f,
            0.0035714286f);
        
        WeatherScene sys = host.weatherScene;
        
        // While flashing, the flash light and flash intensity replace the layer's light and
        // scale in the light parameters.
        if (sys.flashing) {
            FloatArrays.copyFloats(
                resources.omniLight2,
                sys.flashLight.values);
            
            FloatArrays.setVector4(
                resources.omniLightB,
                waveSum,
                sys.flashIntensity,
                0f, 0f);
        } else {
            FloatArrays.copyFloats(
                resources.omniLight2,
                layer.light.values);
            
            // omniLightB carries waveSum first and the extra scale second; the last two components
            // are always 0.
            FloatArrays.setVector4(
                resources.omniLightB,
                waveSum,
                layer.scale - 1f,
                0f, 0f);
        }
    }
    
    /**
     * Restores flare state first and re-enables depth testing last. drawColor and drawPosition are
     * reused as scratch for every draw.
     */
    public final void draw() {
        LensFlare flare = host.lensFlare;
        flare.beginDraw();
        
        for (int i=0; i<layers.length; i++) {
            Layer layer = layers[i];
            
            // Hidden layers are skipped entirely, including the active one.
            if (!layer.visible) {
                continue;
            }
            
            // Only the active layer is brightened by displayScale; the others use their base tint.
            if (layer == activeLayer) {
                drawColor.set(layer.tint);
                drawColor.scale(layer.displayScale);
                flare.draw(layer.position, drawColor);
            } else {
                flare.draw(layer.position, layer.tint);
            }
        }
        
        drawColor.set(sunColor);
        // Without a running sequence waveSum stays within 0.48 of zero, so this factor lies
        // between about 0.52 and 1.48.
        drawColor.scale(waveSum + 1f);
        
        drawPosition.set(sunPosition);
        
        // These scale in place. Calling draw twice without an update would multiply the offset by
        // 20 again.
        leftWave *= 20f;
        rightWave *= 20f;
        
        // x and y both follow leftWave, and z follows rightWave.
        drawPosition.values[0] += leftWave;
        drawPosition.values[1] += leftWave;
        drawPosition.values[2] += rightWave;
        
        flare.draw(drawPosition, drawColor);
        
        ForecastSelector sel = host.weatherScene.state;
        
        // The extra flare is drawn only when a ForecastSelector exists and its daytimeIndex is 2.
        if (sel != null && sel.daytimeIndex == 2) {
            // Ramps from 0 at camera position 0.356 to 1 at 0.361. For example, 0.3585 gives 0.5, then
            // 1.25 after the 2.5 gain.
            float light = (host.cameraController.position - 0.356f) * 200f;
            light = MathUtils.clamp(light, 0f, 1f);
            drawColor.setPreset();
            drawColor.scale(light * 2.5f);
            // A fixed position, with the fourth value 1 as in the other flare positions.
            drawPosition.set(-171f, 1961f, 670f, 1f);
            flare.draw(drawPosition, drawColor);
        }
        
        // endDraw is static and is called once after every flare draw, pairing with beginDraw on
        // the instance.
        LensFlare.endDraw();
    }
}
