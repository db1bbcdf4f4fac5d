/*
 * Draws drifting dust around the camera as one static mesh that a vertex shader animates through
 * uniforms. The first render call builds the mesh, texture, shader and constant uniforms. Each
 * later call only updates the per-frame uniforms (box corner, time, wrap offset and camera axes)
 * and draws. baseSize, scale and particleCount are read only at that first call, so later changes
 * to them have no effect; tint is read again every frame. The host's cameraController must already
 * be set when the effect is constructed.
 */
package com.tallevan.myloghome;

import com.a.gl.ShaderProgram;
import com.a.gl.Texture;
import com.zalvorio.math.Color2;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.Camera;
import com.selnorex.scene.GlRenderer;
import com.selnorex.scene.Mesh;
import com.engine.util.RandomUtils;

@SuppressWarnings("FieldCanBeLocal")
public final class DustEffect {

	public boolean initialized = false;

	GameScene host;
	CameraController camera;
	float time = 0;
	Texture texture;
	Vector3 position = new Vector3();
	ShaderProgram shader;
    /**
     * Copy of baseSize, the distance from the camera viewport to the box along the camera's third
     * matrix axis.
     */
    float sizeValue;
    float scaleValue;

    public static int seedOffset = 0;
	public static int particleCount = 200;
	public static Vector3 tint = new Vector3(180, 180, 180);
	public static float baseSize = 126.0f;
	public static float scale = 1;

    Mesh mesh = null;
	Matrix4 transform = new Matrix4();
	/**
	 * xyz is the box corner; w is the accumulated time.
	 */
	float[] posW = new float[4];
	/**
	 * Negative fractional cell offset per axis. For example, corner x 270 with tint.x 180 gives
	 * 1.5 % 1 = 0.5, so the offset is -0.5; Java's % keeps the sign, so x -90 gives +0.5.
	 */
	float[] dPos = new float[4];
	/**
	 * Holds the tint vector, which is also used as the box size.
	 */
	float[] sizes = new float[4];
	float[] extra = new float[4];
	float[] vecX = new float[4];
	float[] vecY = new float[4];
	float[] phaseM = new float[4];
	float[] phaseA = new float[4];
	float[] amplM1 = new float[4];
	float[] amplM2 = new float[4];
	float[] color = new float[4];

	public DustEffect(GameScene host) {
		this.host = host;
		camera = this.host.cameraController;
	}

