/*
 * Two-callback interface for views that respond to a dragged item passing over them.
 */
package com.jaldetec.happydiary_free.paper;

/**
 * A view that reacts when a dragged item moves onto or off it.
 */
interface DropTarget {

	void onDragEnter();

	void onDragLeave();
}
