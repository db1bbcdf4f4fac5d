package com.tallevan.myloghome;

import android.util.FloatMath;
import com.selnorex.io.MathUtils;
import com.io.MotionTracker;
import com.zalvorio.math.Matrix34;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.Camera;
import com.selnorex.scene.GlRenderer;
import com.selnorex.scene.NodeAnimation;
import com.tallevan.myloghome.weather.EffectSlot;

/**
 * Derives an orbit position along the circular camera path and applies it
 * to the scene camera. The position is generated from one of several modes as
 * well as user input in the form of swipes and drags, optionally combined with device tilt.
 */
public final class CameraController {
	GameScene owner;
	GlRenderer camera;
	MotionTracker physics;
	
	/** Current camera position as a normalized position along the circular camera path. */
	public float position = 0.25f;
	
	/** Camera orientation sampled from the camera path. */ 
	Matrix34 pathMatrix = new Matrix34();
	
	/** Animation whose transformation is sampled along the camera path. */ 
	NodeAnimation pathAnimation;
	
	/** The camera driven by this controller. */
	public Camera drawer;
	
	/** Camera model matrix before the tilt is applied. */ 
	Matrix4 savedMatrix;
	
	/** Scratch matrix. */ 
	Matrix4 tmpMatrix = new Matrix4();
	
	/** Position factor used when no other camera mode applies. */
	float speedScale = 0.5f;
	
	/** The last resolved camera mode. */
	int lastMode = -1;
	
	/** Target orbit position; reset to the current position when the mode changes. */
	float lastPosition = position;
	
	/** The phase of the time-lapse camera motion. A value of 0 means not started; a value of 1 means in
	 * progress. */ 
	int phase = 0;
	
	/** The index of the key position that was last reached along the camera path. I.e., the
	 * actual position where the camera path is at rest, as opposed 
	 * to the position where it is interpolating from a given position to another position. */
	int targetStep = 2;
	
	/** The step the time-lapse camera is moving to; wrapped to 0..7 when reached. */
	int nextStep = 2;

	/** Renderer time when the current motion phase started. */
	long phaseStartTime;
	
	/** Renderer time at the moment the interpolation progress is calculated. */ 
	long phaseNow;

	float gainU = 1;
	float gainV = 1;
	float gainW = 1;

	float minPosition = -0.25f;

	float tiltYaw;			// Radians.
	float tiltPitch;		// Radians.
	float smoothedTilt = 0;
	float tiltRate = 0;

	final float maxTiltYaw = 0.08726646f;
	final float maxTiltPitch = 0.12217305f;
	final float degToRad = 0.017453292f;
	float idleOffset = 0;

	boolean snapInitialized = false;
	float snapTarget;
	float snapDelta;
	float snapTime;
	float snapEase;
	/** Rate at which the snap-to-rest animation progresses, per tick. */ 
	float snapTimeScale = 0.0016666667f;

	EffectSlot input;	
	
	boolean springActive = false;
	float springVelocityNext;
	float springVelocityPrev;
	float springVelocity;
	float velocityEpsilon = 0.00001f;
	float springLimit = 0.00033333333f;


	/*
	 * Constructor method.
	 */
	public CameraController(GameScene _owner) {
		owner = _owner;

		camera = owner.engine;
		physics = owner.motionTracker;
		drawer = new Camera(owner.engine);
	}

	/*
	 * Advances the orbit position, wrapping it into [0, 1].
	 */
	private void advance(float delta) {
		position += delta;

		// Only one wrap is applied, so a delta of magnitude 1 or more can leave the position
		// outside [0, 1]. Exactly 0 and exactly 1 are both kept as they are.
		if (position > 1) {
			position -= 1;
		} else if (position < 0) {
			position += 1;
		}
	}

	/** Scratch matrices for building the tilt transform. */
	static Matrix4 scratchMatrixA = new Matrix4();
	static Matrix4 scratchMatrixB = new Matrix4();
	
	/*
	 * Returns the camera mode for the user's setting.
	 */
	private int resolveMode() {
		// Maps the setting index to the internal mode numbers tested in update() and onSwipe(). A
		// negative or too large setting falls back to table[0], the time-lapse mode 3.
		final int[] table = new int[] { 
			/* 0 */ 3,	// triggered time-lapse
			/* 1 */ 4,	// manual
			/* 2 */ 5,	// ambient clockwise
			/* 3 */ 6,	// ambient counterclockwise
			/* 4 */ 0,	// triggered discrete
			/* 5 */ 1,	// triggered continuous
			/* 6 */ 2 };	// triggered wobbly

		int index = owner.settingsHolder.settings.camMode;
		if (index < table.length && index >= 0)
			return table[index];
		return table[0];
	}

