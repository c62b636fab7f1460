/*
 * Draws a half-transparent orange quadrilateral from four corner points, then gray lines from four
 * base points to one shared center point, and then gray dots on the four corner and four base
 * points. All nine points are read from layout attributes in the constructor and can be replaced
 * through the setters. An optional listener runs at the start of each onDraw, before anything is
 * painted, so it can move points for that frame. The drawing reads every point field, so each must
 * hold a non-null pair with non-null coordinates by the time the view draws.
 */
package com.torbelia.app.view.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbelia.app.R;
import com.torbelia.app.utils.Pair;

/**
 * 属性展示图形组件：绘制四边形区域及各基准点到中心点的连线
 */
public class PropertyShowGraph extends View {
	
	/**
	 * Stroke width in pixels for the quadrilateral outline and the connecting lines; the dots use
	 * a wider width that is set later in the same draw.
	 */
	private static final float PAINT_STROKE_WIDTH = 3;
	
	/**
	 * One Paint is reused for every shape on every frame, so each draw begins by resetting it.
	 */
	private final Paint paint = new Paint();
	private final Context myContext;
	private Path path;
	/**
	 * Corner points as (x, y) pairs, joined in first, second, third, fourth order, so they must be
	 * given around the perimeter or the filled shape crosses itself.
	 */
	private Pair<Float, Float> firstStartPoint;
	private Pair<Float, Float> secondStartPoint;
	private Pair<Float, Float> thirdStartPoint;
	private Pair<Float, Float> forthStartPoint;
	private Pair<Float, Float> centerPoint;
	/**
	 * Start points of the four gray lines, which all end at centerPoint.
	 */
	private Pair<Float, Float> firstBasePoint;
	private Pair<Float, Float> secondBasePoint;
	private Pair<Float, Float> thirdBasePoint;
	private Pair<Float, Float> forthBasePoint;
	private OnGraphDrawListener onGraphDrawListener;

