/*
 * Tracks device motion for Android by listening to accelerometer and gyroscope events and keeping
 * derived values in public fields that callers read directly. startAccelerometer and
 * startGyroscope register this object with the system SensorManager, and onSensorChanged then
 * routes each event by sensor type. Both paths remap the X and Y axes to the current screen
 * rotation set through setScreenRotation. Accelerometer events update smoothed readings, per-plane
 * magnitude ratios and eased tilt angles. Gyroscope events integrate angular rate over time into
 * rotation totals. startGyroscope must run before any gyroscope event arrives, because it
 * allocates the sample buffer that the gyro path writes into.
 */
package com.io;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

import com.selnorex.io.MathUtils;
import com.zalvorio.math.Vector3;

public final class MotionTracker implements SensorEventListener
{
  /**
   * Latest accelerometer reading, with X and Y already remapped to the screen rotation.
   */
  public float accelX, accelY, accelZ;

  public long timestamp;

  // Accel signal smoothing
  public boolean logEnabled = false;
  /**
   * Weight of each new sample in the exponential smoothing; with 0.05, smoothX of 0 and accelX of
   * 9.8, one event moves smoothX to 0.49.
   */
  public float smoothingAlpha = 0.05f;
  public float smoothX, smoothY, smoothZ;

  // Tilt processing
  public boolean tiltEnabled = true;
  /**
   * tiltAlpha drives the tilt angles and plane magnitudes, while tiltAvgAlpha drives the slower
   * tilt averages.
   */
  public float tiltAlpha = 0.09f;
  public float tiltAvgAlpha = 0.08f;

  // Tilt angles
  public float tiltXZ, tiltYZ, tiltXY; // Current tilt angles
  public float tiltXZAvg, tiltYZAvg, tiltXYAvg; // Tilt averages

  // Magnitudes
  public float magXZ, magYZ, magXY; // accel magnitude on XZ, YZ and XY axis

  // Gyro
  public float gyroX, gyroY, gyroZ;
  /**
   * Zero means no gyroscope event has been seen since startGyroscope, so there is no interval to
   * integrate over yet.
   */
  long lastGyroTime = 0;
  public Vector3 rotation = new Vector3();
  /**
   * rotation integrates raw rate times dt; rotationAccum integrates the averaged rate from
   * rotationAvg, which is recomputed on every gyroscope event.
   */
  public Vector3 rotationAccum = new Vector3();
  public Vector3 rotationAvg = new Vector3();

  /**
   * Scratch value written by updateTiltAngle and read right after it returns true.
   */
  float tiltAngle;
  /**
   * Only read when startGyroscope allocates gyroSamples, so changing it has no effect until the
   * next start.
   */
  int historySize = 8;
  Vector3[] gyroSamples;
  int sampleIndex;

  SensorManager sensorManager = null;
  Sensor accelSensor = null;
  Sensor gyroSensor = null;

  int screenRotation = Surface.ROTATION_0;

  /**
   * Stores atan2(x, y) in tiltAngle and returns true only when the two components are large
   * enough; otherwise tiltAngle keeps its old value and the caller skips that plane.
   */
  private boolean updateTiltAngle(float x, float y)
  {
    boolean isValid = true;

    // Requires the in-plane length to exceed 1 m/s², because atan2 of near-zero components swings
    // wildly.
    if( x*x + y*y > 1 )
    {
      tiltAngle = (float) Math.atan2(x, y);
    }
    else
    {
      isValid = false;
    }

    return isValid;
  }

