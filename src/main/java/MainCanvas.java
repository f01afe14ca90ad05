/*
 * Full-screen canvas that paints a white background, then the popup over it, and passes every key
 * press to the popup. The constructor picks the language from the locale and hands the popup the
 * Popup-URL application property. A static field holds the last constructed canvas until cleanup
 * clears it.
 */
import app.popup.PopupAd;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas {

    private static MainCanvas instance = null;
    private PopupAd popup;

    public MainCanvas(MainMidlet midlet) {
        instance = this;
        // The popup draws its own softkey labels, so the canvas takes the whole screen.
        setFullScreenMode(true);
        String locale = System.getProperty("microedition.locale");
        // English unless the locale starts with "es": "es-ES" gives false, while "en" or no locale
        // gives true.
        boolean english = locale == null || !locale.startsWith("es");
        popup = new PopupAd(english, midlet.getAppProperty("Popup-URL"), this, midlet, new CanvasHideListener());
        // Left softkey follows the link, right softkey closes.
        popup.setLinkCommand(-6);
        popup.setCloseCommand(-7);
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    public static void cleanup() {
        instance = null;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        popup.paint(g);
    }

    protected void keyPressed(int keyCode) {
        popup.handleKey(keyCode);
    }

    protected void hideNotify() {
        super.hideNotify();
    }
}
