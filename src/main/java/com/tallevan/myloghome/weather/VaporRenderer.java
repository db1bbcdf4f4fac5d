/*
 * Runs a pooled particle effect. ignite raises a target intensity and arms a countdown. Each
 * refresh eases the current intensity toward that target, spawns at most one particle when a
 * randomized interval elapses, then advances every active particle and draws them. select must run
 * first: it sizes the pool at 60 particles per unit of its argument, builds one batch of shared
 * quad geometry and the per-particle uniform array, and loads the texture and shader. Each
 * particle owns eight floats of that array, and batches of 60 particles are uploaded and drawn one
 * after another from the same geometry.
 */
package com.tallevan.myloghome.weather;

import android.opengl.GLES20;

import com.a.gl.ShaderAttribute;
import com.a.gl.ShaderProgram;
import com.a.gl.ShaderUniform;
import com.a.gl.Texture;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.Camera;
import com.engine.util.RandomUtils;
import com.tallevan.myloghome.CameraController;
import com.tallevan.myloghome.FloatArrays;
import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Particle renderer for the vapor effect.
 * Simulates the particle lifecycle and draws the particles in batches using OpenGL ES 2.0.
 */
public final class VaporRenderer extends Component {
    /**
     * World position that every new particle starts from; it is copied into the particle's first
     * three uniform floats on spawn.
     */
    public static final Vector3 SPAWN_POSITION = new Vector3(144.0f, 226.0f, 100.0f);

    /**
     * Added to the random start of each particle's posX..posZ, which is the per-tick step of its
     * uniform position.
     */
    static final Vector3 DRIFT_OFFSET = new Vector3(0.0f, 0.0f, 0.006f);
    /**
     * Assigned to velX..velZ and added to posX..posZ each tick, so the step changes linearly over
     * a particle's life.
     */
    static final Vector3 DRIFT_ACCEL = new Vector3(2.5E-6f, -1.5E-6f, -1.0E-6f);

    GameScene host;
    CameraController camera;

    /**
     * Last slot handed out by the pool search; starting at -1 makes the first search begin at slot
     * 0.
     */
    int nextIndex = -1;
    int spawnTimer = 0;
    /**
     * Ticks until the next spawn. After each spawn it is redrawn as spawnIntervalBase plus (random
     * & randomMask), which gives 250 to 505 ticks with these values.
     */
    int spawnInterval = 400;
    int spawnIntervalBase = 250;
    int randomMask = 255;
    /**
     * Current spawn strength, eased toward targetIntensity. Spawning stops while it is below 0.01,
     * and it scales each new particle's peakAge and baseAlpha.
     */
    float intensity = 0.0f;
    float targetIntensity = 0.0f;
    /**
     * Ticks that ignite grants before idleCountdown expires and targetIntensity drops below zero.
     */
    int burstTicks = 10000;
    int idleCountdown = 0;
    /**
     * Both hold the engine's ticks value for the current frame; frameScale is the float copy used
     * as dt.
     */
    int frameDelta;
    float frameScale;

    ByteBuffer vertexBuffer;
    ByteBuffer indexBuffer;
    FloatBuffer floatView;
    ShortBuffer shortView;

    /**
     * Set in select: 20-byte vertices (four floats plus two shorts), four vertices and six indices
     * per particle quad, and batchCount quads per draw.
     */
    int vertexStride;
    int verticesPerParticle;
    int indicesPerParticle;
    int batchCount;

    /**
     * Vapor sprite texture.
     */
    Texture texture;

    Matrix4 scratchMatrix = new Matrix4();

    /**
     * X axis taken from the camera matrix.
     */
    float[] vecX = new float[4];

    /**
     * Y axis taken from the camera matrix.
     */
    float[] vecY = new float[4];

    /**
     * Shader parameters passed as uPars0.
     */
    float[] pars = new float[4];

    /**
     * Per-particle data sent to the shader as the uArray uniform.
     * Holds position, alpha, size, sprite offset and rotation.
     */
    float[] uniformData = null;

    /**
     * Handle to the uniform array buffer for sending particle data.
     */
    ShaderUniform uniformArrayHandle;

    /**
     * Shader program for vapor particle rendering.
     */
    ShaderProgram program;

    /**
     * All particles in the system (active and inactive).
     */
    VaporParticle[] particles = null;

    /**
     * Only keeps the host and its camera controller. select must run before refresh, because
     * refresh reads the particle array and buffers that select builds.
     */
    public VaporRenderer(GameScene host) {
        this.host = host;
        this.camera = this.host.cameraController;
    }