  private void ensureSensorManager(Context context)
  {
    if( sensorManager == null )
    {
      sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
  }

  public void setScreenRotation(int rotation) // use Surface.ROTATION_0, Surface.ROTATION_90, etc
  {
    screenRotation = rotation;
  }

  public void stopListening()
  {
    if( sensorManager != null )
    {
      sensorManager.unregisterListener(this);
    }
  }

  public boolean startAccelerometer(Context context)
  {
    ensureSensorManager(context);

    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    // Returns whether registration succeeded; events then arrive through onSensorChanged at the
    // game-rate delay.
    return sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
  }

  public void resetRotation()
  {
    rotation.setZero();
    rotationAccum.setZero();
  }

  public boolean startGyroscope(Context context)
  {
    boolean ok = false;

    ensureSensorManager(context);

    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    if( gyroSensor != null )
    {
      Log.e("Sensors", "startGyroscopeListener()");

      // Clearing the time and the totals lets the first new event only set a baseline instead of
      // integrating a stale gap.
      lastGyroTime = 0;
      resetRotation();
      gyroSamples = new Vector3[historySize];
      for( int i = 0; i < gyroSamples.length; i++ )
      {
        gyroSamples[i] = new Vector3();
      }
      sampleIndex = 0;

      ok = sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
      if( !ok )
      {
        Log.e("Sensors", "!!! NO GYRO !!!");
      }
    }
    else
    {
      Log.e("Sensors", "!!! gyroscope == null !!!");
    }

    return ok;

  }

  @Override
  public void onSensorChanged (SensorEvent event)
  {
    switch( event.sensor.getType() )
    {
      case Sensor.TYPE_ACCELEROMETER:

        // Maps device axes onto screen axes; for ROTATION_90, a device reading of (1, 2) gives
        // accelX -2 and accelY 1. An unmatched rotation value leaves the previous X and Y in
        // place.
        switch( screenRotation )
        {
          case Surface.ROTATION_0:
            accelX = event.values[0];
            accelY = event.values[1];
            break;

          case Surface.ROTATION_90:
            accelX = -event.values[1];
            accelY =  event.values[0];
            break;

          case Surface.ROTATION_180:
            accelX = -event.values[0];
            accelY = -event.values[1];
            break;

          case Surface.ROTATION_270:
            accelX =  event.values[1];
            accelY = -event.values[0];
            break;
        }

        // Z is never remapped, since screen rotation turns about the Z axis.
        accelZ = event.values[2];
        timestamp = event.timestamp;

        smoothX = (smoothX * (1 - smoothingAlpha)) + (accelX * smoothingAlpha);
        smoothY = (smoothY * (1 - smoothingAlpha)) + (accelY * smoothingAlpha);
        smoothZ = (smoothZ * (1 - smoothingAlpha)) + (accelZ * smoothingAlpha);

        if( tiltEnabled )
        {

          // Magnitudes use the unfiltered values
          float norm = accelX*accelX + accelY*accelY + accelZ*accelZ;
          // norm becomes 1/|a| so that the plane magnitudes below become fractions of the total; a
          // zero vector gives 0 instead of dividing by zero.
          if( norm > 0 ) norm = 1 / (float) Math.sqrt(norm);
          else norm = 0;

          float mag = accelX*accelX + accelZ*accelZ;
          if( mag > 0 ) mag = (float) Math.sqrt(mag);
          else mag = 0;
          // With the device flat at (0, 0, 9.8), the XZ length is 9.8 and times norm gives 1.0,
          // while the XY plane gives 0.
          magXZ = (magXZ * (1 - tiltAlpha)) + (mag*norm * tiltAlpha);

          mag = accelY*accelY + accelZ*accelZ;
          if( mag > 0 ) mag = (float) Math.sqrt(mag);
          else mag = 0;
          magYZ = (magYZ * (1 - tiltAlpha)) + (mag*norm * tiltAlpha);

          mag = accelX*accelX + accelY*accelY;
          if( mag > 0 ) mag = (float) Math.sqrt(mag);
          else mag = 0;
          magXY = (magXY * (1 - tiltAlpha)) + (mag*norm * tiltAlpha);


          // Ease each angle toward the new tilt angle, then wrap it
          if( updateTiltAngle(accelX, accelZ) )
          {
            // Same easing applied twice at different rates: tiltXZ follows quickly with tiltAlpha
            // and tiltXZAvg lags with tiltAvgAlpha.
            float delta = MathUtils.difference(tiltAngle, tiltXZ);
            tiltXZ = MathUtils.wrapRadians(delta * tiltAlpha + tiltXZ);

            delta = MathUtils.difference(tiltAngle, tiltXZAvg);
            tiltXZAvg = MathUtils.wrapRadians(delta * tiltAvgAlpha + tiltXZAvg);
          }

          if( updateTiltAngle(accelY, accelZ) )
          {
            float delta = MathUtils.difference(tiltAngle, tiltYZ);
            tiltYZ = MathUtils.wrapRadians(delta * tiltAlpha + tiltYZ);

            delta = MathUtils.difference(tiltAngle, tiltYZAvg);
            tiltYZAvg = MathUtils.wrapRadians(delta * tiltAvgAlpha + tiltYZAvg);
          }

          if( updateTiltAngle(accelX, accelY) )
          {
            float delta = MathUtils.difference(tiltAngle, tiltXY);
            tiltXY = MathUtils.wrapRadians(delta * tiltAlpha + tiltXY);

            delta = MathUtils.difference(tiltAngle, tiltXYAvg);
            tiltXYAvg = MathUtils.wrapRadians(delta * tiltAvgAlpha + tiltXYAvg);
          }
        }

        if( logEnabled )
        {
          String msg = "ACCELEROMETER: " + accelX +", "+ accelY +", "+accelZ +"; "+ "XZ: " +tiltXZ +", "+ "YZ: " +tiltYZ +", "+ "XY: " +tiltXY;
        }

        break;


      case Sensor.TYPE_GYROSCOPE:

        switch( screenRotation )
        {
          case Surface.ROTATION_0:
            gyroX = event.values[0];
            gyroY = event.values[1];
            break;

          case Surface.ROTATION_90:
            gyroX = -event.values[1];
            gyroY =  event.values[0];
            break;

          case Surface.ROTATION_180:
            gyroX = -event.values[0];
            gyroY = -event.values[1];
            break;

          case Surface.ROTATION_270:
            gyroX =  event.values[1];
            gyroY = -event.values[0];
            break;
        }
        gyroZ = event.values[2];

        // Skips integration on the first event, when no interval can be measured.
        if( lastGyroTime != 0 )
        {
          // Event timestamps are nanoseconds, so two events 20,000,000 ns apart give dt of 0.02 s.
          float dt = 0.000000001f * (event.timestamp - lastGyroTime);

          // Ring buffer overwriting the oldest of historySize samples; it fails on a null array if
          // startGyroscope never ran.
          gyroSamples[sampleIndex].set(gyroX, gyroY, gyroZ);
          sampleIndex++;
          if( sampleIndex >= gyroSamples.length )
          {
            sampleIndex = 0;
          }

          rotation.add(gyroX * dt, gyroY * dt, gyroZ * dt);

          rotationAvg.setZero();
          for( int i = 0; i < gyroSamples.length; i++ )
          {
            rotationAvg.add(gyroSamples[i]);
          }

          // Mean rate times dt; buffer slots start at zero, so after one sample the average is
          // only one eighth of the rate.
          rotationAvg.scale(dt / gyroSamples.length);

          rotationAccum.add(rotationAvg);
        }

        // Saved on every event, including the first, so the next event has a baseline.
        lastGyroTime = event.timestamp;

        break;
    }
  }

  @Override
  public void onAccuracyChanged (Sensor sensor, int accuracy)
  {

  }

}
