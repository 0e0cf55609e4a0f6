/*
 * Callback interface that carries an ImageHold's new position and size back to its owner.
 */
package com.jaldetec.happydiary_free.paper;

/**
 * Told when the user has moved or resized an ImageHold, so its item keeps the new values.
 */
interface ImageHoldListener {

	void onPositionChanged(int left, int top);

	void onSizeChanged(int width, int height);
}