	final void render() {

		// Runs once, on the first render call.
		if (!initialized) {
			sizeValue = baseSize;
			scaleValue = scale;
			FloatArrays.setVector4(sizes, tint.x, tint.y, tint.z, 0);

			// Vertices per particle; each particle is a single triangle.
			int tris = 3;

			Color2 c = new Color2();

			// With 200 particles this is 600 vertices: 1800 position floats, 1200 texcoord floats,
			// 600 packed values and 1200 layout ints.
			float[] vertices = new float[particleCount * tris * 3];
			float[] texCoords = new float[particleCount * tris * 2];
			int[] values = new int[particleCount * tris];

			int[] layout = new int[particleCount * tris * 2];
			int[] permut = new int[tris];

			int v = 0;
			int t = 0;
			int u = 0;

			// each particle is one triangle; all three corners share its random position and phase
			for (int p = 0; p < particleCount; p++) {
				float r1 = RandomUtils.random.nextFloat();
				float r2 = RandomUtils.random.nextFloat();
				float r3 = RandomUtils.random.nextFloat();

				// nextInt(5000) gives 0 to 4999, so s lies between 1/14999 and 1/10000.
				float s = 1f / (10000.0f + RandomUtils.random.nextInt(5000));

				float pA = RandomUtils.random.nextFloat();
				int r4 = RandomUtils.random.nextInt();
				int r5 = RandomUtils.random.nextInt();

				int offset = RandomUtils.random.nextInt();

				// The low three bits of the random int give ot, one of 0, 0.125, up to 0.875.
				float ot = (offset & 7) / 8.0f;
				// Each corner gets its own packed value, and ot is added to the third component of
				// all three, so the shader can tell the corners apart.
				c.set(-0.5f, -0.29f, -1.0f / 32.0f + ot, 1);
				permut[0] = Color2.pack(c);
				c.set(0.5f, -0.29f, 0.0f + 5f / 32.0f + ot, 1);
				permut[1] = Color2.pack(c);
				c.set(0.0f, 2.0f * 0.29f, 1.0f / 16.0f + ot, -0.29f);
				permut[2] = Color2.pack(c);

				// Only the packed value differs between the three corners; position, s, pA and the
				// layout ints are shared.
				for (int k = 0; k < tris; k++) {
					vertices[v++] = r1;
					vertices[v++] = r2;
					vertices[v++] = r3;

					texCoords[t++] = s;
					texCoords[t++] = pA;

					values[u] = permut[k];
					layout[2 * u + 0] = r4;
					layout[2 * u + 1] = r5;
					u++;
				}
			}

			mesh = new Mesh();
			mesh.allocate(tris * particleCount, tris * particleCount);
			mesh.setPositions(vertices);
			mesh.setTexCoords(texCoords);
			mesh.setPackedValuesMasked(values, false);
			mesh.setPackedValues(layout);
			mesh.fillIndices();

			// Separate mesh, used here only to bind the shader's attributes.
			Mesh msh = new Mesh();
			GlRenderer glRenderer = host.engine;
			texture = glRenderer.programs.loadTexture(524, R.drawable.dust_rgb);
			texture.load();

			shader = glRenderer.batch.loadProgram("dust", R.raw.dust_vs, R.raw.dust_fs);
			msh.bindAttributes(shader);
			shader.registerTexture(texture, "sTex0", 0);
			// Bound to the camera's shared temp matrix, so the draw uses whatever that matrix
			// holds at draw time.
			shader.registerUniform("uMatVP", 4, 4, Camera.getTempMatrix().m);

			// Each uniform is registered once against a field array. Per-frame values reach the
			// shader only by writing into those same arrays, as the code after initialization
			// does.
			shader.registerUniform("uPosW", 4, 1, posW);
			shader.registerUniform("uDPos01", 4, 1, dPos);
			shader.registerUniform("uSizes", 4, 1, sizes);
			shader.registerUniform("uVecX", 3, 1, vecX);
			shader.registerUniform("uVecY", 3, 1, vecY);
			shader.registerUniform("uPhaseM", 4, 1, phaseM);
			shader.registerUniform("uPhaseA", 4, 1, phaseA);
			shader.registerUniform("uAmplM1", 3, 1, amplM1);
			shader.registerUniform("uAmplM2", 3, 1, amplM2);
			shader.registerUniform("uColor", 4, 1, color);

			// Each component lies in [1/60000, 2/60000).
			FloatArrays.setVector4(phaseM, //
					(1f / 60000f) + (1f / 60000f) * RandomUtils.random.nextFloat(), //
					(1f / 60000f) + (1f / 60000f) * RandomUtils.random.nextFloat(), //
					(1f / 60000f) + (1f / 60000f) * RandomUtils.random.nextFloat(), //
					(1f / 60000f) + (1f / 60000f) * RandomUtils.random.nextFloat() //
			);

			// Each component lies in [0, 0.00005).
			FloatArrays.setVector4(phaseA, //
					(0.25f / 5000f) * RandomUtils.random.nextFloat(), //
					(0.25f / 5000f) * RandomUtils.random.nextFloat(), //
					(0.25f / 5000f) * RandomUtils.random.nextFloat(), //
					(0.25f / 5000f) * RandomUtils.random.nextFloat()//
			);

			FloatArrays.setVector4(amplM1, 1.3f / 10.0f, 2.1f / 10.0f, 1.9f / 10.0f, 0 / 10.0f);
			FloatArrays.setVector4(amplM2, 2.3f / 10.0f, 1.5f / 10.0f, 2.7f / 10.0f, 0 / 10.0f);
			FloatArrays.setVector4(color, 0.65f, 0.60f, 0.55f, 0.4f);

			initialized = true;
		}

		// Indices 8 to 10 of the camera model matrix give the axis that offsets the box; indices 0
		// to 2 and 4 to 6 give the x and y axes used below.
		float[] mm = camera.getModelMatrix().m;
		position.set(mm[8], mm[9], mm[10]);
		position.scale(-sizeValue);
		position.add(camera.getViewport());
		// Subtracting half the box size centres the box. With baseSize 126 and tint 180, the
		// corner sits 126 units back along that axis from the viewport and then 90 lower on each
		// axis.
		position.add(-sizes[0] * 0.5f, -sizes[1] * 0.5f, -sizes[2] * 0.5f);

		float tk = host.engine.preciseTicks;
		// Time grows with the engine's preciseTicks on every frame and is never reset.
		time += tk;
		FloatArrays.setVector4(posW, position.x, position.y, position.z, time);
		FloatArrays.setVector4(dPos, -((posW[0] / tint.x) % 1), -((posW[1] / tint.y) % 1), -((posW[2] / tint.z) % 1), 0);

		// Scaled camera x and y axes.
		FloatArrays.setVector4(vecX, scaleValue * mm[0], scaleValue * mm[1], scaleValue * mm[2], 0);
		FloatArrays.setVector4(vecY, scaleValue * mm[4], scaleValue * mm[5], scaleValue * mm[6], 0);

		// Blend mode is set before every draw, since other draws may change it.
		host.engine.setBlendMode(1);
		mesh.draw(shader);
	}

}
