/*
 * Empty abstract base type for camera callbacks, with no members.
 */
package com.jaldetec.happydiary_free.camera;

public abstract class CameraCallbackBase {
}
