/*
 * Draws a dial gauge with the XCL-Charts DialChart. The gauge has an outer ring split into a
 * filled share and the remainder, an optional inner tick axis with text labels, and a transparent
 * pointer at the same share. Every build goes through chartRender, which runs on construction and
 * on updateView, and clears axes and pointers before re-adding them. The static
 * onGraphDrawListener is called first, so it can set the percentage and labels before the rebuild
 * reads them. onSizeChanged keeps the chart range equal to the view size.
 */
package com.torbelia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.torbelia.app.R;
import com.torbelia.app.view.graph.OnGraphDrawListener;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.chart.DialChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.RoundAxis;
import org.xclcharts.renderer.plot.Pointer;
import org.xclcharts.view.GraphicalView;

public class DialChartView extends GraphicalView {


	/**
	 * Static, so one listener serves every instance; it receives the view before each chart
	 * rebuild.
	 */
	public static OnGraphDrawListener onGraphDrawListener;
	private final DialChart chart = new DialChart();
	private float percentage;
	private final String TAG = "DialChartView";
	private List<String> rlabels;

	private final Context myContext;

	public DialChartView(Context context) {
		super(context);
		percentage = 0.3f;
		myContext = context;
		initView();
	}

	public DialChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		percentage = 0.3f;
		myContext = context;
		initView();
	}

	public DialChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		percentage = 0.3f;
		myContext = context;
		initView();
	}
	
	public float getPercentage() {
		return percentage;
	}

	public List<String> getRlabels() {
		return rlabels;
	}

	/**
	 * Exceptions from the library render are only logged, not rethrown.
	 */
	@Override
	public void render(Canvas canvas) {
		try{
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public void setRlabels(List<String> rlabels) {
		this.rlabels = rlabels;
	}

	/**
	 * Values given to setPercentage or setRlabels take effect only after this rebuild.
	 */
	public void updateView() {
		if (onGraphDrawListener != null) onGraphDrawListener.onGraphDraw(this);
		chartRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	//标签属性
	private void addAttrInfo() {}

	private void addAxis() {

		//园个数，百分比
		List<Float> ringPercentage = new ArrayList<>();
		// Example: percentage 0.3 gives a 0.3 orange segment and a 0.7 whitesmoke segment, which
		// together fill the ring.
		float rper1 = getPercentage();
		float rper2 = 1.0f - getPercentage();

		ringPercentage.add(rper1);
		ringPercentage.add(rper2);

		//园颜色
		List<Integer> rcolor = new ArrayList<>();
		rcolor.add(myContext.getResources().getColor(R.color.gw_dark_orange));
		rcolor.add(myContext.getResources().getColor(R.color.whitesmoke));

		//圆与刻度之间
		chart.setFillAxisPaintColor(myContext.getResources().getColor(R.color.gw_default_blue));
		
		// Clearing first keeps index 0 as the stroke ring and index 1 as the tick axis on every
		// rebuild.
		chart.getPlotAxis().clear();
		chart.addStrokeRingAxis(0.95f, 0.75f, ringPercentage, rcolor);


		// The get(1) casts below need this tick axis, so labels must be set before a rebuild.
		if (getRlabels() != null) {
			chart.addInnerTicksAxis(0.75f, getRlabels());
		}

		((RoundAxis) chart.getPlotAxis().get(0)).getFillAxisPaint().setColor(Color.rgb(28, 129, 243));
		((RoundAxis) chart.getPlotAxis().get(1)).getFillAxisPaint().setColor(Color.rgb(28, 129, 243));

		((RoundAxis) chart.getPlotAxis().get(1)).getTickLabelPaint().setColor(Color.WHITE);
		((RoundAxis) chart.getPlotAxis().get(1)).getTickMarksPaint().setColor(Color.WHITE);

		//去掉线轴
		((RoundAxis) chart.getPlotAxis().get(1)).hideAxisLine();
		((RoundAxis) chart.getPlotAxis().get(1)).setDetailModeSteps(3);

		chart.getPointer().setPointerStyle(XEnum.PointerStyle.TRIANGLE );
		chart.getPointer().getPointerPaint().setColor(Color.TRANSPARENT);
		chart.getPointer().getPointerPaint().setStrokeWidth(3f);
		chart.getPointer().getPointerPaint().setStyle(Paint.Style.STROKE);
		chart.getPointer().hideBaseCircle();
	}


	private void addPointer() {
		// Cleared before adding, so get(0) is the single pointer just added.
		this.chart.getPlotPointer().clear();
		this.chart.addPointer();

		List<Pointer> mp = chart.getPlotPointer();
		mp.get(0).setPercentage(getPercentage());
		// Length 0.75 matches the inner radius given to the ring and tick axes.
		mp.get(0).setLength(0.75f);

		mp.get(0).getPointerPaint().setColor(Color.TRANSPARENT);
		mp.get(0).setPointerStyle(XEnum.PointerStyle.LINE);
		mp.get(0).hideBaseCircle();
	}

	private void chartRender() {
		try {
			//设置绘图区背景色
			chart.setApplyBackgroundColor(true);
			chart.setBackgroundColor(myContext.getResources().getColor(R.color.gw_default_blue));
	
			addAxis();
			addPointer();
			addAttrInfo();
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void initView() {

		if(onGraphDrawListener != null) {
			onGraphDrawListener.onGraphDraw(this);
		}

		chartRender();
	}
}
