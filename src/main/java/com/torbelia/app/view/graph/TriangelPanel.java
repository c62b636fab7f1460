/*
 * Fills one triangle through three points read from layout attributes, and is the base for the
 * other triangle panels, which use its fields and override drawTrianglePanel. Each onDraw first
 * calls the optional listener and then drawTrianglePanel. A subclass therefore changes only the
 * look, while points the listener sets still apply to that frame.
 */
package com.torbelia.app.view.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbelia.app.R;
import com.torbelia.app.utils.Pair;

/**
 * 三角形多边形图形组件
 */
public class TriangelPanel extends View {
	
	protected static final float PAINT_STROKE_WIDTH = 3;
	
	/**
	 * Shared with subclasses and reset at the start of every draw.
	 */
	protected final Paint paint = new Paint();
	protected final Context myContext;
	protected Path path;
	protected Pair<Float, Float> firstStartPoint;
	protected Pair<Float, Float> secondStartPoint;
	protected Pair<Float, Float> thirdStartPoint;
	protected OnGraphDrawListener onGraphDrawListener;

	public TriangelPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myContext = context;
		TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.TriangelPanel);
		// Indices 0-5 are the three vertices as x,y pairs; unset attributes give 0, so an unstyled
		// panel puts every vertex at the origin.
		float startX = a.getFloat(0, 0);
		float startY = a.getFloat(1, 0);
		this.setFirstPoint(startX, startY);
		startX = a.getFloat(2, 0);
		startY = a.getFloat(3, 0);
		this.setSecondPoint(startX, startY);
		startX = a.getFloat(4, 0);
		startY = a.getFloat(5, 0);
		this.setThirdPoint(startX, startY);
		a.recycle();
	}

	/**
	 * Point setters only store the pair and do not request a redraw; the change shows on the next
	 * onDraw.
	 */
	public void setFirstPoint(float cx, float cy) {
		this.firstStartPoint = new Pair<Float, Float>(cx, cy);
	}

	public void setFirstPoint(Pair<Float, Float> newPoint) {
		this.firstStartPoint = newPoint;
	}

	public void setOnGraphDrawListener(OnGraphDrawListener graphDrawListener) {
		this.onGraphDrawListener = graphDrawListener;
	}

	public void setSecondPoint(float cx, float cy) {
		this.secondStartPoint = new Pair<Float, Float>(cx, cy);
	}

	public void setSecondPoint(Pair<Float, Float> newPoint) {
		this.secondStartPoint = newPoint;
	}

	public void setThirdPoint(float cx, float cy) {
		this.thirdStartPoint = new Pair<Float, Float>(cx, cy);
	}

	public void setThirdPoint(Pair<Float, Float> newPoint) {
		this.thirdStartPoint = newPoint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.onGraphDrawListener != null) {
			this.onGraphDrawListener.onGraphDraw(this);
		}
		this.drawTrianglePanel(canvas);
	}
	
	protected void drawTrianglePanel(Canvas canvas) {
		paint.reset();
		path = new Path();
		int paintColor = myContext.getResources().getColor(R.color.orange);
		paint.setColor(paintColor);// 颜色
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStrokeWidth(PAINT_STROKE_WIDTH);// 画笔粗细
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Alpha is set after the color because setColor overwrites it with the resource color's
		// alpha.
		paint.setAlpha(255);
		// The path visits the vertices in order and returns to the first before the fill is drawn.
		path.moveTo(firstStartPoint.getFirst(), firstStartPoint.getSecond()); // 建立一个点位置
		path.lineTo(secondStartPoint.getFirst(), secondStartPoint.getSecond());
		path.lineTo(thirdStartPoint.getFirst(), thirdStartPoint.getSecond());
		path.lineTo(firstStartPoint.getFirst(), firstStartPoint.getSecond());
		canvas.drawPath(path, paint);
		path.close();
	}
}
