/*
 * Holds one category title for the menu drawer, set once when the object is built.
 */
package com.torbelia.app.menudrawer;

public class Category {
    public Category(String title) {
        mTitle = title;
    }

    String mTitle;
}
