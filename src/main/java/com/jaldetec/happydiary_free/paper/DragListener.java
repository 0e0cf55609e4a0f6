/*
 * Callbacks through which a drag layer drives the delete zone's visibility and highlight.
 */
package com.jaldetec.happydiary_free.paper;

/**
 * Told by the DragLayer when a drag starts and ends, and when it moves over or off the delete
 * zone.
 */
interface DragListener {

	void show(int type);

	void hide();

	void highlight();

	void resetHighlight();
}
