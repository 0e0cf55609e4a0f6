/*
 * Subclass of OptionsBase that adds nothing of its own.
 */
package com.jaldetec.happydiary_free.camera;

public class CameraOptions extends OptionsBase {
}
