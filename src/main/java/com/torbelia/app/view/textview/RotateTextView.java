/*
 * A TextView that draws its text rotated about the view's centre by an angle read once from XML
 * attributes at inflation.
 */
package com.torbelia.app.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbelia.app.R;

public class RotateTextView extends TextView {

    private final float rotateAngle;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotaTextView);
        // Reads the styleable's first attribute, defaulting to 0 degrees, meaning unrotated.
        rotateAngle = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pivot uses integer division, so a width of 101 gives 50. Rotating first makes the
        // superclass draw its text in rotated coordinates.
        canvas.rotate(rotateAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        super.onDraw(canvas);
    }
}
