/*
 * Plain holder that pairs an ImageView with the Drawable meant for it, so both can be passed as
 * one object; both fields are null until the setters run.
 */
package com.torbelia.app.commons;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AppImageViewDrawableBundle {

    private ImageView ivScene;
    private Drawable drawableForScene;

    public Drawable getDrawableForScene() {
        return drawableForScene;
    }

    public ImageView getIvScene() {
        return ivScene;
    }

    public void setDrawableForScene(Drawable drawableForScene) {
        this.drawableForScene = drawableForScene;
    }

    public void setIvScene(ImageView ivScene) {
        this.ivScene = ivScene;
    }

}
