/*
 * Runs MainMidlet headless in MicroEmulator with a chosen locale and, optionally, a JAD of
 * properties. It sends key codes to the display and checks pixels of the painted screen and the
 * messages the emulator reports. Each test calls start first. ready interrupts the delay thread
 * the MIDlet started, and press queues a key and then waits in sync for the event thread.
 * assertEnded checks that the MIDlet is gone and which URL request was logged. The static listener
 * collects message texts for every test, and start clears them.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Starts the MIDlet in MicroEmulator, as a phone does, and drives it through its keys. */
public class MainMidletTest {

    /**
     * A Vector, so texts added from emulator threads and read by the test go through synchronized
     * methods.
     */
    private static final List<String> messages = new Vector<String>();
    private MIDlet midlet;
    private DisplayAccess screen;
    private Set<Thread> before;

    static {
        Message.addListener((level, title, text, throwable) -> messages.add(text));
    }

    private void start(String locale, boolean withUrl) {
        System.setProperty("microedition.locale", locale);
        messages.clear();
        // Snapshot of the live threads, so ready only looks at threads started after this point.
        before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        String jad = getClass().getResource("/popup.jad").getPath();
        // With withUrl false no JAD is passed; the last test uses this for the case with no
        // Popup-URL.
        Headless.main(withUrl ? new String[] {"--appclassloader", "system", "--propertiesjad", jad, "MainMidlet"}
                : new String[] {"--appclassloader", "system", "MainMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(midlet instanceof MainMidlet);
        screen = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Cuts this MIDlet's five-minute DelayTask short, as the code allows, and waits for the popup. */
    private void ready() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (before.contains(thread)) {
                continue;
            }
            // A thread whose stack holds a DelayTask frame is interrupted and joined, so the delay
            // is over when ready returns; break skips the rest of that thread's frames.
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("app.popup.DelayTask")) {
                    thread.interrupt();
                    thread.join();
                    break;
                }
            }
        }
    }

    private void press(int key) throws InterruptedException {
        screen.keyPressed(key);
        sync();
    }

    /** Waits until the emulator's event thread has dealt with what came before, or the MIDlet has ended. */
    private void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        screen.getDisplay().callSerially(done::countDown);
        // Polls every 10 ms until the queued callback has run or the current MIDlet has changed,
        // because once the MIDlet ends the callback may never run.
        while (!done.await(10, TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() == midlet) {
        }
    }

    /** A pixel of the painted 176 x 220 screen. */
    private int pixel(int x, int y) {
        Image image = Image.createImage(176, 220);
        screen.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    private void assertEnded(String request) throws InterruptedException {
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Gives the emulator half a second to report the request before the messages are compared;
        // with request null the list must be "[]".
        Thread.sleep(500);
        assertEquals(request == null ? "[]" : "[MIDlet requests that the device handle the following URL: "
                + request + "]", messages.toString());
    }

    @Test
    public void startKeepsOneCanvasAcrossResumes() throws Exception {
        start("en", true);
        sync();
        MainCanvas canvas = MainCanvas.getInstance();
        assertSame(canvas, screen.getCurrent());
        // Calls startApp again, as on a resume, which must neither replace nor hide the canvas.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        sync();
        assertSame(canvas, MainCanvas.getInstance());
        assertSame(canvas, screen.getCurrent());
    }

    @Test
    public void popupShowsCentredWithSoftKeysOnlyOnceReady() throws InterruptedException {
        start("en", true);
        // Both softkeys before ready must leave the MIDlet running, and the centre (88, 110) still
        // white.
        press(-6);
        press(-7);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(0xFFFFFF, pixel(88, 110));
        ready();
        assertEquals(0x0000FF, pixel(88, 110));
        // Bottom-left and bottom-right corners, where the popup draws its softkey labels.
        assertEquals(0x008000, pixel(0, 219));
        assertEquals(0x808080, pixel(175, 219));
    }

    @Test
    public void linkKeyRequestsTheLinkAndEnds() throws InterruptedException {
        start("en", true);
        ready();
        press(-6);
        assertEnded("http://localhost/");
    }

    @Test
    public void closeKeyEndsWithoutRequest() throws InterruptedException {
        start("en", true);
        ready();
        press(-7);
        assertEnded(null);
    }

    @Test
    public void destroyDropsTheCanvasAlsoWhenNoneIsLeft() {
        start("en", true);
        ((MainMidlet) midlet).destroyApp(true);
        assertNull(MainCanvas.getInstance());
        ((MainMidlet) midlet).destroyApp(true);
        assertNull(MainCanvas.getInstance());
    }

    @Test
    public void spanishLocaleLoadsSpanishImages() throws InterruptedException {
        start("es-ES", true);
        ready();
        assertEquals(0xFF0000, pixel(88, 110));
    }

    @Test
    public void otherKeysAreIgnoredAndLinkWithoutUrlStillEnds() throws InterruptedException {
        start("en", false);
        ready();
        // Key 0 and -5 are neither link nor close, so the MIDlet keeps running.
        press(0);
        press(-5);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        press(-6);
        assertEnded(null);
    }
}
