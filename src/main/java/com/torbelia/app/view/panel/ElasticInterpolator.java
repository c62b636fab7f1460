/*
 * Maps animation progress in [0, 1] to an elastic curve that overshoots. The chosen EasingType
 * selects one of three private formulas. Each formula pins the ends to exactly 0 and 1, replaces a
 * zero period with a default, and raises any amplitude below 1 to 1 before it derives the phase
 * shift s.
 */
package com.torbelia.app.view.panel;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    private final EasingType.Type type;
    private final float amplitude;
    private final float period;

    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float input) {
        // A null type matches no branch, so every input maps to 0.
        return type == EasingType.Type.IN ? in(input, amplitude, period) :
                type == EasingType.Type.OUT ? out(input, amplitude, period) :
                type == EasingType.Type.INOUT ? inout(input, amplitude, period) : 0;
    }

    private float in(float t, float a, float p) {
        float s;

        if (t == 0) return 0;
        if (t >= 1) return 1;

        float _p = p;
        if (_p == 0)
            _p = 0.3f;

        if (a == 0 || a < 1) {
            a = 1f;
            s = _p / 4;
        } else {
            // Here 1/a lies in (0, 1], so asin is defined; a = 1 gives s = p/4, the same as the
            // other branch.
            s = (float) (_p / (2 * Math.PI) * Math.asin(1 / a));
        }

        // The embedded t -= 1 runs before the sine argument is evaluated, so both factors use t -
        // 1, which ranges over (-1, 0).
        return (float) -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / _p));
    }

    private float inout(float t, float a, float p) {
        float s;

        if (t == 0) return 0;
        if (t >= 1) return 1;

        float _p = p;
        if (_p == 0)
            _p = 0.3f * 1.5f;

        if (a == 0 || a < 1) {
            a = 1f;
            s = _p / 4;
        } else {
            s = (float) (_p / (2 * Math.PI) * Math.asin(1 / a));
        }

        // A doubled t below 1 means the first half, drawn as a half-height ease-in. The second
        // half mirrors it as an ease-out that is lifted to finish at 1. The default period here is
        // 0.45.
        if ((t *= 2) < 1)
            return (float) (a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / _p) * -0.5);

        return (float) (a * Math.pow(2, -10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / _p) * 0.5 + 1);
    }

    private float out(float t, float a, float p) {
        float s;

        if (t == 0) return 0;
        if (t >= 1) return 1;

        float _p = p;
        if (_p == 0)
            _p = 0.3f;

        if (a == 0 || a < 1) {
            a = 1f;
            s = _p / 4;
        } else {
            s = (float) (_p / (2 * Math.PI) * Math.asin(1 / a));
        }

        // Example: t = 0.5, a = 1, p = 0.3 gives s = 0.075, 2^-5 = 0.03125 and sin(5π/6) = 0.5, so
        // the result is about 1.0156, just past 1.
        return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / _p) + 1);
    }

}
