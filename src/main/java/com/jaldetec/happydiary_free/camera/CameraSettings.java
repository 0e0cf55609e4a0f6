/*
 * Keeps a context, camera parameters and a size table for settings work. Static helpers read the
 * camera id from preferences and apply a picture size string.
 */
package com.jaldetec.happydiary_free.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import java.util.List;

public final class CameraSettings {
    private final Context context;
    private final Parameters parameters;

    private final CameraSize[] sizes;

    public CameraSettings(Activity context, Parameters params,
            CameraSize[] sizes) {
        this.context = context;
        this.parameters = params;
        this.sizes = sizes;
    }

    public static int getCameraId(SharedPreferences pref) {
        // A missing key gives 0; a stored value that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(pref.getString("pref_camera_id_key", "0"));
    }

    // Parses "WIDTHxHEIGHT" and applies it if the size is supported.
    public static boolean applyPictureSize(String value, List<Size> supportedSizes,
            Parameters parameters) {
        // Example: "640x480" gives index 3, width 640 and height 480; it is set only on an exact
        // match in the list. A string without 'x' returns false, and non-numeric parts throw
        // NumberFormatException.
        int index = value.indexOf('x');
        if (index != -1) {
            int width = Integer.parseInt(value.substring(0, index));
            int height = Integer.parseInt(value.substring(index + 1));
            for (Size size : supportedSizes) {
                if (size.width == width && size.height == height) {
                    parameters.setPictureSize(width, height);
                    return true;
                }
            }
        }
        return false;
    }
}
