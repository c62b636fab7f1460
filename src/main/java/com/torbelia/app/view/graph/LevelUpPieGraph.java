package com.torbelia.app.view.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torbelia.app.R;

import java.util.ArrayList;

/**
 * Draws slices as a 210° band starting at 165°, with a value scale around it; a press then release
 * on a slice reports its index.
 */
@SuppressLint("ClickableViewAccessibility")
public class LevelUpPieGraph extends View {

    /**
     * Callback interface for when a slice has been clicked
     */
    public interface OnSliceClickedListener {

        /**
         * Callback method to be invoked when a slice (or 'bar') has been clicked
         *
         * @param position the position (or index) of the current slice
         */
        void onClick(int position);

    }

    // the paint used to draw each slize
    private final Paint paint = new Paint();

    // the radius of our circle
    private float circleRadius;

    // the path used to draw the highlight of the selected slice
    private final Path path = new Path();
    
    // a listener for when a slice is clicked

    private OnSliceClickedListener listener;
    
    // an array list used to hold information about every slice on the chart

    private ArrayList<LevelUpPieSlice> slices = new ArrayList<>();
    /**
     * -1 means no slice is pressed; set on ACTION_DOWN and cleared when the gesture ends with
     * ACTION_UP or ACTION_CANCEL.
     */
    private int indexSelected = -1;
    // determines the width of our individual pie slice

    private int thickness = 55;
    private Paint textPaint;
    private Paint markerPaint;
    private int textHeight;
    
    /**
     * Recomputed on every onDraw; doDrawText reads circleTotalDegree and totalValue, so it must
     * run after the slice loop.
     */
    private float circleTotalDegree;
    private float currentAngle;
    private float currentSweep;
    private int totalValue;
    
    private float padding;

    public LevelUpPieGraph(Context context) {

        super(context);
        initTextPaint();

    }

    public LevelUpPieGraph(Context context, AttributeSet attrs) {

        super(context, attrs);
        initTextPaint();

    }

    public LevelUpPieGraph(Context context, AttributeSet ats, int defaultStyle) {

        super(context, ats, defaultStyle);
        initTextPaint();
    }

    /**
     * A method used to add slices to our chart
     * 
     * @param slice a slice object used to specify several properties for our chart slices
     */
    public void addSlice(LevelUpPieSlice slice) {

        // add the passed slice object to our list of slice objects
        slices.add(slice);

        // redraw the view
        postInvalidate();
    }

    /**
     * @return the circleRadius
     */
    public float getCircleRadius() {

        return circleRadius;
    }

    /**
     * Specifies the slice object for the specified position
     * 
     * @param index the position (or index) of the slice
     * @return a slice object
     */
    public LevelUpPieSlice getSlice(int index) {

        return slices.get(index);
    }

    /**
     * This will retrieve us all the slices on our chart
     * 
     * @return an array list of all slices
     */
    public ArrayList<LevelUpPieSlice> getSlices() {

        return slices;
    }

    /**
     * Returns you thickness of your pie chart
     * 
     * @return an int value representing the thickness of the chart
     */
    public int getThickness() {

        return thickness;
    }

