/*
 * Inflates the game-detail image layout as this fragment's view; the initViews hook that follows
 * has no body.
 */
package com.torbelia.app.fragments.publicwall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbelia.app.R;
import com.torbelia.app.fragments.common.CommonFragement;

public class PublicWallListHeaderFragment extends CommonFragement {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to
		// container itself.
		View myView = inflater.inflate(R.layout.fragment_game_detail_image,container, false);
		initViews();
		return myView;
	}
	
	private void initViews() {
		
	}

}
