/*
 * Hook that receives the view itself before a chart rebuild or layout pass.
 */
package com.torbelia.app.view.graph;

import android.view.View;

public interface OnGraphDrawListener {

	void onGraphDraw(View myView);
}
