/*
 * Single-method callback; MainCanvas passes a CanvasHideListener to PopupAd.
 */
package app.popup;

public interface HideListener {

    void onHide();
}
