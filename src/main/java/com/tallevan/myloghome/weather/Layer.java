package com.tallevan.myloghome.weather;

import com.zalvorio.math.Color;
import com.zalvorio.math.Color2;

/**
 * Per-layer flare state that SpriteLayer mutates directly. Mode 1 eases with jitter, and mode 2 holds a
 * timed scale.
 */
public final class Layer {
    Color2 position, light;
    Color tint;
    
    int countdown;
    float current, target, rate;
    
    final SpriteLayer owner;
    
    boolean visible;
    float scale, displayScale;
    
    int mode;
    int step;
    int jitterTimer;
    float jitterFactor;
    
    public Layer(SpriteLayer owner) {
        this.owner = owner;
        visible = true;
        scale = displayScale = 1f;
        mode = 1;
        step = 0;
        jitterTimer = 0;
        jitterFactor = 1f;
    }
}
