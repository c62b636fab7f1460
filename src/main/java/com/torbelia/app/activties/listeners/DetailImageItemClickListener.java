/*
 * When a list row is tapped, takes the drawable from that row's image view and shows it enlarged
 * in a full-screen popup panel, and tapping the enlarged image closes the panel again. The
 * drawable field carries the image from onItemClick into the panel's content callback.
 * imageShowPopupPanel holds the open panel so stopImageShowPanel can dismiss it and drop the
 * reference.
 */
package com.torbelia.app.activties.listeners;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torbelia.app.R;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.commons.AppScreenDataHolder;
import com.torbelia.app.view.panel.PopupFullPanel;

public class DetailImageItemClickListener implements AdapterView.OnItemClickListener {
	protected PopupFullPanel imageShowPopupPanel; 
	private ImageView ivImageView;
	private Drawable drawable;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with no img_list_item view are skipped, so no panel opens for them.
		ivImageView = (ImageView)view.findViewById(R.id.img_list_item);
		if(ivImageView!=null){
			drawable = ivImageView.getDrawable();
			startImageShowPanel("null", "null", view);
		}
	}
	
	/**
	 * Each call builds a new panel from the shared app context and inflates popup_detail_image
	 * into it. It sizes both the root view and the image to the screen size from
	 * AppScreenDataHolder, then shows the panel at the anchor.
	 */
	private void startImageShowPanel(String title,String message,View anchor){
		imageShowPopupPanel = new PopupFullPanel(
				AppContextUtil.getSharedContext());
		imageShowPopupPanel.addContent(R.layout.popup_detail_image,
				new PopupFullPanel.OnAddedPopupContentCallback() {
					@SuppressLint("NewApi")
					@Override
					public void onAddedContent(View view) {
						ViewGroup.LayoutParams vlp = view.getLayoutParams();
						vlp.width = AppScreenDataHolder.get().getScreenWidthDip();
						vlp.height = AppScreenDataHolder.get().getScreenHeightDip();
						view.setLayoutParams(vlp);

						ImageView ivItemScreen = (ImageView)view.findViewById(R.id.img_detail_screen);
						ViewGroup.LayoutParams lp = ivItemScreen.getLayoutParams();
						lp.width =AppScreenDataHolder.get().getScreenWidthDip();
						lp.height =AppScreenDataHolder.get().getScreenHeightDip();
						ivItemScreen.setLayoutParams(lp);
						ivItemScreen.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								stopImageShowPanel();
							}
						});
						// Reads the drawable field when the callback runs, so this is whatever
						// image the latest tap stored.
						ivItemScreen.setImageDrawable(drawable);
					}
				});
		imageShowPopupPanel.show(anchor);
	}
	private void stopImageShowPanel(){
		if (imageShowPopupPanel != null) {
			imageShowPopupPanel.dismiss();
			// Clearing the reference makes a second call do nothing.
			imageShowPopupPanel = null;
		}
	}

}
