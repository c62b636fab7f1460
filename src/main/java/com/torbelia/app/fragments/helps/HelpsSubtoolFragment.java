/*
 * Shows a fixed help layout with no logic of its own beyond inflating it, and like the question
 * page it calls registerDataListener each time it resumes.
 */
package com.torbelia.app.fragments.helps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbelia.app.R;
import com.torbelia.app.fragments.common.CommonFragement;

public class HelpsSubtoolFragment extends CommonFragement {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_helps_subtool, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.registerDataListener();
	}

}