    @Override
    public final void refresh() {
        // Every rate below is multiplied by elapsed engine ticks, not counted per frame.
        this.frameDelta = this.host.engine.ticks;
        this.frameScale = this.frameDelta;
        this.idleCountdown -= this.frameDelta;
        // Once ignite's countdown runs out, the target goes below zero, so intensity keeps falling
        // through the 0.01 spawn threshold and spawning stops.
        if (this.idleCountdown < 0) {
            this.targetIntensity = -0.05f;
        }
        // Intensity rises at 0.0008 per tick and falls at 0.00015 per tick. Climbing from ignite's
        // 0.5 floor to 1 takes about 625 ticks, and fading from 1 to below 0.01 takes about 6600.
        if (this.intensity < this.targetIntensity) {
            this.intensity += 0.0008f * this.frameScale;
        }
        if (this.intensity > this.targetIntensity) {
            this.intensity -= 0.00015f * this.frameScale;
        }
        if (!(this.intensity < 0.01f)) {
            this.spawnTimer += this.frameDelta;
            // At most one particle spawns per refresh even if several intervals have passed;
            // subtracting keeps the leftover ticks toward the next spawn.
            if (this.spawnTimer > this.spawnInterval) {
                this.spawnTimer -= this.spawnInterval;
                this.spawnInterval = this.spawnIntervalBase + (RandomUtils.random.nextInt() & this.randomMask);
                VaporParticle particle = null;
                // A full pool skips the spawn, but the interval still restarts. Because count is
                // below the array length, an inactive slot exists, so the circular scan from the
                // last handed-out slot ends.
                if (this.count < this.particles.length) {
                    do {
                        this.nextIndex++;
                        if (this.nextIndex >= this.particles.length) {
                            this.nextIndex = 0;
                        }
                        particle = this.particles[this.nextIndex];
                    } while (particle.active);
                    this.count++;
                    particle.active = true;
                }
                if (particle != null) {
                    int vertBase = particle.vertexOffset;
                    // posX..posZ start as a random direction scaled to 0.003 plus DRIFT_OFFSET and
                    // act as the per-tick step of the uniform position; velX..velZ then change
                    // that step each tick.
                    Vector3 dir = RandomUtils.randomDirection();
                    particle.posX = dir.x * 0.003f;
                    particle.posY = dir.y * 0.003f;
                    particle.posZ = dir.z * 0.003f;
                    particle.posX += DRIFT_OFFSET.x;
                    particle.posY += DRIFT_OFFSET.y;
                    particle.posZ += DRIFT_OFFSET.z;
                    particle.velX = DRIFT_ACCEL.x;
                    particle.velY = DRIFT_ACCEL.y;
                    particle.velZ = DRIFT_ACCEL.z;
                    particle.spin = dir.x * 0.001f;
                    particle.age = 0.0f;
                    particle.growing = true;
                    // Age rises at growRate to peakAge (0.12 to 0.24, times intensity), then falls
                    // at fadeRate until below zero. At intensity 1 and peakAge 0.18 that is 1800
                    // ticks up and 7200 ticks down.
                    particle.peakAge = 0.12f + 0.12f * RandomUtils.random.nextFloat();
                    particle.growRate = 1.0E-4f;
                    particle.fadeRate = -2.5E-5f;
                    // Squaring a uniform 0 to 0.85 value biases alpha toward faint particles, with
                    // a maximum of 0.7225 before scaling by intensity.
                    particle.baseAlpha = 0.85f * RandomUtils.random.nextFloat();
                    particle.baseAlpha *= particle.baseAlpha;
                    particle.peakAge *= this.intensity;
                    particle.baseAlpha *= this.intensity;
                    particle.sizeGrowth = 0.001f * (RandomUtils.random.nextFloat() + 1.0f);
                    float initialSize = 5.0f * (RandomUtils.random.nextFloat() + 1.0f);
                    // The particle's eight uniform floats are: position, a value rewritten each
                    // tick as age plus baseAlpha, size (5 to 10, growing 0.001 to 0.002 per tick),
                    // negated baseAlpha, a sprite offset of 0, 0.25, 0.5 or 0.75, and a rotation
                    // in radians.
                    this.uniformData[vertBase + 0] = SPAWN_POSITION.x;
                    this.uniformData[vertBase + 1] = SPAWN_POSITION.y;
                    this.uniformData[vertBase + 2] = SPAWN_POSITION.z;
                    this.uniformData[vertBase + 3] = 0.0f;
                    this.uniformData[vertBase + 4] = initialSize;
                    this.uniformData[vertBase + 5] = -particle.baseAlpha;
                    this.uniformData[vertBase + 6] = 0.25f * (RandomUtils.random.nextInt() & 3);
                    this.uniformData[vertBase + 7] = RandomUtils.random.nextFloat() * 6.283185f;
                }
            }
        }
        if (this.count > 0) {
            float[] modelMatrix = this.camera.getModelMatrix().m;
            // Elements 0-2 and 4-6 of the camera model matrix become uVecX and uVecY, the two axes
            // handed to the shader each frame.
            FloatArrays.setVector4(this.vecX, modelMatrix[0], modelMatrix[1], modelMatrix[2], 0.0f);
            FloatArrays.setVector4(this.vecY, modelMatrix[4], modelMatrix[5], modelMatrix[6], 0.0f);
            FloatArrays.setVector4(this.pars, 0.85f, 0.8f, 0.75f, 1.0f);
            this.host.engine.setBlendMode(1);
            // Uploads start from the first particle each frame, and the offset advances by one
            // batch of floats after every draw.
            this.uniformArrayHandle.offset = 0;
            this.program.applyUniforms();
            // Every attribute reads the same interleaved buffer: aPos at byte 0 and aInd at byte
            // 16, with a 20-byte stride.
            for (int i = 0; i < this.program.attributeCount; i++) {
                ShaderAttribute att = this.program.attributes[i];
                ((Buffer) this.vertexBuffer).position(att.offset);
                GLES20.glVertexAttribPointer(att.location, att.size, att.type, att.normalized, this.vertexStride, this.vertexBuffer);
                GLES20.glEnableVertexAttribArray(att.location);
            }
            int chunkOffset = 0;
            // Particles are simulated and drawn in batches of extentY (60). A batch's uniform
            // upload must follow the updates of that batch's particles.
            while (chunkOffset < this.index) {
                int numChunks = this.extentY;
                if (numChunks > this.index - chunkOffset) {
                    numChunks = this.index - chunkOffset;
                }
                int chunkEnd = chunkOffset + numChunks;
                for (int i = chunkOffset; i < chunkEnd; i++) {
                    VaporParticle particle2 = this.particles[i];
                    if (particle2.active) {
                        float dt = this.frameScale;
                        if (particle2.growing) {
                            particle2.age += particle2.growRate * dt;
                            if (particle2.age > particle2.peakAge) {
                                particle2.growing = false;
                            }
                        } else {
                            particle2.age += particle2.fadeRate * dt;
                            // A fading particle whose age drops below zero returns to the pool,
                            // and its uniform floats are left untouched this frame.
                            if (particle2.age < 0.0f) {
                                particle2.reset();
                                particle2.owner.count--;
                                continue;
                            }
                        }
                        particle2.posX += particle2.velX * dt;
                        particle2.posY += particle2.velY * dt;
                        particle2.posZ += particle2.velZ * dt;
                        // posX..posZ times dt moves the stored position, and size and rotation
                        // accumulate the same way, while slot 3 is rewritten from age each tick.
                        particle2.owner.uniformData[particle2.vertexOffset] += particle2.posX * dt;
                        particle2.owner.uniformData[particle2.vertexOffset + 1] += particle2.posY * dt;
                        particle2.owner.uniformData[particle2.vertexOffset + 2] += particle2.posZ * dt;
                        particle2.owner.uniformData[particle2.vertexOffset + 3] = particle2.age + particle2.baseAlpha;
                        particle2.owner.uniformData[particle2.vertexOffset + 4] += particle2.sizeGrowth * dt;
                        particle2.owner.uniformData[particle2.vertexOffset + 7] += particle2.spin * dt;
                    }
                }
                this.program.applyUniform(this.uniformArrayHandle);
                ((Buffer) this.indexBuffer).position(0);
                // The index buffer holds six byte indices per quad for one batch, so each draw
                // covers numChunks quads using vertices 0 to 4*numChunks-1.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indicesPerParticle * numChunks, GLES20.GL_UNSIGNED_BYTE, this.indexBuffer);
                chunkOffset += numChunks;
                // extentY particles times extentX floats gives 60 * 8 = 480 floats per batch.
                this.uniformArrayHandle.offset += this.extentY * this.extentX;
            }
        }
    }

