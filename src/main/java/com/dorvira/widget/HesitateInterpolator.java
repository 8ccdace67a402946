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
		float x = t;
		double pow = POW;
		// Maps 0, 0.5 and 1 to themselves. For example, t=0.125 gives sqrt(0.25)*0.5=0.25: fast
		// near both ends, slowest mid-way.
		if (x < 0.5f) {
			float y = x * 2.0f;
			float ret = (float) Math.pow(y,pow) * 0.5f;
			return ret;
		} else {
			float y = (1.0f - x) * 2.0f;
			return (-0.5f) * (float) Math.pow(y,pow) + 1.0f;
		}
	}
}
