// Stand-in for XCLCharts' Pointer (XCLCharts is not served by any registry), written from the app's calls.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.renderer.XEnum;

/**
 * A dial pointer: from the centre towards the point at its percentage of the dial's arc, its
 * length a fraction of the dial's radius, over a small circle on the centre unless that is hidden.
 */
public class Pointer {

    private XEnum.PointerStyle pointerStyle = XEnum.PointerStyle.LINE;
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean baseCircleVisible = true;
    private float percentage;
    private float length = 0.8f;

    public Pointer() {
        pointerPaint.setColor(Color.BLACK);
        pointerPaint.setStrokeWidth(3f);
    }

    public void setPointerStyle(XEnum.PointerStyle style) {
        pointerStyle = style;
    }

    public Paint getPointerPaint() {
        return pointerPaint;
    }

    public void hideBaseCircle() {
        baseCircleVisible = false;
    }

    /**
     * 0 points at the start of the dial's arc, 1 at its end.
     */
    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setLength(float length) {
        this.length = length;
    }

    /**
     * Draws the pointer around (cx, cy) for a dial of the given radius whose arc starts at
     * startAngle and runs sweepAngle degrees clockwise.
     */
    public void render(Canvas canvas, float cx, float cy, float radius, float startAngle, float sweepAngle) {
        double rad = Math.toRadians(startAngle + sweepAngle * percentage);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float tipX = cx + cos * length * radius;
        float tipY = cy + sin * length * radius;

        if (pointerStyle == XEnum.PointerStyle.TRIANGLE) {
            float halfBase = radius * 0.04f;
            Path path = new Path();
            path.moveTo(cx - sin * halfBase, cy + cos * halfBase);
            path.lineTo(cx + sin * halfBase, cy - cos * halfBase);
            path.lineTo(tipX, tipY);
            path.close();
            canvas.drawPath(path, pointerPaint);
        } else {
            canvas.drawLine(cx, cy, tipX, tipY, pointerPaint);
        }

        if (baseCircleVisible) {
            canvas.drawCircle(cx, cy, radius * 0.05f, pointerPaint);
        }
    }
}
