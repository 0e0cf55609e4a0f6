/*
 * Plain mutable width and height pair with no behaviour.
 */
package com.jaldetec.happydiary_free.camera;

public final class CameraSize {
    public int width;
    public int height;
}