    @Override
    public final void select(int arg) {
        // offsetX 120 is passed as uArray's size. extentX = 2 * 4 = 8 floats per particle and
        // extentY = 120 / 2 = 60 particles per batch, so arg 1 yields 60 particles in a single
        // batch, each with slot base 8*i.
        this.index = arg * 60;
        this.offsetX = 120;
        this.offsetY = 2;
        this.extentX = this.offsetY * 4;
        this.extentY = this.offsetX / this.offsetY;
        // Eight floats per particle plus offsetX*4 more; for arg 1 that is 480 + 480 = 960 floats.
        this.uniformData = new float[(this.index * this.extentX) + (this.offsetX * 4)];
        this.particles = new VaporParticle[this.index];
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i] = new VaporParticle(this, this.extentX * i);
        }
        for (VaporParticle particle : this.particles) {
            particle.reset();
        }
        this.count = 0;
        this.batchCount = this.extentY;
        this.vertexStride = 20;
        this.verticesPerParticle = 4;
        this.indicesPerParticle = 6;
        // One batch of quads takes 4 vertices * 60 * 20 bytes = 4800 bytes, viewed as both floats
        // and shorts over the same memory.
        this.vertexBuffer = ByteBuffer.allocateDirect(this.verticesPerParticle * this.batchCount * this.vertexStride).order(ByteOrder.nativeOrder());
        this.floatView = this.vertexBuffer.asFloatBuffer();
        this.shortView = this.vertexBuffer.asShortBuffer();
        float[] quadVerts = {-1.0f, -1.0f, 0.0f, 1.0f, 0.0f, 1.0f, -1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
        ((Buffer) this.floatView).position(0);
        // Each vertex's fifth float lands where aInd lives. The floats are written first and the
        // shorts then overwrite that float; reversing the order would erase the indices.
        for (int group = 0; group < this.batchCount; group++) {
            this.floatView.put(quadVerts);
            // Ten shorts per vertex plus 8 puts each write at byte 16, the aInd offset. Group g's
            // four vertices get 2g and 2g+1, the positions of that particle's two four-float slots
            // in uArray; group 3 gets 6 and 7.
            for (int j = 0; j < this.verticesPerParticle; j++) {
                ((Buffer) this.shortView).position((this.vertexStride >> 1) * (group * 4 + j) + 8);
                this.shortView.put((short) (this.offsetY * group));
                this.shortView.put((short) ((this.offsetY * group) + 1));
            }
        }
        // Byte indices cap a batch at 256 vertices; 60 quads use vertices up to 239.
        this.indexBuffer = ByteBuffer.allocateDirect(this.indicesPerParticle * this.batchCount).order(ByteOrder.nativeOrder());
        int[] quadIndices = {0, 1, 2, 0, 2, 3};
        for (int group = 0; group < this.batchCount; group++) {
            int base = group * this.verticesPerParticle;
            for (int j = 0; j < 6; j++) {
                this.indexBuffer.put((byte) (quadIndices[j] + base));
            }
        }
        this.texture = this.host.engine.programs.loadTexture(12, R.drawable.vapor_a);
        this.texture.load();
        this.program = this.host.engine.batch.loadProgram("vapor", R.raw.pvapor_vs, R.raw.pvapor_fs);
        // aPos reads four floats at byte 0 and aInd reads two unsigned shorts at byte 16, matching
        // the vertex layout built above.
        this.program.addAttribute("aPos", GLES20.GL_FLOAT, 4, 0, false);
        this.program.addAttribute("aInd", GLES20.GL_UNSIGNED_SHORT, 2, 16, false);
        this.program.registerTexture(this.texture, "sTex0", 0);
        // uVecX, uVecY and uPars0 are bound to arrays that refresh overwrites in place before
        // calling applyUniforms.
        this.program.registerUniform("uMatVP", 4, 4, Camera.getTempMatrix().m);
        this.program.registerUniform("uVecX", 3, 1, this.vecX);
        this.program.registerUniform("uVecY", 3, 1, this.vecY);
        this.program.registerUniform("uPars0", 4, 1, this.pars);
        this.uniformArrayHandle = this.program.createUniform("uArray", this.offsetX, this.uniformData);
    }

    /**
     * Restarts the particle system to initial state.
     */
    public final void restart() {
        // Rebuilds the pool, buffers, texture and program from scratch with 60 particles; count
        // returns to zero.
        select(1);
    }

    /**
     * Activates the particle system with full intensity.
     */
    final void ignite() {
        // Setting spawnTimer to spawnInterval makes the next refresh with any elapsed ticks spawn
        // at once. The 0.5 floor means the first particles get at least half their normal peakAge
        // and alpha scale.
        this.idleCountdown = this.burstTicks;
        this.targetIntensity = 1.0f;
        if (this.intensity < 0.5f) {
            this.intensity = 0.5f;
        }
        this.spawnTimer = this.spawnInterval;
    }
}
