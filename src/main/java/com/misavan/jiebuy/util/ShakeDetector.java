/*
 * Listens to the accelerometer and calls a registered listener when motion between two samples is
 * fast enough. Readings are sampled at most every 100 ms. Each kept sample is compared with the
 * previous one, and the size of the change scaled by the elapsed time is tested against threshold.
 * startListening and stopListening register and unregister this object with the SensorManager, and
 * setOnShakeListener must be called first because the listener is called without a null check.
 */
package com.misavan.jiebuy.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 监听手机甩动
 */
public class ShakeDetector implements SensorEventListener {

  /**
   * Timestamp and axis values of the last kept sample; all start at zero, so the first event
   * compares against a zero vector.
   */
  long lastTime;
  float lastX;
  float lastY;

  float lastZ;

  public interface OnShakeListener {
    public void onShake();
  }

  private SensorManager sensorManager = null;
  private OnShakeListener listener = null;
  /**
   * Compared with the scaled speed in onSensorChanged; public so callers can make detection more
   * or less sensitive.
   */
  public int threshold = 3500;

  public ShakeDetector(Context c) {
    sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
  }

  public void startListening() {
    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
  }

  public void setOnShakeListener(OnShakeListener newListener) {
    this.listener = newListener;
  }

  public void stopListening() {
    sensorManager.unregisterListener(this);
  }


  @Override
  public void onAccuracyChanged(Sensor arg0, int arg1) {
  }

  @Override
  public void onSensorChanged(SensorEvent event) {

    long curTime = System.currentTimeMillis();

    long diffTime = (curTime - lastTime);
    // Drops events that arrive within 100 ms of the last kept one, so the divisor below is always
    // at least 100.
    if (diffTime < 100) {
      return;
    }
    lastTime = curTime;
    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];
    float dx = x - lastX;
    float dy = y - lastY;
    float dz = z - lastZ;
    lastX = x;
    lastY = y;
    lastZ = z;
    float s = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    // With dx=3, dy=4, dz=0 over 100 ms, s=5 and speed=5/100*10000=500, which is below 3500; at
    // 100 ms, s must exceed 35 to trigger.
    float speed = s / diffTime * 10000;
    if (speed > threshold) {
      listener.onShake();
    }
  }
}