    @SuppressLint("DrawAllocation")
	@Override
    public void onDraw(Canvas canvas) {

        // weirdly you need to clear this by drawing a transparent color over
        // the current drawing
        canvas.drawColor(Color.TRANSPARENT);
        // reset the paint
        paint.reset();
        paint.setAntiAlias(true);
        path.reset();
        // reset the start angle

        circleTotalDegree = 210;
        // Angles run clockwise from 3 o'clock: 165 + 210 ends at 375, i.e. 15°, leaving a 150° gap
        // centred at the bottom.
        currentAngle = 165;
        currentSweep = 0;

        totalValue = 0;
        // With padding 0, every padding term below has no effect.
        padding = 0;

        // Halves are integer divisions: a 301px width centres at 150.
        float xCenter = getMeasuredWidth() / 2;
        float yCenter = getMeasuredHeight() / 2;

        float outerRadius;
        // Uses the smaller half; when height limits, a 20px margin is kept, e.g. 400x300 gives
        // outerRadius 130.
        if (xCenter < yCenter) {
            outerRadius = xCenter;
        } else {
            outerRadius = yCenter - 20;
        }

        outerRadius = outerRadius - padding;
        // The band is thickness pixels wide, 55 by default.
        float innerRadius = outerRadius - thickness;

        circleRadius = outerRadius;
        // 每一小块
        for (LevelUpPieSlice slice : slices) {
        	totalValue += slice.getValue();
        }
        
        int count = 0;
        for (LevelUpPieSlice slice : slices) {
        	
        	Path slicePath = new Path();
        	paint.setColor(slice.getColor());
        	
        	// Each slice sweeps its share of the 210° span.
        	currentSweep = slice.getValue() / totalValue * circleTotalDegree;
        	
  
        	// Outer arc forward, then inner arc backward from the end angle, so close() joins them
        	// into one band segment.
        	slicePath.arcTo(
        			new RectF(xCenter - outerRadius, yCenter - outerRadius, xCenter + outerRadius, yCenter + outerRadius), 
        			currentAngle + padding, currentSweep - padding);
        	
        	slicePath.arcTo(
        			new RectF(xCenter - innerRadius, yCenter - innerRadius, xCenter + innerRadius, yCenter + innerRadius), 
        			currentAngle + padding + (currentSweep - padding), -(currentSweep - padding));
        	
            slicePath.close();

            slice.setPath(slicePath);
            // The region is the whole bounding square; onTouchEvent clips it to the slice path for
            // hit testing.
            slice.setRegion( new Region((int) (xCenter - outerRadius), (int) (yCenter - outerRadius), (int) (xCenter + outerRadius),
                    (int) (yCenter + outerRadius)));
            
            // draw the slice based on the current path, and paint instance
            canvas.drawPath(slicePath, paint);
            
            // The pressed slice gets a translucent blue overlay at alpha 100; alpha is reset to
            // 255 for the next slice.
            if (indexSelected == count && listener != null) {
                path.reset();
                paint.setColor(slice.getColor());
                paint.setColor(Color.parseColor("#33B5E5"));
                paint.setAlpha(100);
                // A single slice is highlighted as a full circle rather than an arc band.
                if (slices.size() > 1) {
                    path.arcTo(new RectF(xCenter - outerRadius  - padding * 2, yCenter - outerRadius - padding * 2, xCenter + outerRadius + padding * 2, yCenter + outerRadius + padding * 2),
                            currentAngle, currentSweep + padding);
                    path.arcTo(new RectF(xCenter - innerRadius + padding * 2, yCenter - innerRadius + padding * 2, xCenter + innerRadius - padding * 2,
                                    yCenter + innerRadius - padding * 2),
                        currentAngle + currentSweep + padding, -(currentSweep + padding) );
                    path.close();
                }
                else 
                	path.addCircle(xCenter, yCenter, outerRadius + padding, Path.Direction.CW);
                canvas.drawPath(path, paint);
                paint.setAlpha(255);
            }

            // set the start of the next arc, to draw our next slice
            currentAngle += currentSweep;
            count++;
        }

        // The scale is drawn after the slices so it lies on top of them.
        doDrawText(canvas);

        }
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true, so the view keeps receiving the gesture through ACTION_UP.
        Point point = new Point();
        
        
        // we use (int) event.getX() to get precise location
        // so that we can distinguish between two
        // adjacent slices
        point.x = ((int) event.getX());
        point.y = ((int) event.getY());

