/*
 * Checked exception that wraps the underlying cause when the device camera cannot be opened.
 */
package com.jaldetec.happydiary_free.camera;

/**
 * Thrown by CameraHolder when the device camera cannot be opened.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable t) {
        super(t);
    }
}
