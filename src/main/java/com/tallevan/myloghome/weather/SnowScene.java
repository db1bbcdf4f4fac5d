/*
 * Draws a field of snowflakes as one mesh, whose motion the snowsm shader derives from per-vertex
 * random values and a running time. Nothing happens until enabled is set. The first enabled
 * update() builds the mesh, texture, shader and uniform bindings, and later calls only advance
 * elapsed, refresh the camera-facing axes and draw. The uniform arrays are registered once and
 * then changed in place each frame.
 */
package com.tallevan.myloghome.weather;

import com.a.gl.ShaderProgram;
import com.a.gl.Texture;
import com.zalvorio.math.Color2;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.Camera;
import com.selnorex.scene.Mesh;
import com.selnorex.scene.Updatable;
import com.engine.util.RandomUtils;
import com.tallevan.myloghome.CameraController;
import com.tallevan.myloghome.FloatArrays;
import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.R;

/**
 * Snow particle system
 */
public final class SnowScene implements Updatable
{
    // constructor
    public SnowScene(GameScene host)
    {
        this.host = host;
        this.camera = host.cameraController;
        initialized = false;
    }

    /**
     * Set once the lazy resource build in update() has run and never cleared, so resources are
     * built a single time.
     */
    public boolean initialized;
    
    // host reference
    GameScene host;

    // enabled flag
    public boolean enabled = false;

    // ticker
    float elapsed = 0.0f;

    // elements length
    int particleCount;

    // tmp
    Vector3 tmpVec = new Vector3();

    // resources
    Mesh snowMesh = null;
    Texture snowTexture;
    ShaderProgram snowShader;
    CameraController camera;

    // matrix
    Matrix4 tmpMatrix = new Matrix4();
    
    // scene wide settings
    public static Vector3 spawnMin = new Vector3(-230.0f, 340.0f, 50.0f);
    /**
     * Read only during initialization, so changing these after the first enabled update() leaves
     * the built scene unchanged.
     */
    public static Vector3 spawnMax = new Vector3( 300.0f, 300.0f, 300.0f);

    // shader params
    float[] posW = new float[4]; // w = elapsed
    /**
     * Holds the per-axis remainder of -spawnMin/spawnMax computed at initialization.
     */
    float[] dPos01 = new float[4]; // w empty
    float[] sizes = new float[4];
    float[] scratch1 = new float[4];
    float[] vecX = new float[4]; // w empty
    float[] vecY = new float[4]; // w empty
    float[] scratch2 = new float[4];
    float[] scratch3 = new float[4];
    float[] scratch4 = new float[4];
    float[] scratch5 = new float[4];
    float[] scratch6 = new float[4];
    float[] scratch7 = new float[4];
    float[] scratch8 = new float[4];
    // other params
    float spriteSize; // the world-size of a particle

