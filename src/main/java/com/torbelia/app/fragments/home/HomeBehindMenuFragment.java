/*
 * Inflates the home screen's sliding-menu layout and returns it, calling initViews on the way,
 * whose body is empty.
 */
package com.torbelia.app.fragments.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbelia.app.R;
import com.torbelia.app.fragments.common.CommonFragement;

/**
 * 主界面的"滑动菜单栏"
 */
public class HomeBehindMenuFragment extends CommonFragement {

	/**
	 * 主界面的"滑动菜单栏"
	 */
	public HomeBehindMenuFragment() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// With attachToRoot false the container only supplies layout parameters, and the fragment
		// system adds the view.
		View view = inflater.inflate(R.layout.fragment_home_behind_menu, container, false);
		this.initViews();
		return view;
	}

	private void initViews() {
		
	}
}
