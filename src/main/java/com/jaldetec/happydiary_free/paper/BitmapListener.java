/*
 * Callback interface that hands a finished image and its left and top position back to the page.
 */
package com.jaldetec.happydiary_free.paper;

import android.graphics.Bitmap;

/**
 * Receives the rotated image of an ImageHold when its stretch bar is hidden.
 */
interface BitmapListener {

	void onBitmapCaptured(Bitmap bmp, int left, int top);
}