	/*
	 * Obtains a camera's world matrix.
	 */
	public final Matrix4 getModelMatrix() {
		return drawer.getModelMatrix();
	}

	/*
	 * Processes a left or right swipe and initiates a triggered move for the camera 
	 * by updating the interpolater start and end values.
	 */
	public final void onSwipe(int direction) {
		int mode = resolveMode();
		// Swipes only start a move in time-lapse mode while at rest. Swipes during a move are
		// ignored.
		if (mode == 3) {
			if (phase == 0) {
				if (direction == 0) {
					phase = 1;
					phaseStartTime = owner.engine.now;
					// Direction 0 steps forward and any other value steps back. nextStep may
					// become 8 or -1; it is wrapped with & 7 when the move completes.
					nextStep = targetStep + 1;
				} else {
					phase = 1;
					phaseStartTime = owner.engine.now;
					nextStep = targetStep - 1;
				}
			}
		}
	}

	public final void setPathAnimation(NodeAnimation nodeAnim) {
		pathAnimation = nodeAnim;
	}

	public final Vector3 getViewport() {
		return drawer.getPosition();
	}

	final void init() {
		input = owner.touchGlow;
		
		// Z is up: the eye sits 160 units back along -Y at height 150 and looks along +Y at the
		// same height.
		Vector3 up = new Vector3(0, 0, 1);
		Vector3 eyePosition = new Vector3(0f, -160f, 150f);
		Vector3 eyeTarget = new Vector3(0f, 0, 150f);
		Matrix4 m = new Matrix4();
		m.lookAt(eyePosition, eyeTarget, up);

		drawer.setModelMatrix(m);

		// Horizontal FOV depends on the aspect and the fixed
		// vertical angle.

		float aspect = owner.engine.aspect;
		// The fixed vertical half-angle is widened by the aspect. For example, aspect 1 gives
		// fovHoriz = 2 * 0.5693 = 1.1386 radians.
		float fovHoriz = 2 * (float)Math.atan(Math.tan(0.5692999958992004) * aspect); 
		
		drawer.setPerspective(fovHoriz, aspect);

		// Copy of the initial look-at matrix; the tilt code later overwrites it each frame before
		// applying tilt.
		savedMatrix = new Matrix4(m);
	}