	public PropertyShowGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myContext = context;
		TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.PropertyShowGraph);
		// Attributes are read by position in the styleable array: 0-7 are the four corners as x,y
		// pairs, 8-15 the four base points, 16-17 the center; any attribute left unset gives 0.
		float startX = a.getFloat(0, 0);
		float startY = a.getFloat(1, 0);
		this.setFirstPoint(startX, startY);
		startX = a.getFloat(2, 0);
		startY = a.getFloat(3, 0);
		this.setSecondPoint(startX, startY);
		startX = a.getFloat(4, 0);
		startY = a.getFloat(5, 0);
		this.setThirdPoint(startX, startY);
		startX = a.getFloat(6, 0);
		startY = a.getFloat(7, 0);
		this.setForthPoint(startX, startY);
		startX = a.getFloat(16, 0);
		startY = a.getFloat(17, 0);
		this.setCenterPoint(startX, startY);
		startX = a.getFloat(8, 0);
		startY = a.getFloat(9, 0);
		this.setFirstBasePoint(startX, startY);
		startX = a.getFloat(10, 0);
		startY = a.getFloat(11, 0);
		this.setSecondBasePoint(startX, startY);
		startX = a.getFloat(12, 0);
		startY = a.getFloat(13, 0);
		this.setThirdBasePoint(startX, startY);
		startX = a.getFloat(14, 0);
		startY = a.getFloat(15, 0);
		this.setForthBasePoint(startX, startY);
		// All eighteen values are already copied into pairs, so the array is not read after it is
		// recycled.
		a.recycle();
	}

	public Pair<Float, Float> getCenterPoint() {
		return centerPoint;
	}

	public OnGraphDrawListener getOnGraphDrawListener() {
		return onGraphDrawListener;
	}

	public void setCenterPoint(Pair<Float, Float> centerPoint) {
		this.centerPoint = centerPoint;
	}

	public void setFirstBasePoint(Pair<Float, Float> newPoint) {
		this.firstBasePoint = newPoint;
	}

	public void setFirstPoint(float cx, float cy) {
		this.firstStartPoint = new Pair<Float, Float>(cx, cy);
	}

	public void setFirstPoint(Pair<Float, Float> newPoint) {
		this.firstStartPoint = newPoint;
	}

	public void setForthBasePoint(Pair<Float, Float> newPoint) {
		this.forthBasePoint = newPoint;
	}

	public void setForthPoint(float cx, float cy) {
		this.forthStartPoint = new Pair<Float, Float>(cx, cy);
	}

	public void setForthPoint(Pair<Float, Float> newPoint) {
		this.forthStartPoint = newPoint;
	}

	public void setOnGraphDrawListener(OnGraphDrawListener graphDrawListener) {
		this.onGraphDrawListener = graphDrawListener;
	}

	public void setSecondBasePoint(Pair<Float, Float> newPoint) {
		this.secondBasePoint = newPoint;
	}

	public void setSecondPoint(float cx, float cy) {
		this.secondStartPoint = new Pair<Float, Float>(cx, cy);
	}

	public void setSecondPoint(Pair<Float, Float> newPoint) {
		this.secondStartPoint = newPoint;
	}

	public void setThirdBasePoint(Pair<Float, Float> newPoint) {
		this.thirdBasePoint = newPoint;
	}

	public void setThirdPoint(float cx, float cy) {
		this.thirdStartPoint = new Pair<Float, Float>(cx, cy);
	}

	public void setThirdPoint(Pair<Float, Float> newPoint) {
		this.thirdStartPoint = newPoint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The listener runs before painting, so points it changes through the setters take effect
		// in this same frame, not the next one.
		if (this.onGraphDrawListener != null) {
			this.onGraphDrawListener.onGraphDraw(this);
		}
		this.drawPropertyGraph(canvas);
	}
	
	private void drawPropertyGraph(Canvas canvas) {
		// Reset clears state left from the previous frame, such as the 8-pixel stroke width used
		// for the dots.
		paint.reset();
		path = new Path();
		int paintColor = myContext.getResources().getColor(R.color.gw_default_orange);
		paint.setColor(paintColor);// 颜色
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStrokeWidth(PAINT_STROKE_WIDTH);// 画笔粗细
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Alpha is set after setColor because setColor replaces the alpha with the color's own;
		// 120 of 255 makes the fill about half transparent.
		paint.setAlpha(120);
		path.moveTo(firstStartPoint.getFirst(), firstStartPoint.getSecond()); // 建立一个点位置
		path.lineTo(secondStartPoint.getFirst(), secondStartPoint.getSecond());
		path.lineTo(thirdStartPoint.getFirst(), thirdStartPoint.getSecond());
		path.lineTo(forthStartPoint.getFirst(), forthStartPoint.getSecond());
		path.lineTo(firstStartPoint.getFirst(), firstStartPoint.getSecond());
		canvas.drawPath(path, paint);
		path.close();
		
		// 基准点到中心点的连线
		paint.setColor(Color.GRAY);
		paint.setAlpha(255);
		// Each line runs from a base point to the shared center, so all four lines meet at
		// centerPoint.
		canvas.drawLine(firstBasePoint.getFirst(), firstBasePoint.getSecond(),
				centerPoint.getFirst(), centerPoint.getSecond(), paint);
		paint.setColor(Color.GRAY);
		canvas.drawLine(secondBasePoint.getFirst(), secondBasePoint.getSecond(),
				centerPoint.getFirst(), centerPoint.getSecond(), paint);
		paint.setColor(Color.GRAY);
		canvas.drawLine(thirdBasePoint.getFirst(), thirdBasePoint.getSecond(),
				centerPoint.getFirst(), centerPoint.getSecond(), paint);
		paint.setColor(Color.GRAY);
		canvas.drawLine(forthBasePoint.getFirst(), forthBasePoint.getSecond(),
				centerPoint.getFirst(), centerPoint.getSecond(), paint);
		
		// drawPoint draws a mark whose size follows the stroke width, so raising it to 8 makes
		// each corner and base point a visible gray dot; the center point gets no dot.
		paint.setStrokeWidth(8);// 笔宽像素
		canvas.drawPoint(firstBasePoint.getFirst(), firstBasePoint.getSecond(), paint);
		canvas.drawPoint(firstStartPoint.getFirst(), firstStartPoint.getSecond(), paint);
		canvas.drawPoint(secondBasePoint.getFirst(), secondBasePoint.getSecond(), paint);
		canvas.drawPoint(secondStartPoint.getFirst(), secondStartPoint.getSecond(), paint);
		canvas.drawPoint(thirdBasePoint.getFirst(), thirdBasePoint.getSecond(), paint);
		canvas.drawPoint(thirdStartPoint.getFirst(), thirdStartPoint.getSecond(), paint);
		canvas.drawPoint(forthBasePoint.getFirst(), forthBasePoint.getSecond(), paint);
		canvas.drawPoint(forthStartPoint.getFirst(), forthStartPoint.getSecond(), paint);
	}
	
	/**
	 * The float overloads for the center and base points are private and only the constructor
	 * calls them; other code sets these points through the Pair overloads.
	 */
	private void setCenterPoint(float x, float y) {
		this.centerPoint = new Pair<Float, Float>(x, y);
	}

	private void setFirstBasePoint(float cx, float cy) {
		this.firstBasePoint = new Pair<Float, Float>(cx, cy);
	}

	private void setForthBasePoint(float cx, float cy) {
		this.forthBasePoint = new Pair<Float, Float>(cx, cy);
	}
	
	private void setSecondBasePoint(float cx, float cy) {
		this.secondBasePoint = new Pair<Float, Float>(cx, cy);
	}
	
	private void setThirdBasePoint(float cx, float cy) {
		this.thirdBasePoint = new Pair<Float, Float>(cx, cy);
	}
}
