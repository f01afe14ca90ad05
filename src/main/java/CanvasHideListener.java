/*
 * Forwards the popup's hide callback to the shared MainCanvas instance's hideNotify.
 */
import app.popup.HideListener;

final class CanvasHideListener implements HideListener {

    public final void onHide() {
        MainCanvas.getInstance().hideNotify();
    }
}
