/*
 * Shows a language-specific image popup with two softkey images over a host canvas some minutes
 * after construction. The constructor loads the images and starts a DelayTask thread, which later
 * calls show to set ready, notify the HideListener and repaint. Until then paint and handleKey do
 * nothing. The host must forward its painting and key codes to them.
 */
package app.popup;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class PopupAd {

    private static final String ENGLISH_POPUP_PATH = "/popup_en.png";
    private static final String ENGLISH_LEFT_SOFTKEY_PATH = "/lsk_en.png";
    private static final String ENGLISH_RIGHT_SOFTKEY_PATH = "/rsk_en.png";
    private static final String SPANISH_POPUP_PATH = "/popup_es.png";
    private static final String SPANISH_LEFT_SOFTKEY_PATH = "/lsk_es.png";
    private static final String SPANISH_RIGHT_SOFTKEY_PATH = "/rsk_es.png";
    private String popupPath;
    private String leftKeyPath;
    private String rightKeyPath;
    private Image popupImage;
    private Image leftKeyImage;
    private Image rightKeyImage;
    /**
     * Key codes matched in handleKey; both start at 0, so a key code of 0 counts as the link key
     * until setLinkCommand or setCloseCommand changes them.
     */
    private int linkCommand;
    private int closeCommand;
    private MIDlet midlet;
    private boolean english;
    private HideListener listener;
    private Canvas canvas;
    private String url;
    private boolean ready;

    public PopupAd(boolean english, String url, Canvas canvas, MIDlet midlet, HideListener listener) {
        // Start with the opposite language so the images below are always loaded.
        this.english = !english;

        if (this.english != english) {
            this.english = english;

            if (this.english) {
                popupPath = ENGLISH_POPUP_PATH;
                leftKeyPath = ENGLISH_LEFT_SOFTKEY_PATH;
                rightKeyPath = ENGLISH_RIGHT_SOFTKEY_PATH;
            } else {
                popupPath = SPANISH_POPUP_PATH;
                leftKeyPath = SPANISH_LEFT_SOFTKEY_PATH;
                rightKeyPath = SPANISH_RIGHT_SOFTKEY_PATH;
            }

            // If one load throws, the remaining images stay null and paint draws only the ones
            // loaded before it.
            try {
                popupImage = Image.createImage(popupPath);
                leftKeyImage = Image.createImage(leftKeyPath);
                rightKeyImage = Image.createImage(rightKeyPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.midlet = midlet;
        this.canvas = canvas;
        this.listener = listener;
        this.ready = false;
        this.url = url;
        this.linkCommand = 0;
        this.closeCommand = 0;

        // The thread runs DelayTask, which sleeps and then calls show, so the popup appears about
        // 300000 ms after construction.
        new Thread(new DelayTask(this)).start();
    }

    public final void paint(Graphics g) {
        if (!ready) {
            return;
        }
        if (popupImage != null) {
            // Shifting right by one halves the size, so on a 240 by 320 canvas the popup is
            // centred at 120, 160.
            g.drawImage(popupImage, canvas.getWidth() >> 1, canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (rightKeyImage != null) {
            g.drawImage(rightKeyImage, canvas.getWidth(), canvas.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (leftKeyImage != null) {
            g.drawImage(leftKeyImage, 0, canvas.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public final void handleKey(int key) {
        if (!ready) {
            return;
        }
        // The link key is tested first, so if both commands share one code, that key opens the
        // url.
        if (key == linkCommand) {
            if (null != midlet && null != url) {
                try {
                    midlet.platformRequest(url);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Dismissal happens even when the url is missing or platformRequest fails.
            dismiss();
        } else if (key == closeCommand) {
            dismiss();
        }
    }

    public final void setLinkCommand(int command) {
        linkCommand = command;
    }

    public final void setCloseCommand(int command) {
        closeCommand = command;
    }

    /**
     * Dismissing ends the whole application through notifyDestroyed, not just the popup.
     */
    private void dismiss() {
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }

    static void show(PopupAd popup) {
        // Runs on the DelayTask thread; ready is set before the listener and repaint so the next
        // paint draws the popup, and serviceRepaints waits for that paint to finish.
        popup.ready = true;
        if (popup.listener != null) {
            popup.listener.onHide();
        }
        popup.canvas.repaint();
        popup.canvas.serviceRepaints();
    }
}
