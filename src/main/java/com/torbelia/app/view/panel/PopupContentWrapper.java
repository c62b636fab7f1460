/*
 * Mutable holder that pairs a content view with a PopupPanel; both fields start null, and the
 * setters store whatever they receive without checks.
 */
package com.torbelia.app.view.panel;

import android.view.View;

public class PopupContentWrapper {

    private View contentView;

    private PopupPanel popupPanel;

    public View getContentView() {
        return contentView;
    }

    public PopupPanel getPopupPanel() {
        return popupPanel;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setPopupPanel(PopupPanel popupPanel) {
        this.popupPanel = popupPanel;
    }

}
