/*
 * Interface for the layer that starts drags of a given type and reports them to one DragListener.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.View;

/**
 * A layer that items can be dragged on.
 */
interface DragLayerListener
{
	void startDrag(View v, int dragType);

	void setListener(DragListener listener);
}
