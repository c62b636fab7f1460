/*
 * Inflates a row per image name and fills its ImageView from a local file when one exists.
 * Otherwise it sends a binary request for the image and sets the drawable from the file path once
 * the observer reports the file was written.
 */
package com.torbelia.app.view.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbelia.app.R;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;

import java.util.List;

/**
 * One image per name. An image already in the image files shows at once; any other is
 * downloaded and shows once its file is written.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<String> imageNames;

	public HorizontalListViewAdapter(Context context, List<String> imageNames) {
		this.mInflater = LayoutInflater.from(context);
		this.imageNames = imageNames;
	}

	@Override
	public int getCount() {
		// A null name list counts as empty.
		return imageNames == null ? 0 : imageNames.size();
	}

	@Override
	public Object getItem(int position) {
		return imageNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView is reused as the row instead of inflating a new one.
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.horizontal_list_item, parent, false);
		}

		final ImageView ivImage = (ImageView) view.findViewById(R.id.img_list_item);
		final String imageName = imageNames.get(position);
		// Cleared first, so a reused row never keeps the image of the name it showed before.
		ivImage.setImageDrawable(null);

		// A null or empty name leaves the row without an image and sends no request.
		if (imageName == null || imageName.equals("")) {
			return view;
		}

		if (AppFileManager.get().checkImageFileExit(imageName)) {
			ivImage.setImageDrawable(Drawable.createFromPath(AppCommonImageUtils.get().findImageDataPath(imageName)));
		} else {
			// The name is passed as both arguments. The callback sets the drawable on the
			// ImageView this call captured.
			new GetHttpImageBinaryPacket(imageName, imageName, new AppFileObserverAdapter() {
				@Override
				public void onWriteGwImageDataIntoFile() {
					ivImage.setImageDrawable(Drawable.createFromPath(AppCommonImageUtils.get().findImageDataPath(imageName)));
				}
			}).sendHttpRequestForBinary(null);
		}
		return view;
	}
}
