/*
 * Inflates the fragment_home_dummy_reward layout without attaching it to the container and returns
 * it as this page's view; no child views are bound.
 */
package com.torbelia.app.fragments.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbelia.app.R;
import com.torbelia.app.fragments.common.CommonFragement;

public class HomeMainDummyFragment extends CommonFragement {

	public HomeMainDummyFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_dummy_reward, container, false);

		return view;
	}
}
