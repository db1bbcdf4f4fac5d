/*
 * Emits tone sprites from one fixed point for a limited time after reset and draws each active
 * tone as a quad whose data the vertex shader reads from a uniform array. select, reached through
 * prepare, sizes the pool, builds one batch of quad mesh and byte indices, and loads the texture
 * and program that refresh relies on. Each refresh spawns at most one tone while the window is
 * open, choosing a pitch that sets the next spawn delay and a drifting height step. It then
 * advances every active tone through fade-in, hold and fade-out and draws them 60 at a time.
 * Successive tones take their starting wobble phase from the shared sweepPhase.
 */
package com.tallevan.myloghome.weather;

import android.opengl.GLES20;
import android.util.FloatMath;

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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class ToneEffect extends Component {
    /**
     * Every tone starts here and moves with the same constant velocity; only its z is raised per
     * tone.
     */
    public static final Vector3 spawnPosition = new Vector3(350f, 126f, 136f);
    static final Vector3 spawnVelocity = new Vector3(0.01f, -0.02f, 0.007f);

    CameraController camera;
    GameScene engine;

    int cursor = -1;
    int spawnTimer = 0;
    int spawnInterval = 0;
    float toneAngle = 0.0f;
    float toneSweep = 0.0f;
    int spawnDuration = 10000;
    int remainingTime = 0;
    /**
     * Height step chosen per tone, kept between 0 and 8; reset sets it to 4.
     */
    int pitchIndex = 0;
    int pitchCount = 8;
    float sweepPhase = 0.0f;
    float phaseRate = 0.004f;
    /**
     * The starting phase of successive tones advances by 0.0016 per tick of spawn delay, 0.4 times
     * the rate at which each tone's own phase runs.
     */
    float phaseStep = phaseRate * 0.4f;
    /**
     * Stays 0 until the first tone after reset has been spawned.
     */
    int firstToneDone;

    int frameDelta;
    float frameTime;

    ByteBuffer vertexBytes;
    FloatBuffer vertexFloats;
    ShortBuffer vertexShorts;

    int vertexStride;
    int verticesPerGroup;
    int groupCount;
    int indexCount;

    ByteBuffer indexBuffer;

    Matrix4 matrix = new Matrix4();

    Texture toneTexture;
    ShaderProgram toneProgram;
    ShaderUniform toneUniforms;
    float[] vecXValues = new float[4];
    float[] vecYValues = new float[4];
    float[] toneParams = new float[4];

    float[] vertexData = null;
    Tone[] tones = null;

	public ToneEffect(GameScene engine) {
        this.engine = engine;
        camera = this.engine.cameraController;
	}

    @Override
    public final void refresh() {
        frameDelta = engine.engine.ticks;
        frameTime = frameDelta;
        // remainingTime starts at 0, so nothing spawns until reset() sets it to spawnDuration.
        // Spawning then lasts 10000 frameDelta units.
        remainingTime -= frameDelta;
        if (remainingTime >= 0) {
            spawnTimer += frameDelta;
            // At most one tone spawns per refresh; subtracting instead of zeroing carries the
            // overshoot toward the next spawn.
            if (spawnTimer > spawnInterval) {
                spawnTimer -= spawnInterval;
                Tone tone = null;
                // Find the next free slot in the ring, if any is left
                if (count < tones.length) {
                    do {
                        cursor++;
                        if (cursor >= tones.length) {
                            cursor = 0;
                        }
                        tone = tones[cursor];
                    } while (tone.active);
                    count++;
                    tone.active = true;
                }
                if (tone != null) {
                    int offset = tone.vertexOffset;
                    tone.x = ToneEffect.spawnPosition.x;
                    tone.y = ToneEffect.spawnPosition.y;
                    tone.z = ToneEffect.spawnPosition.z;
                    tone.velX = ToneEffect.spawnVelocity.x;
                    tone.velY = ToneEffect.spawnVelocity.y;
                    tone.velZ = ToneEffect.spawnVelocity.z;
                    // A rand of 0..50 gives pitch 0, 51..80 gives pitch 1 and 81..99 gives pitch
                    // 2. The delay to the next spawn is then 300, 400 or 600 ticks.
                    int rand = RandomUtils.random.nextInt(100);
                    int pitch = 0;
                    if (rand > 50) {
                        pitch = 1;
                    }
                    if (rand > 80) {
                        pitch++;
                    }
                    spawnInterval = 200 + (100 << pitch);
                    // The first tone after reset always uses pitch 3 and a 500-tick delay.
                    if (firstToneDone == 0) {
                        firstToneDone++;
                        spawnInterval = 500;
                        pitch = 3;
                    }
                    // Adds -1 to 2. Values above 8 wrap down by 8 and values below 0 jump to 2, so
                    // 8 plus 2 becomes 2 and 0 minus 1 becomes 2.
                    pitchIndex += (rand & 3) - 1;
                    if (pitchIndex > pitchCount) {
                        pitchIndex -= pitchCount;
                    }
                    if (pitchIndex < 0) {
                        pitchIndex = 2;
                    }
                    // Raises the tone by up to 16 units in z.
                    tone.z += 2.0f * pitchIndex;
                    tone.glow = 0f;

                    tone.mode = 0;
                    tone.glowMax = 1f;
                    // Fade-in to glow 1 at 0.002 per tick takes 500 ticks, followed by a 2500-tick
                    // hold and 1000 ticks of fade-out.
                    tone.glowRate = (1f / 1000f) * 2f;
                    tone.fadeRate = (-1f / 1000f) * 1f;
                    tone.lifetime = 2500;
                    // Per-tick growth of the two size entries: fast during fade-in, slower during
                    // hold, and none while fading. y grows twice as fast as x, so the 2.5 by 5
                    // size keeps its 1:2 ratio and reaches 4 by 8 after a 500-tick fade-in.
                    tone.riseX = 0.003f;
                    tone.riseY = tone.riseX * 2f;
                    tone.fallX = 0.0004f;
                    tone.fallY = tone.fallX * 2f;
                    // Each tone starts at the current sweepPhase, which then moves by phaseStep
                    // times the next delay; after a 300-tick delay it advances 0.48.
                    tone.phase = sweepPhase;
                    sweepPhase += phaseStep * spawnInterval;
                    vertexData[offset + 0] = tone.x;
                    vertexData[offset + 1] = tone.y;
                    vertexData[offset + 2] = tone.z;
                    // First entry: position and glow, which is 0 at spawn. Second: starting size
                    // 2.5 by 5, pitch*0.25, and a random angle of -6 to +6 degrees converted to
                    // radians.
                    vertexData[offset + 3] = 0f;
                    vertexData[offset + 4] = 2.5f;
                    vertexData[offset + 5] = 5f;
                    vertexData[offset + 6] = pitch * 0.25f;
                    vertexData[offset + 7] = (RandomUtils.random.nextFloat() - 0.5f) * 0.017453292f * 12f;
                }
            }
        }
        if (count > 0) {
            float[] m = camera.getModelMatrix().m;
            // uVecX and uVecY take the first three values of the camera model matrix's first and
            // second groups of four.
            FloatArrays.setVector4(vecXValues, m[0], m[1], m[2], 0f);
            FloatArrays.setVector4(vecYValues, m[4], m[5], m[6], 0f);
            FloatArrays.setVector4(toneParams, 0.8f, 0.85f, 0.9f, 1f);
            engine.engine.setBlendMode(1);

            // Rewound every frame so the first batch reads uArray from the start of vertexData.
            toneUniforms.offset = 0;
            toneProgram.applyUniforms();
            for (int i = 0; i < toneProgram.attributeCount; i++) {
                ShaderAttribute item = toneProgram.attributes[i];
                vertexBytes.position(item.offset);
                GLES20.glVertexAttribPointer(item.location, item.size, item.type, item.normalized, vertexStride, vertexBytes);
                GLES20.glEnableVertexAttribArray(item.location);
            }
            // Draw the tones in batches that fit into the uniform array
            int start = 0;
            while (start < index) {
                int groups = extentY;
                if (groups > index - start) {
                    groups = index - start;
                }
                int end = start + groups;
                for (int i = start; i < end; i++) {
                    Tone item = tones[i];
                    if (item.active) {
                        float dt = frameTime;
                        // These locals hide the inherited offsetX and offsetY fields inside this
                        // loop. They hold this tone's size growth for the step and stay 0 in mode
                        // 2.
                        float offsetX = 0f;
                        float offsetY = 0f;
                        switch (item.mode) {
                            case 0:
                                item.glow += item.glowRate * dt;
                                offsetX = item.riseX * dt;
                                offsetY = item.riseY * dt;
                                if (item.glow > item.glowMax) {
                                    item.mode = 1;
                                    item.glow = item.glowMax;
                                }
                                break;
                            case 1:
                                offsetX = item.fallX * dt;
                                offsetY = item.fallY * dt;
                                item.lifetime -= item.owner.frameDelta;
                                if (item.lifetime < 0) {
                                    item.mode = 2;
                                }
                                break;
                            case 2:
                                item.glow += item.fadeRate * dt;
                                if (item.glow < 0) {
                                    item.reset();
                                    item.owner.count--;
                                    continue;
                                }
                                break;
                        }
                        // Phase advances in every mode, adding a z wobble of up to ±3 to the drawn
                        // position without changing the stored z.
                        item.phase += item.owner.phaseRate * dt;
                        float wobbleZ = 3f * FloatMath.sin(item.phase);
                        item.x += item.velX * dt;
                        item.y += item.velY * dt;
                        item.z += item.velZ * dt;
                        item.owner.vertexData[item.vertexOffset + 0] = item.x;
                        item.owner.vertexData[item.vertexOffset + 1] = item.y;
                        item.owner.vertexData[item.vertexOffset + 2] = item.z + wobbleZ;
                        item.owner.vertexData[item.vertexOffset + 3] = item.glow;
                        // Size entries accumulate in vertexData itself and are only set from
                        // scratch when a tone is spawned.
                        item.owner.vertexData[item.vertexOffset + 4] += offsetX;
                        item.owner.vertexData[item.vertexOffset + 5] += offsetY;
                    }
                }
                ShaderProgram.applyUniform(toneUniforms);
                indexBuffer.position(0);
                // Indices are single bytes: 60 quads use vertex numbers up to 239, which fits only
                // while groupCount * 4 stays at most 256.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount * groups, GLES20.GL_UNSIGNED_BYTE, indexBuffer);
                start += groups;
                toneUniforms.offset += extentX * extentY;
            }
        }
    }

     public final void prepare() {
        // Level 1 gives one batch of 60 tones.
        select(1);
    }

    @Override
    public final void select(int level) {
        index = level * 60;
        offsetX = 120;
        offsetY = 2;
        extentX = offsetY * 4;
        extentY = offsetX / offsetY;

        vertexData = new float[index * extentX + offsetX * 4];
        tones = new Tone[index];
        for (int i = 0; i < tones.length; i++) {
            tones[i] = new Tone(this, extentX * i);
        }
        for (Tone tone : tones) {
            tone.reset();
        }

        count = 0;
        // One batch of 60 quads is built; every batch reuses it with a moved uniform window.
        groupCount = extentY;
        vertexStride = 20;
        verticesPerGroup = 4;
        indexCount = 6;
        vertexBytes = ByteBuffer.allocateDirect(verticesPerGroup * groupCount * vertexStride)
                .order(ByteOrder.nativeOrder());
        vertexFloats = vertexBytes.asFloatBuffer();
        vertexShorts = vertexBytes.asShortBuffer();

        // Four vertices of five float slots each; the fifth slot of each vertex is replaced by the
        // aInd shorts.
        float[] vertices = {-1f, -1f, 0f, 1f, 0f, 1f, -1f, 1f, 1f, 0f, 1f, 1f,
                1f, 0f, 0f, -1f, 1f, 0f, 0f, 0f};
        vertexFloats.position(0);
        for (int group = 0; group < groupCount; group++) {
            vertexFloats.put(vertices);
            // Each vertex carries the indices of its group's entries in the uniform array
            for (int vertex = 0; vertex < verticesPerGroup; vertex++) {
                // 10 shorts per vertex plus 8 to skip the four floats, which matches aInd's
                // 16-byte offset.
                vertexShorts.position((vertexStride >> 1) * (4 * group + vertex) + 8);
                vertexShorts.put((short) (offsetY * group));
                vertexShorts.put((short) (offsetY * group + 1));
            }
        }

        // 6 byte indices per quad, so 360 bytes.
        indexBuffer = ByteBuffer.allocateDirect(indexCount * groupCount)
                .order(ByteOrder.nativeOrder());
        // Unset entries are 0, giving the triangles (0,1,2) and (0,2,3).
        int[] indices = new int[6];
        indices[1] = 1;
        indices[2] = 2;
        indices[4] = 2;
        indices[5] = 3;
        for (int group = 0; group < groupCount; group++) {
            int indexBase = group * verticesPerGroup;
            for (int i = 0; i < 6; i++) {
                indexBuffer.put((byte) (indices[i] + indexBase));
            }
        }

        toneTexture = engine.engine.programs.loadTexture(3, R.drawable.tones_la);
        toneTexture.load();

        toneProgram = engine.engine.batch.loadProgram("tones", R.raw.ptones_vs, R.raw.ptones_fs);
        toneProgram.addAttribute("aPos", GLES20.GL_FLOAT, 4, 0, false);
        toneProgram.addAttribute("aInd", GLES20.GL_UNSIGNED_SHORT, 2, 16, false);
        toneProgram.registerTexture(toneTexture, "sTex0", 0);
        toneProgram.registerUniform("uMatVP", 4, 4, Camera.getTempMatrix().m);
        toneProgram.registerUniform("uVecX", 3, 1, vecXValues);
        toneProgram.registerUniform("uVecY", 3, 1, vecYValues);
        toneProgram.registerUniform("uPars0", 4, 1, toneParams);
        toneUniforms = toneProgram.createUniform("uArray", offsetX, vertexData);
    }

    final void reset() {
        // Opens a new spawning window. Setting spawnTimer to spawnInterval makes the next refresh
        // with a positive frameDelta spawn at once.
        remainingTime = spawnDuration;
        spawnTimer = spawnInterval;
        pitchIndex = 4;
        firstToneDone = 0;
        sweepPhase = 0;
    }
}
