/*
 * Scales its vertices from layout attributes to pixels by the display's scaledDensity, once, in
 * the constructor, then fills the triangle in orange as the parent does.
 */
package com.torbelia.app.view.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.torbelia.app.R;

public class TriangelRightTopPanel extends TriangelPanel {
	private View anchor;
	/**
	 * This initializer runs after the parent constructor has assigned myContext, so the context is
	 * already set here.
	 */
	private final WindowManager mWindowManager =
			(WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
	private final float mScale;

	public TriangelRightTopPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		DisplayMetrics outMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
		// Each stored coordinate is multiplied by this factor; with scaledDensity 2.0, an
		// attribute value of 10 becomes 20 pixels.
		this.mScale = outMetrics.scaledDensity;
		float sx = this.firstStartPoint.getFirst() * mScale;
		float sy = this.firstStartPoint.getSecond() * mScale;
		// Scaling happens only here, so coordinates passed to the setters later are used as
		// pixels.
		this.setFirstPoint(sx, sy);
		sx = this.secondStartPoint.getFirst() * mScale;
		sy = this.secondStartPoint.getSecond() * mScale;
		this.setSecondPoint(sx, sy);
		sx = this.thirdStartPoint.getFirst() * mScale;
		sy = this.thirdStartPoint.getSecond() * mScale;
		this.setThirdPoint(sx, sy);
	}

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
		int paintColor = myContext.getResources().getColor(R.color.orange);
		paint.setColor(paintColor);// 颜色
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStrokeWidth(PAINT_STROKE_WIDTH);// 画笔粗细
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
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
		// Same order as the parent: the listener first, then this class's drawTrianglePanel.
		if (this.onGraphDrawListener != null) {
			this.onGraphDrawListener.onGraphDraw(this);
		}
		this.drawTrianglePanel(canvas);
	}
}
