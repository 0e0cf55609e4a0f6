/*
 * TranslateAnimation variant that always starts from offset 0 and reports a change to the matrix
 * only.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.animation.TranslateAnimation;

/**
 * Slides from the view's place to toX/toY; it changes the matrix but never the bounds.
 */
final class ScaledTranslateAnimation extends TranslateAnimation{

	ScaledTranslateAnimation(int fromXType, int toXType, float toX, int fromYType, int toYType, float toY)
	{
		// Both from values are 0, so the slide begins at the view's current place.
		super(fromXType, 0f, toXType, toX, fromYType, 0f, toYType, toY);
	}

	@Override
	public final boolean willChangeBounds()
	{
		// Returning false tells the framework that the view's bounds stay put, so only the matrix
		// is applied on each frame.
		return false;
	}

	@Override
	public final boolean willChangeTransformationMatrix()
	{
		return true;
	}
}
