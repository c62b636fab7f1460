/*
 * Easing directions IN, OUT and INOUT; ElasticInterpolator uses one to choose which curve it
 * computes.
 */
package com.torbelia.app.view.panel;

public class EasingType {
    public enum Type {
        IN,
        OUT,
        INOUT
    }
}
