package com.torbelia.app.view.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PopupMenu: an id for the listener, a title string resource and an icon.
 */
public class MenuItem {

	private final int itemId;
	private final int titleRes;
	private Drawable icon;

	MenuItem(int itemId, int titleRes) {
		this.itemId = itemId;
		this.titleRes = titleRes;
	}

	public int getItemId() {
		return itemId;
	}

	/**
	 * The new icon shows the next time the menu is shown.
	 */
	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	int getTitleRes() {
		return titleRes;
	}

	Drawable getIcon() {
		return icon;
	}
}
