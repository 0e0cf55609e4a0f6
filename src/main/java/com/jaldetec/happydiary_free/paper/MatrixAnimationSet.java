/*
 * Animation set without a shared interpolator that reports a matrix change and no bounds change.
 */
package com.jaldetec.happydiary_free.paper;

import android.view.animation.AnimationSet;

final class MatrixAnimationSet extends AnimationSet{

	MatrixAnimationSet()
	{
		super(false);
	}
	
	@Override
	public final boolean willChangeBounds()
	{
		return false;
	}
	
	@Override
	public final boolean willChangeTransformationMatrix()
	{
		return true;
	}
}