    @Override
    public void update()
    {
        if (enabled == false)
            return;

        // create render resources
        if (!initialized)
        {
            // 2000 particles of three vertices each make 6000 vertices, so uVertices holds 18000
            // floats and uAttribs 12000.
            particleCount = 2000;
            spriteSize = 9.0f;

            // spawn box
            FloatArrays.setVector4(sizes, spawnMax.x, spawnMax.y, spawnMax.z, 0.0f);
            FloatArrays.setVector4(posW, spawnMin.x, spawnMin.y, spawnMin.z, 0.0f);

            // Java % keeps the sign of the dividend, so the default spawn box gives about 0.7667,
            // -0.1333 and -0.1667.
            FloatArrays.setVector4(dPos01, -(posW[0]/sizes[0])%1.0f,
                    -(posW[1]/sizes[1])%1.0f,
                    -(posW[2]/sizes[2])%1.0f,
                    0.0f);

            // front-loading buffers create
            float[] uVertices = new float[particleCount * 3 * 3];
            float[] uAttribs = new float[particleCount * 3 * 2];
            int[] packedCorners = new int[particleCount * 3];
            int cornerWriter = 0;
            int uWriter = 0;
            int aWriter = 0;
            int packedWriter = 0;
            int[] packedValues = new int[particleCount * 3 * 2];
            Color2 packWriter = new Color2();
            int[] cornerValues = new int[3];

            for (int p = 0; p < particleCount; p++)
            {
                // random per-particle seed
                float randomPosX = RandomUtils.random.nextFloat();
                float randomPosY = RandomUtils.random.nextFloat();
                // animation speed
                float animDuration = 1.0f / (10000.0f + RandomUtils.random.nextInt(5000));
                float animOffset = RandomUtils.random.nextFloat();
                int seedA = RandomUtils.random.nextInt();
                int seedB = RandomUtils.random.nextInt();
                // The low three bits of a random int divided by 8 give one of eight steps from 0
                // to 0.875, shifting the third packed component of each corner.
                float flakeOffset = (RandomUtils.random.nextInt() & 7) / 8.0f;
                // packed per-corner values of the flake triangle
                packWriter.set(-0.5f, -0.29f, -0.03125f + flakeOffset, 1.0f);
                cornerValues[0] = Color2.pack(packWriter);
                packWriter.set(0.5f, -0.29f, 0.15625f + flakeOffset, 1.0f);
                cornerValues[1] = Color2.pack(packWriter);
                packWriter.set(0.0f, 0.58f, flakeOffset + 0.0625f, -0.29f);
                cornerValues[2] = Color2.pack(packWriter);

                // All three corners of a flake share position, rate, offset and seeds, and only
                // the packed corner value differs, so the triangle's shape comes from cornerValues
                // alone.
                for (int t = 0; t < 3; t++)
                {
                    // vertices
                    uVertices[uWriter++] = randomPosX;
                    uVertices[uWriter++] = randomPosY;
                    uVertices[uWriter++] = -1.0f;
                    // attributes are animSpeed/animOffset
                    uAttribs[aWriter++] = animDuration;
                    uAttribs[aWriter++] = animOffset;
                    // packed corner values
                    packedCorners[cornerWriter++] = cornerValues[t];
                    packedValues[packedWriter++] = seedA;
                    packedValues[packedWriter++] = seedB;
                }
            }

            // create mesh
            snowMesh = new Mesh();
            snowMesh.allocate(particleCount * 3, particleCount * 3);
            snowMesh.setPositions(uVertices);
            snowMesh.setTexCoords(uAttribs);
            snowMesh.setPackedValuesMasked(packedCorners, false);
            snowMesh.setPackedValues(packedValues);
            snowMesh.fillIndices();

            Mesh tmpMesh = new Mesh();
            snowTexture = host.engine.programs.loadTexture(524, R.drawable.snow_rgb);
            snowTexture.load();

            snowShader = host.engine.batch.loadProgram("snowsm", R.raw.snowsm_vs, R.raw.snowsm_fs);
            tmpMesh.bindAttributes(snowShader);
            snowShader.registerTexture(snowTexture, "sTex0", 0);

            // uMatVP is bound to the array of Camera.getTempMatrix(), not to this class's
            // tmpMatrix.
            snowShader.registerUniform("uMatVP", 4, 4, Camera.getTempMatrix().m);
            snowShader.registerUniform("uPosW", 4, 1, posW);
            snowShader.registerUniform("uDPos01", 4, 1, dPos01);
            snowShader.registerUniform("uSizes", 4, 1, sizes);
            // vecX and vecY have four entries but are registered as three-component uniforms.
            snowShader.registerUniform("uVecX", 3, 1, vecX);
            snowShader.registerUniform("uVecY", 3, 1, vecY);

            // done initializing
            initialized = true;
        }


        // get camera view
        float[] viewMatrix = camera.getModelMatrix().m;

        // update ticker and params
        elapsed += host.engine.preciseTicks;
        // elapsed grows by preciseTicks each enabled frame and is never reset. Disabling the scene
        // pauses it.
        posW[3] = elapsed;

        // Elements 0 to 2 and 4 to 6 of the camera model matrix, scaled by spriteSize (9), give
        // the sprite axes; e.g. an identity matrix yields vecX (9,0,0) and vecY (0,9,0).
        float spSize = spriteSize;
        // panning axis
        FloatArrays.setVector4(vecX, spSize * viewMatrix[0], spSize * viewMatrix[1], spSize * viewMatrix[2], 0.0f);
        // elevating axis
        FloatArrays.setVector4(vecY, spSize * viewMatrix[4], spSize * viewMatrix[5], spSize * viewMatrix[6], 0.0f);

        // render
        host.engine.setBlendMode(1);

        // Draws all flakes in one call with the blend mode set just above.
        snowMesh.draw(snowShader);
    }
}
