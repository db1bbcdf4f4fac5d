/*
 * Pooled particle state for VaporRenderer, one object per slot. owner and vertexOffset are final
 * and fixed at construction, so a slot keeps the same place in its owner's buffer for its whole
 * life and is reused rather than reallocated. Only active marks the slot as claimed.
 */
package com.tallevan.myloghome.weather;

/**
 * One slot of the VaporRenderer pool. vertexOffset is the first of the slot's 8 floats in the
 * owner's uniformData. age grows by growRate up to peakAge, then falls by fadeRate.
 */
final class VaporParticle {
    final VaporRenderer owner;
    final int vertexOffset;
    
    boolean active;
    boolean growing;
    
    float posX, posY, posZ;
    float velX, velY, velZ;
    float spin;
    
    float age, peakAge, growRate, fadeRate;
    float baseAlpha;
    float sizeGrowth;
    
    VaporParticle(VaporRenderer owner, int vertexOffset) {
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
