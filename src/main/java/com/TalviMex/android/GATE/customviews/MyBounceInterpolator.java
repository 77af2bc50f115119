/*
 * Interpolator producing a damped oscillation, 1 − e^(−t/amplitude)·cos(frequency·t).
 */
package com.TalviMex.android.GATE.customviews;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
	public double mAmplitude = 1;
    public double mFrequency = 5;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Example: t=0 gives 0; t=1 with amplitude 1, frequency 5 gives 1 − 0.368·0.284 ≈ 0.896;
        // negative cosine values overshoot 1.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                        Math.cos(mFrequency * time) + 1);
    }
}
