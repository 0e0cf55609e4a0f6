/*
 * Keeps one process-wide android.hardware.Camera open for at most one user at a time, and delays
 * freeing the hardware. Callers open it through openCamera or tryOpenCamera and finish with
 * stopPreview; keepAlive, called before that, pushes a release deadline forward. releaseCamera
 * then either frees the camera or posts a delayed message to CameraReleaseHandler, which retries
 * on a background thread. All state is guarded by the holder's own monitor, which the handler also
 * locks.
 */
package com.jaldetec.happydiary_free.camera;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import junit.framework.Assert;

// Holds a single shared camera and releases it after a delay.
public final class CameraHolder {
    private static final String TAG = "CameraHolder";
    /**
     * Must stay equal to CameraReleaseHandler.RELEASE_CAMERA, or posted release messages are
     * ignored.
     */
    private static final int RELEASE_CAMERA = 1;

    /**
     * How far keepAlive pushes the release deadline into the future.
     */
    private static final int HOLD_DURATION = 3000;  // in ms.

    private int numberOfCameras;
    /**
     * -1 whenever no camera is held.
     */
    private int cameraId;
    /**
     * One CameraSize per counted camera; the constructor leaves width and height at 0.
     */
    private CameraSize[] cameraInfos;

    private android.hardware.Camera camera;
    /**
     * Captured on the first open and reapplied each time the camera is reopened in place.
     */
    private android.hardware.Camera.Parameters parameters;
    /**
     * Wall-clock ms before which releaseCamera defers; 0 lets it release at once.
     */
    private long releaseDeadline = 0;
    /**
     * Current users, kept at 0 or 1 by the asserts; package-private so CameraReleaseHandler can
     * read it under this object's lock.
     */
    int useCount = 0;

    private final Handler handler;

    private static CameraHolder instance;

    /**
     * Lazily created under the class lock, so only one holder and one release thread exist.
     */
    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    private CameraHolder() {
        cameraId = -1;
        // Delayed release messages run on this dedicated thread's looper, not on the caller's
        // thread.
        HandlerThread handlerThread = new HandlerThread("CameraHolder");
        handlerThread.start();
        handler = new CameraReleaseHandler(this, handlerThread.getLooper());

        // The camera count is fixed at one.
        numberOfCameras = 1;
        cameraInfos = new CameraSize[numberOfCameras];
        for (int i = 0; i < numberOfCameras; i++) {
            cameraInfos[i] = new CameraSize();
        }
    }

    public int getNumberOfCameras() {
        return numberOfCameras;
    }

    public CameraSize[] getCameraInfos() {
        return cameraInfos;
    }

    public synchronized android.hardware.Camera openCamera(int id)
            throws CameraHardwareException {
        // A second open while a user holds the camera fails here with junit's
        // AssertionFailedError.
        Assert.assertTrue(useCount == 0);

        // A camera kept for another id is dropped, so the branch below opens a fresh one.
        if (camera != null && cameraId != id) {
            camera.release();
            camera = null;
            cameraId = -1;
        }
        if (camera == null) {
            try {
                Log.v(TAG, "open camera " + id);
                // open() takes no argument, so the default camera opens and id is only recorded in
                // cameraId.
                camera = android.hardware.Camera.open();
                cameraId = id;
            } catch (RuntimeException e) {
                Log.e(TAG, "fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
            parameters = camera.getParameters();
        } else {
            // Same id still held, for example during a keepAlive delay: it is released, reopened,
            // and given back the cached parameters.
            try {
                camera.stopPreview();
                camera.release();
                camera = null;
                cameraId = -1;

                camera = android.hardware.Camera.open();
                cameraId = id;
            } catch (RuntimeException e) {
                Log.e(TAG, "reconnect failed.");
                throw new CameraHardwareException(e);
            }
            camera.setParameters(parameters);
        }

        ++useCount;
        // Cancels any pending delayed release so the new user's camera is not freed, and clears
        // the deadline.
        handler.removeMessages(RELEASE_CAMERA);
        releaseDeadline = 0;

        return camera;
    }

    /**
     * Returns null instead of throwing when the camera is already in use or fails to open.
     */
    public synchronized android.hardware.Camera tryOpenCamera(int id) {
        android.hardware.Camera ret = null;
        try {
            if (useCount == 0) {
                ret = openCamera(id);
            }
        } catch (CameraHardwareException e){
            // On eng builds a failed open surfaces as a RuntimeException instead of null.
            if ("eng".equals(Build.TYPE))
                throw new RuntimeException(e);
        }
        return ret;
    }

    public synchronized void stopPreview() {
        Assert.assertTrue(useCount == 1);

        // Decremented first because releaseCamera asserts that there are no users.
        --useCount;
        camera.stopPreview();
        releaseCamera();
    }

    public synchronized void keepAlive() {
        Assert.assertTrue(useCount == 1 || useCount == 0);

        // Example: called at 10000 ms gives a deadline of 13000; a release at 11000 then posts a
        // message delayed 2000 ms.
        releaseDeadline = System.currentTimeMillis() + HOLD_DURATION;
    }

    /**
     * Package-private so CameraReleaseHandler can call it again once the delay has passed.
     */
    final synchronized void releaseCamera() {
        Assert.assertTrue(useCount == 0);
        Assert.assertTrue(camera != null);

        long now = System.currentTimeMillis();
        // Before the deadline the release is rescheduled for the remaining time instead of being
        // done now.
        if (now < releaseDeadline) {
            handler.sendEmptyMessageDelayed(RELEASE_CAMERA,
                    releaseDeadline - now);
            return;
        }

        camera.release();
        camera = null;
        cameraId = -1;
    }

}
