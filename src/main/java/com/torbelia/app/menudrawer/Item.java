/*
 * Pairs a menu drawer entry's title with an icon resource id, both fixed when the object is built.
 */
package com.torbelia.app.menudrawer;

public class Item {
    public Item(String title, int iconRes) {
        mTitle = title;
        mIconRes = iconRes;
    }

    String mTitle;
    int mIconRes;
}
