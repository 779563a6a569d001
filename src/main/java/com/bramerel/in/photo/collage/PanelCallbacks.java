/*
 * Callbacks for a panel being shown, hidden, cancelled and confirmed.
 */
package com.bramerel.in.photo.collage;

public interface PanelCallbacks {
    void onShow();

    void onHide();

    void onCancel();

    void onConfirm();
}