	final void update() {
		if (owner.settingsHolder.settings.camLock > 0) {
			// Key positions are 0.125 apart. camLock 1 gives 0.375, camLock 6 gives exactly 1.0
			// (kept), and camLock 7 gives 1.125, which wraps to 0.125.
			float pos = 0.125f * (2 + owner.settingsHolder.settings.camLock);
			if (pos > 1) pos -= 1;
			pathAnimation.sampleAt(pathMatrix.m, pos);
			drawer.setTransform(pathMatrix);
		} else {
			float skip = camera.preciseTicks;
			int mode = resolveMode();
			// On a mode change the manual-mode target restarts at the current position, so the
			// camera does not jump toward a stale target.
			if (lastMode != mode) {
				lastMode = mode;
				lastPosition = position;
			}
			
			int speedSetting = owner.settingsHolder.settings.camSpeed;
			
			float rateScale = 0;

			switch (speedSetting) {
			case 0: rateScale = 0.80f; break;
			// Unknown speed settings use the medium rate.
			case 1: default: rateScale = 1.25f; break;
			case 2: rateScale = 1.80f; break;
			case 3: rateScale = 2.50f; break;
			}

			// Normalized position per tick.
			final float ambientRate_CW = 0.0000066666666f;
			// Multiplying by skip makes the step scale with the ticks of the frame. At rateScale
			// 1.25 one tick moves about 8.3e-6, a full orbit in 120000 ticks.
			final float ambientRate_CCW = -0.0000066666666f;

			if (mode == 3) {
				// ***********************************************************
				//
				//  Update time-lapse camera.
				//
				// ***********************************************************
				if (phase == 0) {
					// At rest; settle to exact angle.
					float angle = targetStep * 0.125f;
					position = angle;
				} else {
					phaseNow = owner.engine.now;

					// Compute the interpolation progress value for the
					// time-lapse camera from the current time and 
					// the time that the current motion started.
					
					float t = 0;
					long _now = phaseNow;
					long start = phaseStartTime;
					// One step takes 500 units of renderer time.
					long duration = 500;
					long end = start + duration;
					if (_now <= start) {
						t = 0;
					} else if (_now >= end) {
						t = 1;
					} else {
						t = (float) (_now - start) / (float) duration;
					}

					// Check if the interpolation has completed. If so,
					// end time-lapse camera motion.
					t = 0.5f + 0.5f * FloatMath.sin((t + 1.5f) * 3.1415925f);
					// The sine eases in and out: linear t 0, 0.5 and 1 map to 0, 0.5 and 1. The
					// 0.999 threshold ends the move even if float rounding never reaches exactly
					// 1.
					if (t >= 0.999f) {
						phase = 0;
						// Wraps an overrun step: 8 becomes 0 and -1 becomes 7.
						nextStep &= 7;
						targetStep = nextStep;
						position = 0.125f * targetStep;
					} else {
						// Otherwise, set the camera to an intermediate position
						// according to the sine interpolation value; keep 
						// the interpolated position on the bounded interval between 
						// 0 and 1 (by wrapping the position to fit either threshold).
						position = 0.125f * targetStep;
						// Example: targetStep 7 moving to 8 goes from 0.875 up to 1.0. targetStep
						// 0 moving to -1 goes below 0 and wraps to just under 1.
						if (targetStep < nextStep)
							position += t * 0.125f;
						else
							position -= t * 0.125f;

						if (position > 1)
							position -= 1;
						if (position < 0)
							position += 1;
					}
				}
				pathAnimation.sampleAt(pathMatrix.m, position);
				drawer.setTransform(pathMatrix);
			} else if (mode == 5) {
				// ***********************************************************
				//
				//  Update clockwise ambient camera mode.
				//
				// ***********************************************************
				advance(rateScale * ambientRate_CW * skip);
				pathAnimation.sampleAt(pathMatrix.m, position);
				drawer.setTransform(pathMatrix);
			} else if (mode == 6) {
				// ***********************************************************
				//
				//  Update counterclockwise ambient camera mode.
				//
				// ***********************************************************
				advance(rateScale * ambientRate_CCW * skip);
				pathAnimation.sampleAt(pathMatrix.m, position);
				drawer.setTransform(pathMatrix);
			} else if (mode == 4) {
				// ***********************************************************
				//
				//  Update manual camera mode.
				//
				// ***********************************************************
				
				// Swiping moves the target position; the camera follows it
				// at a bounded rate.
				float rate = input.speed;
				// The drag speed is consumed, so each input is applied only once.
				input.speed = 0;
				
				// A rate * invWidth of 1 moves the target one key step (0.125) at rateScale 1.
				float angleRate = rateScale * rate * 0.125f * camera.invWidth;
			
				lastPosition += angleRate;
				lastPosition = MathUtils.wrap(lastPosition);
				
				// The approach is proportional to the remaining difference and capped at 0.001 per
				// tick. For example, a difference of 0.1 gives 0.0002 per tick.
				float targetRate = 0.002f * MathUtils.angleDifference(lastPosition, position);
				if (targetRate > 0.001f)
					targetRate = 0.001f;
				else if (targetRate < -0.001f)
					targetRate = -0.001f;
				
				float step = targetRate * skip;
				position += step;
				position = MathUtils.wrap(position);
				float check = MathUtils.angleDifference(lastPosition, position);
				// Stop at the target instead of overshooting it.
				if (((step > 0) && (check < 0)) || ((step < 0) && (check > 0))) {
					position = lastPosition;
				}
				
				pathAnimation.sampleAt(pathMatrix.m, position);
				drawer.setTransform(pathMatrix);
			} else if (mode <= 1) {
				// *************************************************************
				//
				//  Update triggered-discrete camera mode and 
				//  triggered-continuous camera mode.
				//
				// *************************************************************
				float rate = input.speed;
				input.speed = 0;
				
				// In the triggered modes a drag moves the position directly, with no rate limit.
				advance(rateScale * rate * 0.125f * camera.invWidth);
				
				// The position is sampled before the snap step below, so the snap shows on the
				// next frame.
				pathAnimation.sampleAt(pathMatrix.m, position);
				drawer.setTransform(pathMatrix);

				if (mode == 0) {
					if (!input.active) {
						if (!snapInitialized) {
							// ************************************************
							// Perform initialization to:
							// 		- Reset animation time.
							//		- Calculate the distance to the nearest step.
							// ************************************************
							snapInitialized = true;
							snapTarget = 0;
							snapTime = 0;
							snapEase = 0;

							// Starts larger than any possible distance, so the first candidate
							// always wins. On a tie the lower angle is kept.
							float nearest = 1000;
							// Both 0 and 1 (i = 8) are candidates, so a position just below 1
							// snaps to 1 rather than crossing the wrap.
							for (int i = 0; i <= 8; i++) {
								float angle = 0.125f * i;
								float distance = Math.abs(angle - position);
								if (distance < nearest) {
									nearest = distance;
									snapTarget = angle;
								}
							}
							// The distance is fixed once per release. The eased steps below add up
							// to exactly snapDelta.
							snapDelta = snapTarget - position;
						}
						snapTime += skip;
						float edgeScale = 4;
						
						// With snapTimeScale 1/600, t passes 1 after 600 ticks, and the position
						// is then set to the target exactly.
						float t = snapTime * snapTimeScale;
						if (t > 1) {
							position = snapTarget;
						} else {
							t = MathUtils.damp(1, t, edgeScale);
							// Only the eased progress gained since the last frame is applied, so
							// rounding does not build up across frames.
							float factor = t - snapEase;
							advance(factor * snapDelta);
							snapEase = t;
						}
					} else {
						// While touched, the next release recomputes the nearest step.
						snapInitialized = false;
					}
				}
			} else if (mode == 2) {
				// ***********************************************************
				//
				//  Update wobbly camera mode.
				//
				// ***********************************************************
				if (input.active) {
					if (!springActive) {
						// Reset the previous velocity on the first touched frame.
						springActive = true;
						springVelocityNext = 0;
					}

					float rate = input.speed;
					input.speed = 0;				
					float angle = rateScale * rate * 0.125f * camera.invWidth;
					
					springVelocityPrev = springVelocityNext;
					// Velocity per tick of this frame's drag.
					springVelocityNext = (angle / skip);
					
					// Smooth the velocity over the last two frames.
					springVelocity = 0.2f * (springVelocityNext + springVelocityPrev);
					// 0.2 times the sum equals 0.4 times the two-frame mean, clamped to
					// ±springLimit.
					if (springVelocity > springLimit)
						springVelocity = springLimit;
					else if (springVelocity < -springLimit)
						springVelocity = -springLimit;
					// While touched, the drag moves the camera directly. springVelocity only
					// drives motion after release.
					advance(angle);
				} else {
					// The next drag starts afresh from a zero previous velocity.
					springActive = false;
					// Let the velocity decay towards a small residual drift.
					if (springVelocity > velocityEpsilon)
						springVelocity = (velocityEpsilon - springVelocity) * skip * 0.0005f + springVelocity;
					else if (springVelocity < -velocityEpsilon)
						springVelocity = (-velocityEpsilon - springVelocity) * skip * 0.0005f + springVelocity;
					// At skip 1 each tick closes 0.05% of the gap to ±velocityEpsilon, so the
					// camera keeps drifting slowly in the last direction. Inside ±velocityEpsilon
					// the velocity is left unchanged.
					advance(springVelocity * skip);
				}

				pathAnimation.sampleAt(pathMatrix.m, position);
				drawer.setTransform(pathMatrix);
			} else {
				float mapped = 0.125f * 7 - 0.125f * 7 * speedScale;
				pathAnimation.sampleAt(pathMatrix.m, mapped);
				drawer.setTransform(pathMatrix);
			}
		}

		// ***********************************************************
		//
		//  Compute camera motion added by tilt data.
		//
		// ***********************************************************
		if (owner.settingsHolder.settings.useGyro) {
			
			// Without a cache hit, tilt comes from the smoothed sensor angles. Otherwise it comes
			// from the spring model below.
			if (!owner.gyroscopeActive) {

				switch (owner.settingsHolder.settings.gyroSens) {
				case 0:
					physics.tiltAlpha = 0.1f;
					physics.tiltAvgAlpha = 0.065f;
					break;

				case 2:
					physics.tiltAlpha = 0.1f;
					physics.tiltAvgAlpha = 0.095f;
					break;

				default:
					physics.tiltAlpha = 0.1f;
					physics.tiltAvgAlpha = 0.08f;
					break;
				}
				
				savedMatrix.setValues(drawer.modelMatrix.m);
				
				// Rotate about a pivot 200 units along Z.
				scratchMatrixB.setIdentity();
				scratchMatrixB.setTranslationZ(200);
				
				// Yaw combines two tilt planes, each weighted by its magnitude, then is clamped to
				// ±maxTiltYaw.
				float fractionYaw = physics.magXZ * MathUtils.difference(physics.tiltXZ, physics.tiltXZAvg) + physics.magXY * MathUtils.difference(physics.tiltXY, physics.tiltXYAvg);
				fractionYaw = MathUtils.clamp(fractionYaw, -maxTiltYaw, maxTiltYaw);
	
				// smoothedTilt keeps the raw pitch difference before magnitude scaling and
				// clamping.
				float pitch = smoothedTilt = MathUtils.difference(physics.tiltYZ, physics.tiltYZAvg);
				float fractionPitch = physics.magYZ * pitch;
				fractionPitch = MathUtils.clamp(fractionPitch, -maxTiltPitch, maxTiltPitch);		

				scratchMatrixA.setIdentity();
				Matrix4.rotateAxis(scratchMatrixA.m, 1, fractionYaw);
				scratchMatrixB.multiply(scratchMatrixA);
				
				scratchMatrixA.setIdentity();
				Matrix4.rotateAxis(scratchMatrixA.m, 0, fractionPitch);
				scratchMatrixB.multiply(scratchMatrixA);
				
				scratchMatrixA.setIdentity();
				scratchMatrixA.setTranslationZ(-200);
				scratchMatrixB.multiply(scratchMatrixA);
				
				// Restoring the matrix captured above before multiplying keeps exactly one tilt
				// transform on top of it.
				drawer.modelMatrix.setValues(savedMatrix.m);
				drawer.modelMatrix.multiply(scratchMatrixB);
			} else {

				float springConst = 1;
				float velocityLimit = 5;

				switch (owner.settingsHolder.settings.gyroSens) {
				case 0:
					springConst = 1.3f;	
					velocityLimit = 5f;
					break;

				case 2:
					springConst = 0.35f;
					velocityLimit = 1.5f;
					break;

				case 1: default: 
					springConst = 0.8f;	
					velocityLimit = 2.5f;
					break;

				}
				
				// Advance.
				float rateYaw = (1 - Math.abs(tiltYaw / maxTiltYaw)) * springConst * physics.rotationAccum.x;
				// The yaw gain falls linearly to zero at the limit; at half the limit, half the
				// input is applied.
				tiltYaw += rateYaw;

				float rateTemp = Math.abs(tiltPitch / maxTiltPitch);
				// The pitch gain falls off quadratically; at half the limit 0.75 of the input is
				// applied.
				float ratePitch = springConst * 0.4f * (1 - rateTemp * rateTemp) * physics.rotationAccum.y;
				tiltPitch -= ratePitch;
				
				// Accumulated rotation is cleared after use, so each rotation is counted once.
				physics.resetRotation();
				
				final float dampConst = 0.03f;
				float springAccel = camera.preciseTicks * dampConst * velocityLimit;
				float constantForce = velocityLimit * (camera.preciseTicks * 0.00001f);

				// Spring back towards the rest position.
				float forceYaw = -tiltYaw * tiltYaw * tiltYaw * springAccel;
				// The cubic restoring force is weak near rest. Beyond one degToRad a constant
				// force is added toward zero; within it none is added.
				if (tiltYaw < -degToRad)
					forceYaw += constantForce;
				tiltYaw = (tiltYaw > degToRad ? forceYaw - constantForce : forceYaw) + tiltYaw;
				
				float forcePitch = -tiltPitch * tiltPitch * tiltPitch * springAccel;
				if (tiltPitch < -degToRad)
					forcePitch += constantForce;
				tiltPitch = (tiltPitch > degToRad ? forcePitch - constantForce : forcePitch) + tiltPitch;
				
				// Clamp the tilt to its limits.
				tiltYaw = MathUtils.clamp(tiltYaw, -maxTiltYaw, maxTiltYaw);
				tiltPitch = MathUtils.clamp(tiltPitch, -maxTiltPitch, maxTiltPitch);
				
				savedMatrix.setValues(drawer.modelMatrix.m);
				
				// Rotate about a pivot 200 units along Z.
				scratchMatrixB.setIdentity();
				scratchMatrixB.setTranslationZ(200);

				scratchMatrixA.setIdentity();
				Matrix4.rotateAxis(scratchMatrixA.m, 1, tiltPitch);
				scratchMatrixB.multiply(scratchMatrixA);
				
				scratchMatrixA.setIdentity();
				Matrix4.rotateAxis(scratchMatrixA.m, 0, tiltYaw);
				scratchMatrixB.multiply(scratchMatrixA);
				
				scratchMatrixA.setIdentity();
				scratchMatrixA.setTranslationZ(-200);
				scratchMatrixB.multiply(scratchMatrixA);
				
				drawer.modelMatrix.setValues(savedMatrix.m);
				drawer.modelMatrix.multiply(scratchMatrixB);
			}
		
		}
		
		drawer.computePosition();
		drawer.update();
		Vector3 vector = drawer.getPosition();
		// w = 0 marks the output as a direction-style vector.
		FloatArrays.setVector4(owner.cameraPosition, vector.x, vector.y, vector.z, 0);
	}	// update().
}	// Camera controller class.
