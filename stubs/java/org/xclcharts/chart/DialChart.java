// Stand-in for XCLCharts' DialChart (XCLCharts is not served by any registry), written from the app's calls.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.axis.RoundAxis;
import org.xclcharts.renderer.plot.Pointer;

import java.util.ArrayList;
import java.util.List;

/**
 * A dial: round axes and pointers drawn around the centre of the chart range, along an arc of 270
 * degrees that opens at the bottom. Its radius is half the shorter side of the range.
 * The axes and added pointers make up the plot. The plot is built with the add methods, axes
 * first, and drawn by each render; the first add after a render, or an axis added after pointers,
 * starts a new plot, so building it again, drawn or not, does not pile new axes and pointers on
 * the old ones. The main pointer (getPointer) stays and is drawn last.
 */
public class DialChart {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private float width;
    private float height;
    private boolean applyBackgroundColor;
    private final Paint backgroundPaint = new Paint();
    private int fillAxisPaintColor = Color.TRANSPARENT;

    private final List<RoundAxis> plotAxis = new ArrayList<RoundAxis>();
    private final List<Pointer> plotPointer = new ArrayList<Pointer>();
    private final Pointer pointer = new Pointer();
    private boolean rendered;

    public DialChart() {
        backgroundPaint.setColor(Color.WHITE);
    }

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    /**
     * The colour of the fill paint of the axes added after this call.
     */
    public void setFillAxisPaintColor(int color) {
        fillAxisPaintColor = color;
    }

    /**
     * A band from outerRadius in to innerRadius, split in the given shares (which should add up
     * to 1) with the given colours.
     */
    public void addStrokeRingAxis(float outerRadius, float innerRadius, List<Float> percentage, List<Integer> color) {
        startPlotIf(!plotPointer.isEmpty());
        plotAxis.add(new RoundAxis(outerRadius, innerRadius, percentage, color, null, fillAxisPaintColor));
    }

    /**
     * Tick marks and labels just inside the given radius.
     */
    public void addInnerTicksAxis(float radius, List<String> labels) {
        startPlotIf(!plotPointer.isEmpty());
        plotAxis.add(new RoundAxis(radius, radius, null, null, labels, fillAxisPaintColor));
    }

    public List<RoundAxis> getPlotAxis() {
        return plotAxis;
    }

    public Pointer getPointer() {
        return pointer;
    }

    public void addPointer() {
        startPlotIf(false);
        plotPointer.add(new Pointer());
    }

    public List<Pointer> getPlotPointer() {
        return plotPointer;
    }

    /**
     * Draws nothing until the chart range is set.
     */
    public void render(Canvas canvas) {
        rendered = true;
        if (width <= 0 || height <= 0) {
            return;
        }

        if (applyBackgroundColor) {
            canvas.drawRect(0, 0, width, height, backgroundPaint);
        }

        float cx = width / 2f;
        float cy = height / 2f;
        float radius = Math.min(width, height) / 2f;

        for (RoundAxis axis : plotAxis) {
            axis.render(canvas, cx, cy, radius, START_ANGLE, SWEEP_ANGLE);
        }
        for (Pointer plotted : plotPointer) {
            plotted.render(canvas, cx, cy, radius, START_ANGLE, SWEEP_ANGLE);
        }
        pointer.render(canvas, cx, cy, radius, START_ANGLE, SWEEP_ANGLE);
    }

    private void startPlotIf(boolean axisAfterPointers) {
        if (rendered || axisAfterPointers) {
            plotAxis.clear();
            plotPointer.clear();
            rendered = false;
        }
    }
}
