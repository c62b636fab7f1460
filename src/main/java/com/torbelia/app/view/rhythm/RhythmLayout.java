package com.torbelia.app.view.rhythm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for the rhythm cards that RhythmAdapter makes; it stacks its children like a
 * FrameLayout.
 */
public class RhythmLayout extends FrameLayout {

	public RhythmLayout(Context context) {
		super(context);
	}

	public RhythmLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