        // in case we have multiple slices in our pie chart
        
        
        int count = 0;
        for (LevelUpPieSlice slice : slices) {
        	Region region = new Region();
        	// Clips the bounding square to the slice path, so only points on that slice's band
        	// count.
        	region.setPath(slice.getPath(), slice.getRegion());
          
            // we check whether or not the ACTION_DOWN event occurred inside the
            // region (or bounds) of the specified slice
            // that is the bounds of the path

            // contains() returns true if the specified x,y coordinates lie within
            // the region
            if ((region.contains(point.x, point.y) && event.getAction() == MotionEvent.ACTION_DOWN)) {

                indexSelected = count;
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    && region.contains(point.x, point.y) && listener != null) {

                // The click fires when UP lands on any slice after a DOWN on a slice; the reported
                // index is the DOWN slice's.
                if (indexSelected > -1) {
                    listener.onClick(indexSelected);
                }

                indexSelected = -1;
            }

            count++;
        }

        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            indexSelected = -1;
        }

        // check to make sure we only redraw the view when the user touches the
        // screen
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // Redraws only on press, release and cancel, not on every move.
            postInvalidate();
        }


        return true;
    }


    /**
     * Remove all slices from our chart
     */
    public void removeSlices() {
        // Empties the stored list in place; after setSlices, that is the caller's own list.
        for (int i = slices.size() - 1; i >= 0; i--) {

            slices.remove(i);
        }

        postInvalidate();

    }

    /**
     * onDraw overwrites circleRadius on every draw, so a value set here lasts only until the next
     * draw.
     */
    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    /**
     * A method to specify a listener object for our chart's slices
     * 
     * @param listener the listener object that will listen for us
     */
    public void setOnSliceClickedListener(OnSliceClickedListener listener) {

        // specify the listener object
        this.listener = listener;
    }

    /**
     * Specify the slices that you wish to add on your chart with this method
     * 
     * @param slices an array list of all the slices that will be added to your
     *            chart
     */
    public void setSlices(ArrayList<LevelUpPieSlice> slices) {

        // initialize all the slices
        this.slices = slices;

        // redraw the view now that our slices are set
        postInvalidate();
    }

    /**
     * A method to set the thickness of of the pie chart
     * 
     * @param thickness an int value representing the thickness of the chart
     */
    public void setThickness(int thickness) {

        // initialize our thickness
        this.thickness = thickness;

        // redraw the view now that the thickness has been set
        postInvalidate();
    }

	/**
	 * Draws one tick per value unit across 210°, labelled every 5; e.g. totalValue 42 gives 5° per
	 * step.
	 */
	private void doDrawText(Canvas canvas) {
		int heightView = getMeasuredHeight();
		int widthView = getMeasuredWidth();
		
		int px = widthView / 2;
		int py = heightView / 2;

		Point center = new Point(px, py);
		// The scale ring radius is 10px beyond the smaller half-size; ticks sit 20 to 25px inside
		// its top edge.
		int radius = Math.min(px, py) + 10;
		RectF boundingBox = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        int inter = 1;
        float rotateDegree = circleTotalDegree / (totalValue / inter);

        canvas.save();
		// Rotating by -105 moves 12 o'clock (270°) to the 165° start angle.
		canvas.rotate(-105, center.x, center.y);
		// The <= bound includes the end value, so totalValue + 1 marks are drawn, from 0 to
		// totalValue.
		for (int i = 0; i <= totalValue; i += inter) {

            int value = i;
            // Multiples of 5 get a label centred on the vertical; other values get a short tick.
            if (i % 5 != 0) {
                canvas.drawLine(center.x, (int) boundingBox.top + 20,
                        center.x, (int) boundingBox.top + 25,
                        markerPaint);
            } else {
                String rollString = String.valueOf(value);
                float rollStringWidth = (int) textPaint.measureText(rollString);
                float rollStringHeight = textPaint.measureText(rollString);

                PointF rollStringCenter = new PointF(center.x
                        - (rollStringWidth / 2.0f), boundingBox.top + 5.0f
                        + textHeight);

                canvas.drawText(rollString, rollStringCenter.x,
                        rollStringCenter.y, textPaint);
            }

			// Rotations accumulate across iterations; restore undoes them all.
			canvas.rotate(rotateDegree, center.x, center.y);
		}
		canvas.restore();
	}

    private void initTextPaint() {
        final Resources res = getResources();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(res.getColor(R.color.white));
        textPaint.setFakeBoldText(true);
        textPaint.setSubpixelText(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float textSize = textPaint.getTextSize();
        // Labels are 5 units larger than the default text size.
        textPaint.setTextSize(textSize + 5);
        textPaint.setStrokeWidth(3);
        textHeight = (int) textPaint.measureText("yY");

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(res.getColor(R.color.white));
        markerPaint.setAlpha(200);
        markerPaint.setStrokeWidth(1);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setShadowLayer(2, 1, 1,
                res.getColor(R.color.grey));
    }

}
