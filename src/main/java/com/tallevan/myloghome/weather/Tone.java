/*
 * Pooled particle state for ToneEffect, one object per slot. owner and vertexOffset are final and
 * fixed at construction, so a slot keeps the same place in its owner's buffer for its whole life
 * and is reused rather than reallocated. Only active marks the slot as claimed.
 */
package com.tallevan.myloghome.weather;

/**
 * One slot of the ToneEffect pool. vertexOffset is the first of the slot's 8 floats in the owner's
 * vertexData. Mode 0 glows in while rising, 1 holds for lifetime, 2 fades out.
 */
final class Tone {
    final ToneEffect owner;
    final int vertexOffset;
    
    boolean active;
    int mode;
    int lifetime;
    
    float x, y, z;
    float velX, velY, velZ;
    
    float glow, glowMax, glowRate, fadeRate;
    float riseX, riseY;
    float fallX, fallY;
    float phase;
    
    Tone(ToneEffect owner, int vertexOffset) {
        this.owner = owner;
        this.vertexOffset = vertexOffset;
    }
    
    /**
     * Frees the slot; refresh sets every other field when it claims it again.
     */
    final void reset() {
        active = false;
    }
}
