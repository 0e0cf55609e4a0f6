/*
 * Runs on CameraHolder's background looper. On a release message it retries releaseCamera under
 * the holder's lock, and releaseCamera may post again if the deadline has moved.
 */
package com.jaldetec.happydiary_free.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CameraReleaseHandler extends Handler {
    static final int RELEASE_CAMERA = 1;
    final CameraHolder holder;

    CameraReleaseHandler(CameraHolder holder, Looper looper) {
        super(looper);
        this.holder = holder;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case RELEASE_CAMERA: {
                synchronized (holder) {
                    // Skipped if a user has reopened the camera in the meantime.
                    if (holder.useCount == 0) {
                        holder.releaseCamera();
                    }
                }
                break;
            }
        }
    }
}
