package com.jaldetec.happydiary_free.camera;

/**
 * Empty abstract base of CameraOptions.
 */
public abstract class OptionsBase {
}
