/*
 * Maps animation progress through square-root curves that rise fast, flatten at the midpoint, then
 * rise fast again to 1.
 */
package com.dorvira.widget;

import android.view.animation.Interpolator;

/**
 *  用于动画运动插值
 *  该类又叫悬停插值
 */
class HesitateInterpolator implements Interpolator {

	private static double POW = 0.5;

	@Override
	public float getInterpolation(float t) {
		// For example, t = 0.125 gives 0.5 × sqrt(0.25) = 0.25, and t = 0.5 gives 0.5 from the
		// second branch, so the halves meet.
		if (t < 0.5f) {
			float y = t * 2.0f;
			return (float) Math.pow(y,POW) * 0.5f;
		} else {
			float y = (1.0f - t) * 2.0f;
			return (-0.5f) * (float) Math.pow(y,POW) + 1.0f;
		}
	}
}
