/*
 * Reads values[0] to values[2] as acceleration along x, y and z, and does nothing until
 * setOnShakeListener supplies a listener. The count passed to onShake starts again at 1 after a
 * long enough quiet gap.
 */
package com.zalviren.carbon.provider.widget;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells of a shake when the acceleration beyond gravity passes SHAKE_THRESHOLD_GRAVITY; shakes
 * that follow each other within SHAKE_COUNT_RESET_TIME_MS are counted together.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener listener;
    private long shakeTimestamp;
    private int shakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) return;
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // The magnitude includes gravity: (0, 0, 9.81) gives about 1.0 and is ignored, while (20,
        // 20, 9.81) gives about 3.05 and counts.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_GRAVITY) return;
        long now = System.currentTimeMillis();
        // For example, shakes at 0 ms and 300 ms give one report with count 1, and one at 1000 ms
        // gives count 2. One at 5000 ms, more than 3000 ms after the last, resets the count and
        // gives 1.
        if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) return;
        if (shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) shakeCount = 0;
        shakeTimestamp = now;
        shakeCount++;
        listener.onShake(shakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
