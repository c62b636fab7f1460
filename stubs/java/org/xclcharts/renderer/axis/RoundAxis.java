// Stand-in for XCLCharts' RoundAxis (XCLCharts is not served by any registry), written from the app's calls.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * One round axis of a dial. A ring axis is a band between two radii, split into coloured shares;
 * a ticks axis is an arc with a tick mark and a label for each label, spread evenly along it.
 * Either one first fills the disc inside it with the fill paint. Radii are fractions of the
 * dial's radius.
 */
public class RoundAxis {

    private final float outerRadius;
    private final float innerRadius;
    private final List<Float> percentages;
    private final List<Integer> colors;
    private final List<String> labels;

    private final Paint fillAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean axisLineVisible = true;
    private int detailModeSteps = 1;

    /**
     * A ring axis has percentages and colors, a ticks axis has labels (and outerRadius ==
     * innerRadius); the other arguments are null.
     */
    public RoundAxis(float outerRadius, float innerRadius, List<Float> percentages,
            List<Integer> colors, List<String> labels, int fillColor) {
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;
        this.percentages = percentages;
        this.colors = colors;
        this.labels = labels;

        fillAxisPaint.setStyle(Paint.Style.FILL);
        fillAxisPaint.setColor(fillColor);
        tickLabelPaint.setColor(Color.BLACK);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        tickMarksPaint.setColor(Color.BLACK);
        tickMarksPaint.setStrokeWidth(2f);
        axisLinePaint.setColor(Color.BLACK);
        axisLinePaint.setStyle(Paint.Style.STROKE);
        axisLinePaint.setStrokeWidth(2f);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getFillAxisPaint() {
        return fillAxisPaint;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    public Paint getTickMarksPaint() {
        return tickMarksPaint;
    }

    public void hideAxisLine() {
        axisLineVisible = false;
    }

    /**
     * Splits each space between two labels into this many steps, with a short tick mark at each
     * step between them.
     */
    public void setDetailModeSteps(int steps) {
        detailModeSteps = steps;
    }

    /**
     * Draws the axis around (cx, cy) for a dial of the given radius, along the arc that starts at
     * startAngle and runs sweepAngle degrees clockwise.
     */
    public void render(Canvas canvas, float cx, float cy, float radius, float startAngle, float sweepAngle) {
        float inner = innerRadius * radius;
        float outer = outerRadius * radius;

        canvas.drawCircle(cx, cy, inner, fillAxisPaint);

        if (percentages != null) {
            float mid = (inner + outer) / 2f;
            RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
            ringPaint.setStrokeWidth(outer - inner);
            float angle = startAngle;
            for (int i = 0; i < percentages.size(); i++) {
                float sweep = sweepAngle * percentages.get(i);
                ringPaint.setColor(colors.get(i % colors.size()));
                canvas.drawArc(oval, angle, sweep, false, ringPaint);
                angle += sweep;
            }
        }

        if (axisLineVisible) {
            canvas.drawArc(new RectF(cx - inner, cy - inner, cx + inner, cy + inner),
                    startAngle, sweepAngle, false, axisLinePaint);
        }

        if (labels != null && !labels.isEmpty()) {
            float tickLength = radius * 0.06f;
            tickLabelPaint.setTextSize(radius * 0.1f);
            int intervals = Math.max(labels.size() - 1, 1);
            int steps = Math.max(detailModeSteps, 1);

            for (int i = 0; i <= intervals * steps; i++) {
                float position = (float) i / (intervals * steps);
                double rad = Math.toRadians(startAngle + sweepAngle * position);
                float cos = (float) Math.cos(rad);
                float sin = (float) Math.sin(rad);
                boolean major = i % steps == 0;
                float length = major ? tickLength : tickLength / 2f;
                canvas.drawLine(cx + cos * inner, cy + sin * inner,
                        cx + cos * (inner - length), cy + sin * (inner - length), tickMarksPaint);

                int labelIndex = i / steps;
                if (major && labelIndex < labels.size()) {
                    float labelRadius = inner - tickLength - tickLabelPaint.getTextSize();
                    canvas.drawText(labels.get(labelIndex), cx + cos * labelRadius,
                            cy + sin * labelRadius + tickLabelPaint.getTextSize() / 3f, tickLabelPaint);
                }
            }
        }
    }
}
