/*
 * Creates a single MainCanvas on the first startApp and makes it the current display; destroyApp
 * calls the canvas's static cleanup.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    private MainCanvas canvas = null;
    private Display display;
    /**
     * Guards against building a second canvas when startApp runs again after a pause.
     */
    private boolean started = false;

    public MainMidlet() {
        display = Display.getDisplay(this);
    }

    public final void startApp() {
        if (!started) {
            canvas = new MainCanvas(this);
            display.setCurrent(canvas);
            started = true;
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        MainCanvas.cleanup();
    }
}
