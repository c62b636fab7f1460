/*
 * Keeps the left logo panel's scaled vertices and its draw order, but fills the triangle in
 * gw_default_orange instead of light grey.
 */
package com.torbelia.app.view.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbelia.app.R;

public class TriangelAccountLogoPanel extends TriangelLeftLogoPanel {

	/**
	 * Separate from the parent's private anchor field, so getAnchor and setAnchor here read and
	 * write only this one.
	 */
	private View anchor;

	public TriangelAccountLogoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overrides the parent's method, also with an empty body.
	 */
	@Override
	public void calculateSelfPosition() {
	}

	public View getAnchor() {
		return anchor;
	}

	public void setAnchor(View anchor) {
		this.anchor = anchor;
	}
	
	@Override
	protected void drawTrianglePanel(Canvas canvas) {
		paint.reset();
		path = new Path();
		int paintColor = myContext.getResources().getColor(R.color.gw_default_orange);
		paint.setColor(paintColor);// 颜色
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStrokeWidth(PAINT_STROKE_WIDTH);// 画笔粗细
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Alpha is forced to 255 after the color is set, so the fill is fully opaque whatever
		// alpha the color resource holds.
		paint.setAlpha(255);
		path.moveTo(firstStartPoint.getFirst(), firstStartPoint.getSecond()); // 建立一个点位置
		path.lineTo(secondStartPoint.getFirst(), secondStartPoint.getSecond());
		path.lineTo(thirdStartPoint.getFirst(), thirdStartPoint.getSecond());
		path.lineTo(firstStartPoint.getFirst(), firstStartPoint.getSecond());
		canvas.drawPath(path, paint);
		path.close();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.onGraphDrawListener != null) {
			this.onGraphDrawListener.onGraphDraw(this);
		}
		this.drawTrianglePanel(canvas);
	}
}
