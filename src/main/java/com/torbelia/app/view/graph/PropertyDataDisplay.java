/*
 * Two TextViews from an inflated layout, sized to show an obtained share against the remainder.
 * The share comes either from the first styleable attribute at construction, applied as layout
 * weights, or from setAlreadyGetDataWeight, applied as pixel widths. A registered
 * OnGraphDrawListener runs at the start of every layout pass, when measured sizes are known.
 */
package com.torbelia.app.view.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelia.app.R;

public class PropertyDataDisplay extends LinearLayout{

	private final LinearLayout rootLayout;
	private final LayoutInflater layoutInflater;
	private final TextView tvDataAlreadyGet;
	private final TextView tvDataStillNot;

	private OnGraphDrawListener myOnGraphDrawListener;
	
	public PropertyDataDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);

		layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root passed in, so rootLayout is this view
        // holding the inflated children.
        rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.view_property_data_display, this, true);
        tvDataStillNot = (TextView) rootLayout.findViewById(R.id.tv_data_still_not_get);
        tvDataAlreadyGet = (TextView) rootLayout.findViewById(R.id.tv_data_alreay_get);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PropertyDataDisplay);
        
        float weightAlready = typedArray.getFloat(0, 0.0f);

        // Only values strictly between 0 and 1 are applied; e.g. 0.4 gives weights 0.4 and 0.6
        // with zero widths. Otherwise the layout's own params stay.
        if (weightAlready < 1.0f && weightAlready > 0.0f) {
        	 float weightStillNot = 1.0f - weightAlready;
             LinearLayout.LayoutParams paramsAlready
                     = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weightAlready);
             LinearLayout.LayoutParams paramsStillNot
                     = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weightStillNot);
             tvDataAlreadyGet.setLayoutParams(paramsAlready);
             tvDataStillNot.setLayoutParams(paramsStillNot);

        }
        
        // Returns the TypedArray for reuse; it must not be read after this.
        typedArray.recycle();
	}
	
	public OnGraphDrawListener getMyOnGraphDrawListener() {
		return myOnGraphDrawListener;
	}
	
	public LinearLayout getRootLayout() {
		return rootLayout;
	}
	
	public void setAlreadyGetDataWeight(float weight) {
		
		if (weight > 1.0f || weight < 0.0f) return;
		
		 float weightStillNot = 1.0f - weight;
		 
		// Zero until the view is measured, which makes both widths 0; e.g. width 300 and weight
		// 0.4 give 120 and 180 pixels, fractions truncated.
		int fatherWidth = rootLayout.getMeasuredWidth();
		float alreadyWidth = fatherWidth * weight;
		float stillNotWidth = fatherWidth * weightStillNot;
		
		ViewGroup.LayoutParams paramsAlready
        = tvDataAlreadyGet.getLayoutParams();
		paramsAlready.width = (int)alreadyWidth;
        ViewGroup.LayoutParams paramsStillNot
        = tvDataStillNot.getLayoutParams();
        paramsStillNot.width = (int)stillNotWidth;

        tvDataAlreadyGet.setLayoutParams(paramsAlready);
        tvDataStillNot.setLayoutParams(paramsStillNot);
	}
	
	public void setOnGraphDrawListener(OnGraphDrawListener myOnGraphDrawListener) {
		this.myOnGraphDrawListener = myOnGraphDrawListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Called after measuring and before children are positioned, so the listener sees measured
		// widths.
		if(myOnGraphDrawListener != null)
			myOnGraphDrawListener.onGraphDraw(this);

		super.onLayout(changed, l, t, r, b);
	}
}
