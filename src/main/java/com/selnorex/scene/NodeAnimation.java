/*
 * Drives one scene node's transform from a keyframe track kept in one of two forms. setKeys packs
 * track samples into 11-float key records. Unbaked, update walks those records, folding each
 * finished key into baseMatrix and interpolating the current one; bakeKeys instead precomputes one
 * cumulative matrix per key, so update only interpolates by a progress from 0 to 1. handleState
 * starts and stops playback per playMode, update writes the target's worldTransform, and load and
 * save persist the fields in one fixed order.
 */
package com.selnorex.scene;

import android.util.Log;

import com.dalmeren.scene.NodeTransform;
import com.dalmeren.scene.Sample;
import com.zalvorio.math.Matrix34;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;
import com.io.FrameTimer;
import com.io.Persistable;
import com.io.SaveContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NodeAnimation implements Persistable
{
	public static float speed = 10.0f;
	static float[] matrixTemp = new float[12];
	static Vector3 helper = new Vector3();
	

	SceneNode target;
	int keyCount;
	/**
	 * Unbaked playback position: index of the current key and its float offset into keyData
	 * (keyIndex * 11).
	 */
	int keyIndex;
	int keyOffset;
	float elapsed;
	/**
	 * Unbaked, the time span of the current key; after setKeys and when baked, the length of the
	 * whole track.
	 */
	public float duration;
	public float invDuration;
	public int playMode = 0;
	public int loopCount = 1;
	/** A looping node (loopCount -1), set when the animation is loaded. */
	public boolean loop = false;
	public boolean playing = false;
	public boolean forward = true;// direction for the ping-pong modes
	float scale = 1;
	int loopsDone = 0;
	Matrix34 baseMatrix = new Matrix34();
	Matrix34 workMatrix = new Matrix34();
	
	// builds the rotation from the axis-angle at offset + 4 and the translation at offset + 1
	private static void keyToMatrix(float[] out, float[] keys, int offset) {
		Matrix4.setAxisAngle(out, keys, offset + 4);
		Matrix4.setTranslation(out, keys, offset + 1);
	}

	/**
	 * Key records of 11 floats each: time step at 0, position at 1 to 3, normalized rotation axis
	 * at 4 to 6, angle at 7 and scale at 8 to 10; null once baked.
	 */
	float[] keyData = null;
	boolean baked = false;
	int matrixCount = 0;
	Matrix34[] matrices = null;
	float progress = 0f;

	
    /**
     * Counts one finished pass and reports whether another should follow; a negative loopCount
     * never ends. Example: loopCount 2 returns true after the first pass and false after the
     * second.
     */
    private boolean hasMoreLoops() {
		loopsDone++;
		if (loopsDone < loopCount || loopCount < 0) {
			return true;
		}
		return false;
	}

	/**
	 * Field order must stay identical to save's body. An IOException returns -1 and may leave
	 * fields partly updated.
	 */
	public final int load(SaveContext context, DataInputStream in) {
		FrameTimer.startNanos = System.nanoTime();
		try {
			keyCount = in.readInt();
			keyIndex = in.readInt();
			keyOffset = in.readInt();
			elapsed = in.readFloat();
			duration = in.readFloat();
			invDuration = in.readFloat();
			playMode = in.readInt();
			loopCount = in.readInt();
			loop = loopCount == -1;

			int keysDataCount = keyCount * 11;
			if (keysDataCount > 0) {
				keyData = new float[keysDataCount];
				for (int i = 0; i < keysDataCount; i++) {
					keyData[i] = in.readFloat();
				}
			}
			baked = in.readBoolean();
			matrixCount = in.readInt();

			if (matrixCount > 0) {
				matrices = new Matrix34[matrixCount];
				for (int i = 0; i < matrixCount; i++) {
					matrices[i] = new Matrix34();
					context.readMatrix(matrices[i].m);
				}
			}
		} catch (IOException e) {
			Log.e("NodeAnim", "!!! LOAD ERROR !!!");
			e.printStackTrace();
			return -1;
		}
		FrameTimer.report(-1L, "LOAD NODEANIM");
		return 0;
	}

	@Override
	public final int save(SaveContext context, DataOutputStream out) {
		context.writeHeader(6);
		try {
			out.writeInt(keyCount);
			out.writeInt(keyIndex);
			out.writeInt(keyOffset);
			out.writeFloat(elapsed);
			out.writeFloat(duration);
			out.writeFloat(invDuration);
			out.writeInt(playMode);
			out.writeInt(loopCount);
			int keysDataCount = keyCount * 11;
			if (keysDataCount > 0) {
				for (int i = 0; i < keysDataCount; i++) {
					out.writeFloat(keyData[i]);
				}
			}

			out.writeBoolean(baked);
			out.writeInt(matrixCount);
			if (matrixCount > 0) {
				for (int i = 0; i < matrixCount; i++) {
					context.writeMatrix(matrices[i].m);
				}
			}
			return 0;
		} catch (IOException e) {
			Log.e("NodeAnim", "!!! SAVE ERROR !!!");
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The first key gives the starting transform, and each later key's relative rotation and
	 * translation are composed onto the running base, so matrices[i] is the pose after key i.
	 * Scale is applied only to the stored copy, so it never accumulates. Afterwards the key data
	 * is released and update switches to baked playback.
	 */
	public final void bakeKeys() {
		if (keyCount <= 0 || keyData == null) {
			return;
		}
		matrices = new Matrix34[keyCount];
		baseMatrix.setIdentity();
		int keyOffset = 0;
		boolean first = true; 
		for (int i = 0; i < keyCount; i++) {
			keyToMatrix(workMatrix.m, keyData, keyOffset);
			if (first) {
				first = false;
				Matrix34.copy(workMatrix.m, baseMatrix.m);
			} else {
				Matrix34.copy(baseMatrix.m, matrixTemp);
				Matrix34.multiply3x3(baseMatrix.m, matrixTemp, workMatrix.m);
				Matrix34.addTranslation(baseMatrix.m, matrixTemp, workMatrix.m);
			}
			keyOffset += 11;
			matrices[i] = new Matrix34();
			Matrix34.copy(baseMatrix.m, matrices[i].m);
			Matrix4.scale(matrices[i].m, keyData, i * 11 + 8);
		}
		matrixCount = keyCount;
		keyCount = 0;
		keyData = null;
		baked = true;
	}
	
	/**
	 * Mode 1 and the default start a stopped animation with a fresh loop count and, when looping
	 * forever, stop it on the next trigger. Mode 2 only starts. Mode 3 restarts from the beginning
	 * on command 1, stops and rewinds on command 2, and ignores other commands.
	 */
	public final void handleState(int triggerCommand) {
		switch (playMode) {
			case 1: {
				if (!playing) {
					loopsDone = 0;
					playing = true;
				} else if (loopCount == -1) {
					playing = false;
				}
			} break;
			case 2: {
				if (!playing) {
					playing = true;
				}
			} break;
			case 3: {
				switch (triggerCommand) {
					case 1: {
						progress = 0f;
						playing = true;
					} break;
					case 2: {
						progress = 0f;
						playing = false;
					} break;
				}
			} break;
			default: {
				if (!playing) {
					loopsDone = 0;
					playing = true;
				} else if (loopCount == -1) {
					playing = false;
				}
			}
		}
	}

	public final void setKeys(NodeTransform track) {
		if (track == null) {
			return;
		}
		float trackDuration = 0f;
		if (track.samples != null) {
			keyCount = track.samples.size();
			keyData = new float[keyCount * 11];
			Sample lastSample = null;
			int offset = 0;
			for (int i = 0; i < keyCount; i++) {
				Sample s = (Sample) track.samples.get(i);
				helper.set(s.rotAxisX, s.rotAxisY, s.rotAxisZ);
				helper.normalize();
				// The first record stores absolute position with a zero time step. Later ones
				// store time and position as differences from the previous sample, while axis,
				// angle and scale are each sample's own values.
				if (lastSample == null) {
					// first sample
					keyData[offset++] = 0f;
					keyData[offset++] = s.posX;
					keyData[offset++] = s.posY;
					keyData[offset++] = s.posZ;
					keyData[offset++] = helper.x;
					keyData[offset++] = helper.y;
					keyData[offset++] = helper.z;
					keyData[offset++] = s.rotAngle;
					keyData[offset++] = s.scaleX;
					keyData[offset++] = s.scaleY;
					keyData[offset++] = s.scaleZ;
				} else {
					float dt = (s.time - lastSample.time) * 0.20833333f;
					float time = s.time * 0.20833333f;
					if (time > trackDuration) {
						trackDuration = time;
					}

					keyData[offset++] = dt;
					keyData[offset++] = s.posX - lastSample.posX;
					keyData[offset++] = s.posY - lastSample.posY;
					keyData[offset++] = s.posZ - lastSample.posZ;
					keyData[offset++] = helper.x;
					keyData[offset++] = helper.y;
					keyData[offset++] = helper.z;
					keyData[offset++] = s.rotAngle;
					keyData[offset++] = s.scaleX;
					keyData[offset++] = s.scaleY;
					keyData[offset++] = s.scaleZ;
				}
				lastSample = s;
			}
		}
		elapsed = 0f;
		duration = trackDuration;
		invDuration = 0;
		// Below 0.001, invDuration stays 0, so baked playback would not advance.
		if (duration > 0.001f) {
			invDuration = 1 / duration;
		}
	}

	/**
	 * Needs baked matrices. Example: 5 matrices and t 0.6 give index 2.4, blending matrices 2 and
	 * 3 by 0.4; t outside 0 to 1 clamps to the first or last matrix.
	 */
	public final void sampleAt(float[] out, float t) {
		if (t <= 0f) {
			Matrix34.copy(matrices[0].m, out);
		} else if (t >= 1f) {
			Matrix34.copy(matrices[matrixCount - 1].m, out);
		} else {
			float index = (matrixCount - 1) * t;
			int frame = (int) index;
			Matrix34.copy(matrices[frame].m, out);
			Matrix34.lerp(out, matrices[frame].m, matrices[frame + 1].m, index - frame);
		}
	}
	
	public final void update() {
		if (baked) {
			if (playing) {
				// Example: duration 100 and speed 10 give a step of 0.1, so one pass takes ten
				// updates.
				float delta = speed * invDuration;	//animation len can vary:	factor
				switch (playMode) {
					case 1: {
						// ping-pong, counting a loop at each turn
						if (forward) {
							progress += delta;
							if (progress >= 1f) {
								progress = 2f - progress;
								forward = false;
								if (!hasMoreLoops()) {
									playing = false;
									progress = 1f;
								}
							}
						} else {
							progress -= delta;
							if (progress < 0f) {
								progress = -progress;
								forward = true;
								if (!hasMoreLoops()) {
									playing = false;
									progress = 0f;
								}
							}
						}
					} break;
					case 2: {
						// runs to one end and stops there
						if (forward) {
							progress += delta;
							if (progress > 1f) {
								progress = 1f;
								playing = false;
								forward = false;
							}
						} else {
							progress -= delta;
							if (progress < 0f) {
								progress = 0f;
								playing = false;
								forward = true;
							}
						}
					} break;
					case 3: {
						// wraps around to the frame given by loopCount
						progress += delta;
						if (progress >= 1f) {
							// Wraps to the frame fraction loopCount / matrixCount plus the
							// overshoot. Example: 20 matrices, loopCount 5 and progress 1.03 give
							// 0.28; a result still at or past 1 restarts at 0.
							progress = (float) loopCount / matrixCount + (progress - 1f);
							if (progress >= 1f) {
								progress = 0f;
							}
						}
					} break;
					default: {
						progress += delta;
						if (progress > 1f) {
							progress -= 1f;
							if (!hasMoreLoops()) {
								progress = 0f;
								playing = false;
							}
						}
					} break;
				}
			}
			if (target != null) {
				sampleAt(target.worldTransform.m, progress);
			}
		} else if (playing) {
			// Unbaked, elapsed advances by speed. Once it passes the current key's duration, that
			// key is folded fully into baseMatrix and the next key's time step becomes duration.
			elapsed += speed;
			if (elapsed > duration) {
				elapsed -= duration;
				if (keyIndex == 0) {
					baseMatrix.setIdentity();
				}
				keyToMatrix(workMatrix.m, keyData, keyOffset);
				Matrix34.copy(baseMatrix.m, matrixTemp);
				Matrix34.multiply3x3(baseMatrix.m, matrixTemp, workMatrix.m);
				Matrix34.addTranslation(baseMatrix.m, matrixTemp, workMatrix.m);
				keyIndex += 1;
				// After the last key the walk restarts at key 0, where baseMatrix is reset on the
				// next key change, and this update leaves the target as it was.
				if (keyIndex >= keyCount) {
					keyIndex = 0;
					keyOffset = 0;
					return;
				}
				keyOffset = keyIndex * 11;
				duration = keyData[keyOffset];
				if (duration > 0) {
					invDuration = 1.0f / duration;
				} else {
					invDuration = 0;
				}
			}
			float t = elapsed * invDuration;
			// Builds a partial key in matrixTemp, laid out as keyToMatrix expects: position scaled
			// by t, axis unchanged, angle scaled by t.
			for (int i = 1; i < 4; i++) {
				matrixTemp[i] = keyData[keyOffset + i] * t;
				matrixTemp[3 + i] = keyData[keyOffset + i + 3];
			}
			matrixTemp[7] = t * keyData[keyOffset + 7];
			keyToMatrix(workMatrix.m, matrixTemp, 0);
			if (target != null) {
				Matrix34.multiply3x3(target.worldTransform.m, baseMatrix.m, workMatrix.m);
				Matrix34.addTranslation(target.worldTransform.m, baseMatrix.m, workMatrix.m);
			}
		}
	}
	
	/**
	 * Pads baked matrices up to maxMatrices with new matrices built from the last one, scaling
	 * duration by the same ratio. Example: 10 matrices, duration 50 and maxMatrices 15 give
	 * duration 75.
	 */
	public final void growMatrices(int maxMatrices) {
		if (!baked) {
			return;
		}
		if (matrixCount < maxMatrices && matrixCount > 0) {
			duration = duration * ((float) maxMatrices / matrixCount);
			invDuration = 0;
			if (duration > 0.001f) {
				invDuration = 1.0f / duration;
			}
			matrixCount = maxMatrices;
			Matrix34[] newMatrix = new Matrix34[matrixCount];
			Matrix34 lastMatrix = null;
			for (int i = 0; i < matrixCount; i++) {
				if (i < matrices.length) {
					lastMatrix = matrices[i];
					newMatrix[i] = matrices[i];
				} else {
					newMatrix[i] = new Matrix34(lastMatrix);
				}
			}
			matrices = newMatrix;
		}
	}
}
