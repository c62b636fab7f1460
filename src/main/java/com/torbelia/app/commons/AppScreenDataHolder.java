/*
 * Lazily created singleton that measures the default display and caches its density and size for
 * other code. init reads DisplayMetrics through AppContextUtil's shared context, so it must run
 * after the application's onCreate. Before init, every getter returns 0. The setters let callers
 * override the measured values, and a later init call overwrites them again.
 */
package com.torbelia.app.commons;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppScreenDataHolder {
    public static AppScreenDataHolder instance;

    private float screenDensity;// 屏幕密度（0.75 / 1.0 / 1.5）
    private int screenDensityDpi;// 屏幕密度DPI（120 / 160 / 240）
    private int screenHeightPx;
    private int screenWidthPx;
    private int screenHeightDip;
    private int screenWidthDip;

    /**
     * synchronized stops two threads from each creating an instance on the first call. init is not
     * called here, so callers must call it themselves before reading values.
     */
    public static synchronized AppScreenDataHolder get() {
        if (instance == null) {
            instance = new AppScreenDataHolder();
        }
        return instance;
    }

    private AppScreenDataHolder() {

    }

    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) AppContextUtil
                .getSharedContext().getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills dm in place; the fields below copy from it.
        windowManager.getDefaultDisplay().getMetrics(dm);

        screenDensity = dm.density;// 屏幕密度（0.75 / 1.0 / 1.5）
        screenDensityDpi = dm.densityDpi;// 屏幕密度DPI（120 / 160 / 240）
        // The Dip fields hold pixels as well: DetailPagesActivity and DetailImageItemClickListener
        // size the full-screen image's layout params (pixels) with them.
        screenWidthDip = dm.widthPixels;
        screenHeightDip = dm.heightPixels;
        // No density conversion is applied anywhere here: on a 1080-pixel-wide screen with density
        // 1.5, both width fields hold 1080, not 720.
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public int getScreenDensityDpi() {
        return screenDensityDpi;
    }

    public int getScreenHeightDip() {
        return screenHeightDip;
    }

    public int getScreenHeightPx() {
        return screenHeightPx;
    }

    public int getScreenWidthDip() {
        return screenWidthDip;
    }

    public int getScreenWidthPx() {
        return screenWidthPx;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setScreenDensityDpi(int screenDensityDpi) {
        this.screenDensityDpi = screenDensityDpi;
    }

    public void setScreenHeightDip(int screenHeightDip) {
        this.screenHeightDip = screenHeightDip;
    }

    public void setScreenHeightPx(int screenHeightPx) {
        this.screenHeightPx = screenHeightPx;
    }

    public void setScreenWidthDip(int screenWidthDip) {
        this.screenWidthDip = screenWidthDip;
    }

    public void setScreenWidthPx(int screenWidthPx) {
        this.screenWidthPx = screenWidthPx;
    }

}
