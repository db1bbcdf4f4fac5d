/*
 * Holds one particle's state for its owning effect: motion as position, previous position,
 * velocity and acceleration, then brightness, size and a two-axis wobble.
 */
package com.tallevan.myloghome.weather;

/**
 * One slot of the SparkEffect pool. vertexOffset is the first of the slot's 8 floats in the owner's
 * vertexData. Mode 0 glows in, 1 holds for lifetime, 2 fades out.
 */
final class Spark {
    final SparkEffect owner;
    final int vertexOffset;
    
    boolean active;
    int mode;
    int lifetime;
    int wobbling;
    
    float x, y, z;
    float prevX, prevY, prevZ;
    float velX, velY, velZ;
    float accX, accY, accZ;
    
    float glow, glowMax, glowRate, fadeRate;
    float size;
    
    float wobbleX, wobbleY;
    float wobblePhaseX, wobblePhaseY;
    float wobbleRateX, wobbleRateY;
    float wobbleAmpX, wobbleAmpY;
    
    Spark(SparkEffect owner, int vertexOffset) {
        this.owner = owner;
        this.vertexOffset = vertexOffset;
    }
    
    /**
     * Frees the slot; spawnSpark sets every other field when it claims it again.
     */
    final void reset() {
        // Only active is cleared; every other field keeps its last values until the slot is
        // reused.
        active = false;
    }
}
