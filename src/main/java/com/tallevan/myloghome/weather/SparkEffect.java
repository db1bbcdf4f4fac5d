/*
 * Simulates a fixed pool of sparks on the CPU and draws each one as a streak whose data the vertex
 * shader reads from a uniform array. select, reached through prepare, sizes the pool, builds one
 * batch of static mesh and index data, and loads the texture and program, all of which refresh
 * relies on. Each refresh first spawns sparks on a jittered timer, which runs faster while a burst
 * started by startBurst is pending. Then, if any sparks are active, it advances them and draws
 * them 60 at a time. spawnSpark and refresh share vertexData, the float array behind the uArray
 * uniform, where each spark owns eight floats.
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

public final class SparkEffect extends Component {
    /**
     * EffectSlot looks this node name up after a pick and calls startBurst when it is hit.
     */
    public static String sparkTag = "TSparks";

    /**
     * A spawn position is spawnCenter plus spawnSpread scaled per axis by a random point.
     */
    public static final Vector3 spawnCenter = new Vector3(-381f, 229f, 40f);
    static final Vector3 spawnSpread = new Vector3(24f, 28f, 10f);
    static final Vector3 sparkVelocityLow = new Vector3(-0.05f, 0.05f, 0.06f);
    static final Vector3 sparkVelocityHigh = new Vector3(0.08f, -0.08f, 0.05f);
    static final Vector3 sparkVelocityJitter = new Vector3(0.03f, 0.04f, 0.05f);

    CameraController camera;
    GameScene engine;
    /**
     * Starts at -1 so the first free-slot search begins at slot 0; later searches resume after the
     * last slot handed out, treating the pool as a ring.
     */
    int cursor = -1;
    int spawnTimer = 0;
    int minSpawnInterval = 30;
    /**
     * Masks the random spawn delay: with minSpawnInterval 30 the steady interval is 30 to 61
     * ticks.
     */
    int spawnJitterMask = 31;
    /**
     * Sparks still owed by the current burst; zero means steady spawning.
     */
    int burstRemaining = 0;
    int maxSparks = 10000;
    int queuedSpawns = 0;

    int frameDelta;
    float frameTime;

    ByteBuffer vertexBytes;
    FloatBuffer vertexFloats;
    ShortBuffer vertexShorts;

    int vertexStride;
    int verticesPerGroup;
    int groupCount;
    int indexCount;

    ShortBuffer indexBuffer;

    Matrix4 matrix = new Matrix4();

    Texture sparkTexture;
    ShaderProgram sparkProgram;
    ShaderUniform uniformArray;
    float[] color = new float[4];

    float[] vertexData = null;
    Spark[] sparks = null;

	public SparkEffect(GameScene engine) {
        this.engine = engine;
        camera = this.engine.cameraController;
	}

    /**
     * Claims a free slot and gives it random motion, wobble, size and lifetime. The count check
     * guarantees that an inactive slot exists, so the do-while ends; when every slot is active,
     * the spark is dropped.
     */
    private void spawnSpark() {
        Spark spark;
        // Find the next free slot in the ring, if any is left
        if (count < sparks.length) {
            do {
                cursor++;
                if (cursor >= sparks.length) {
                    cursor = 0;
                }
                spark = sparks[cursor];
            } while (spark.active);
            count++;
            spark.active = true;
        } else {
            spark = null;
        }
        if (spark != null) {
            int offset = spark.vertexOffset;
            spark.wobbling = 0;
            Vector3 baseVelocity;
            // The low 10 bits give 0..1023, and values below 700 pick sparkVelocityLow. About 68%
            // of sparks therefore take that base, and the rest take sparkVelocityHigh.
            if ((RandomUtils.random.nextInt() & 0x3FF) < 0x2BC) {
                baseVelocity = SparkEffect.sparkVelocityLow;
            } else {
                baseVelocity = SparkEffect.sparkVelocityHigh;
            }
            Vector3 jitter = RandomUtils.randomPoint();
            spark.wobbleX = 0;
            spark.wobbleY = 0;
            spark.velX = baseVelocity.x + SparkEffect.sparkVelocityJitter.x * jitter.x;
            spark.velY = baseVelocity.y + SparkEffect.sparkVelocityJitter.y * jitter.y;
            spark.velZ = baseVelocity.z + SparkEffect.sparkVelocityJitter.z * jitter.z;

            // Constant per-tick acceleration: a slight push along +x and a slight pull along -z.
            spark.accX = 3e-06f;
            spark.accY = 0;
            spark.accZ = -1e-06f;

            Vector3 position = RandomUtils.randomPoint();
            spark.x = SparkEffect.spawnCenter.x + SparkEffect.spawnSpread.x * position.x;
            spark.y = SparkEffect.spawnCenter.y + SparkEffect.spawnSpread.y * position.y;
            spark.z = SparkEffect.spawnCenter.z + SparkEffect.spawnSpread.z * position.z;

            spark.mode = 0;
            // Hold time after full glow: 500 to 1011 ticks.
            spark.lifetime = (RandomUtils.random.nextInt() & 0x1FF) + 500;

            spark.glow = 0f;
            // Peak glow is 0.5 to 1.0. Fade-in at 0.003 per tick reaches 1.0 in about 333 ticks,
            // and fade-out at -0.001 per tick takes up to 1000 ticks.
            spark.glowMax = RandomUtils.random.nextFloat() * 0.5f + 0.5f;
            spark.glowRate = 0.003f;
            spark.fadeRate = (-1f / 1000f) * 1f;
            // wobbling was set to 0 above, so this branch is always taken here.
            if (spark.wobbling == 0) {
                spark.wobblePhaseX = 6.2831855f * RandomUtils.random.nextFloat();
                spark.wobblePhaseY = 6.2831855f * RandomUtils.random.nextFloat();
                spark.wobbleRateX = 0.0075398227f * (RandomUtils.random.nextFloat() + 0.5f);
                spark.wobbleRateY = 0.0075398227f * (RandomUtils.random.nextFloat() + 0.5f);
                spark.wobbleAmpX = RandomUtils.random.nextFloat() * 2f + 0.5f;
                spark.wobbleAmpY = RandomUtils.random.nextFloat() * 2f + 0.5f;
            }
            // Size ranges from 1.0 to 3.5.
            spark.size = 2.5f * (0.4f + RandomUtils.random.nextFloat());

            // First uniform entry: head position plus size times glow. Glow is 0 at spawn, so the
            // new spark starts invisible.
            vertexData[offset + 0] = spark.x;
            vertexData[offset + 1] = spark.y;
            vertexData[offset + 2] = spark.z;
            vertexData[offset + 3] = spark.size * spark.glow;

            // Second entry: tail position, 2 units below the head in z until refresh replaces it
            // with the previous position, plus the glow.
            vertexData[offset + 4] = spark.x;
            vertexData[offset + 5] = spark.y;
            vertexData[offset + 6] = spark.z - 2f;
            vertexData[offset + 7] = spark.glow;

        }
    }

    @Override
    public final void refresh() {
        // The engine's tick count for this frame drives the spawn timer and, as a float, the
        // per-spark integration.
        frameDelta = engine.engine.ticks;
        frameTime = frameDelta;

        // Each pass spawns one group and adds a fresh interval, so a long frame can catch up with
        // several spawns. Example: spawnTimer 10 and frameDelta 50 leave -40, and a 45-tick
        // interval lifts it to 5 after one pass.
        spawnTimer -= frameDelta;
        while (spawnTimer < 0) {
            int spawnInterval = minSpawnInterval + (RandomUtils.random.nextInt() & spawnJitterMask);
            int burstCount = 1;
            if (burstRemaining > 0) {
                // While a burst is pending, the interval is quartered (30..61 becomes 7..15) and 5
                // to 20 sparks spawn per pass. If fewer sparks are owed, the negative remainder
                // trims the group: 3 owed and 12 drawn gives burstCount 3 and burstRemaining 0.
                spawnInterval >>= 2;
                burstCount = (RandomUtils.random.nextInt() & 0xF) + 5;
                burstRemaining -= burstCount;
                if (burstRemaining < 0) {
                    burstCount += burstRemaining;
                    burstRemaining = 0;
                }
            }
            while (burstCount-- > 0) {
                spawnSpark();
            }
            spawnTimer += spawnInterval;
        }
        // Sparks are only simulated inside the draw loop, so with none active nothing is updated
        // or drawn.
        if (count > 0) {
            float[] m = camera.getModelMatrix().m;
            // uVPars0 receives the engine's scaleX and scaleY plus the constants 0.65 and 1.
            FloatArrays.setVector4(color, engine.engine.scaleX, engine.engine.scaleY, 0.65f, 1f);
            engine.engine.setBlendMode(2);

            // Rewound every frame so the first batch reads uArray from the start of vertexData.
            uniformArray.offset = 0;
            sparkProgram.applyUniforms();
            // Each attribute points into the same direct buffer with a 20-byte stride. The
            // attribute's own offset, 0 for aPos and 16 for aInd, is applied by positioning the
            // buffer first.
            for (int i = 0; i < sparkProgram.attributeCount; i++) {
                ShaderAttribute item = sparkProgram.attributes[i];
                vertexBytes.position(item.offset);
                GLES20.glVertexAttribPointer(item.location, item.size, item.type, item.normalized, vertexStride, vertexBytes);
                GLES20.glEnableVertexAttribArray(item.location);
            }

            // Draw the sparks in batches that fit into the uniform array
            int start = 0;
            // index is the pool size and extentY the 60 sparks one batch holds, so 300 slots make
            // five batches; the group count is clipped to the slots that remain. Each batch writes
            // its sparks' entries before they are uploaded below.
            while (start < index) {
                int groups = extentY;
                if (groups > index - start) {
                    groups = index - start;
                }
                int end = start + groups;
                for (int i = start; i < end; i++) {
                    Spark item = sparks[i];
                    if (item.active) {
                        float fade;
                        float dt = frameTime;
                        // Mode 0 raises glow until glowMax, mode 1 counts lifetime down at full
                        // glow, and mode 2 lowers glow. Once glow drops below 0, the slot is reset
                        // and released, and continue skips writing its vertex data.
                        switch (item.mode) {
                            case 0:
                                item.glow += item.glowRate * dt;
                                if (item.glow > item.glowMax) {
                                    item.mode = 1;
                                    item.glow = item.glowMax;
                                }
                                break;
                            case 1:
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
                        // The position before this step becomes the tail, so the streak spans the
                        // distance moved this frame.
                        item.prevX = item.x;
                        item.prevY = item.y;
                        item.prevZ = item.z;
                        item.velX += item.accX * dt;
                        item.velY += item.accY * dt;
                        item.velZ += item.accZ * dt;
                        item.x += item.velX * dt;
                        item.y += item.velY * dt;
                        item.z += item.velZ * dt;
                        if (item.wobbling == 0) {
                            // The 0.97 damping is applied once per refresh and not scaled by dt;
                            // ten refreshes leave about 74% of the x and y speed, before
                            // acceleration.
                            fade = 0.97f;
                            item.velX *= fade;
                            item.velY *= fade;
                            // The tail takes the wobble computed last frame while the head below
                            // uses the new one, so the streak also spans the wobble's movement.
                            item.prevX += item.wobbleX;
                            item.prevY += item.wobbleY;
                            item.wobblePhaseX += item.wobbleRateX * dt;
                            item.wobblePhaseY += item.wobbleRateY * dt;
                            item.wobbleX = item.wobbleAmpX * FloatMath.sin(item.wobblePhaseX);
                            item.wobbleY = item.wobbleAmpY * FloatMath.sin(item.wobblePhaseY);
                        }
                        item.owner.vertexData[item.vertexOffset + 0] = item.x + item.wobbleX;
                        item.owner.vertexData[item.vertexOffset + 1] = item.y + item.wobbleY;
                        item.owner.vertexData[item.vertexOffset + 2] = item.z;
                        item.owner.vertexData[item.vertexOffset + 3] = item.size * item.glow;

                        item.owner.vertexData[item.vertexOffset + 4] = item.prevX;
                        item.owner.vertexData[item.vertexOffset + 5] = item.prevY;
                        item.owner.vertexData[item.vertexOffset + 6] = item.prevZ;
                        item.owner.vertexData[item.vertexOffset + 7] = item.glow;
                    }
                }
                // Uploads this batch's 120-entry window of vertexData, so all its sparks must
                // already be written above.
                ShaderProgram.applyUniform(uniformArray);

                indexBuffer.position(0);
                // Each spark uses 18 indices, so a full batch draws 1080.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount * groups, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
                start += groups;
                // Advances the window by 480 floats: the 60 sparks times 8 floats just drawn.
                uniformArray.offset += extentX * extentY;
            }
        }
    }

    public final void prepare() {
        // Level 5 gives a pool of 300 sparks.
        select(5);
    }

    @Override
    public final void select(int level) {
        // Per batch: offsetX is 120 uniform entries, offsetY is 2 entries per spark, extentX is 8
        // floats per spark and extentY is 60 sparks.
        index = level * 60;
        offsetX = 120;
        offsetY = 2;
        extentX = offsetY * 4;
        extentY = offsetX / offsetY;

        // Eight floats per spark plus 480 more, so 300 sparks give 2880 floats.
        vertexData = new float[index * extentX + offsetX * 4];
        sparks = new Spark[index];
        for (int i = 0; i < sparks.length; i++) {
            // Spark i owns floats 8*i to 8*i+7.
            sparks[i] = new Spark(this, extentX * i);
        }
        for (Spark spark : sparks) {
            spark.reset();
        }

        count = 0;
        // Eight vertices of five float slots each; the fifth slot of each vertex is later
        // overwritten by the two aInd shorts.
        float[] vertices = {-1f, 1f, 0f, 1f, 0f, 1f, 1f, 1f, 1f, 0f, -1f, 1f, 0f, 0.5f,
                0f, 1f, 1f, 1f, 0.5f, 0f, -1f, 0f, 0f, 0.5f, 0f, 1f, 0f, 1f, 0.5f, 0f, -1f, 0f,
                0f, 0f, 0f, 1f, 0f, 1f, 0f, 0f};
        // Unset entries stay 0, giving the triangles (0,1,3), (0,3,2), (2,3,5), (2,5,4), (4,5,7)
        // and (4,7,6). These form three quads joining the vertex pairs 0-1, 2-3, 4-5 and 6-7.
        int[] indices = new int[18];
        indices[1] = 1;
        indices[2] = 3;
        indices[4] = 3;
        indices[5] = 2;
        indices[6] = 2;
        indices[7] = 3;

        indices[8] = 5;
        indices[9] = 2;
        indices[10] = 5;
        indices[11] = 4;
        indices[12] = 4;
        indices[13] = 5;

        indices[14] = 7;
        indices[15] = 4;
        indices[16] = 7;
        indices[17] = 6;

        // One batch of 60 spark meshes is built and reused for every batch; only the uniform
        // window moves.
        groupCount = 60;
        vertexStride = 20;
        verticesPerGroup = 8;
        indexCount = 18;
        // 8 vertices × 60 groups × 20 bytes = 9600 bytes.
        vertexBytes = ByteBuffer.allocateDirect(verticesPerGroup * groupCount * vertexStride)
                .order(ByteOrder.nativeOrder());
        vertexFloats = vertexBytes.asFloatBuffer();
        vertexShorts = vertexBytes.asShortBuffer();

        vertexFloats.position(0);
        for (int group = 0; group < groupCount; group++) {
            vertexFloats.put(vertices);
            // Each vertex carries the indices of its group's entries in the uniform array
            for (int vertex = 0; vertex < verticesPerGroup; vertex++) {
                // Short index of the vertex's aInd slot: 10 shorts per vertex, plus 8 to skip the
                // four floats. Group 1, vertex 2 lands at 10*(8+2)+8 = 108, which is byte 216.
                vertexShorts.position((vertexStride >> 1) * (verticesPerGroup * group + vertex) + 8);
                // Entries 2*group and 2*group+1 are this spark's head and tail entries relative to
                // the current window, which lets the same mesh serve every batch.
                vertexShorts.put((short) (offsetY * group));
                vertexShorts.put((short) (offsetY * group + 1));
            }
        }

        // Vertex numbers reach 479, so indices are shorts: 18 × 60 × 2 bytes.
        indexBuffer = ByteBuffer.allocateDirect(indexCount * groupCount * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        for (int group = 0; group < groupCount; group++) {
            int indexBase = group * verticesPerGroup;
            for (int i = 0; i < indexCount; i++) {
                indexBuffer.put((short) (indices[i] + indexBase));
            }
        }

        sparkTexture = engine.engine.programs.loadTexture(12, R.drawable.spark_rgb);
        sparkTexture.load();

        // The program's defines come from the node builder's colour-mode prefix.
        sparkProgram = engine.engine.batch.loadProgramWithDefines("sparks", R.raw.psparks_vs, R.raw.psparks_fs, engine.nodeBuilder.getColorModePrefix());
        sparkProgram.addAttribute("aPos", GLES20.GL_FLOAT, 4, 0, false);
        sparkProgram.addAttribute("aInd", GLES20.GL_UNSIGNED_SHORT, 2, 16, false);
        sparkProgram.registerTexture(sparkTexture, "sTex0", 0);
        // uMatVP is registered against Camera's shared temporary matrix array.
        sparkProgram.registerUniform("uMatVP", 4, 4, Camera.getTempMatrix().m);
        sparkProgram.registerUniform("uVPars0", 4, 1, color);
        // uArray spans offsetX entries of vertexData, starting at uniformArray.offset.
        uniformArray = sparkProgram.createUniform("uArray", offsetX, vertexData);
    }

    /**
     * A burst owes 200 to 327 sparks. Zeroing spawnTimer makes the next refresh with a positive
     * frameDelta spawn at once.
     */
    final void startBurst() {
        spawnTimer = 0;
        burstRemaining = (RandomUtils.random.nextInt() & 0x7F) + 200;
    }
}
