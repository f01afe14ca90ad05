/*
 * Delays a PopupAd on its own thread, then reveals it through show.
 */
package app.popup;

final class DelayTask implements Runnable {

    private final PopupAd owner;

    DelayTask(PopupAd owner) {
        this.owner = owner;
    }

    public final void run() {
        // Wait five minutes before showing the popup.
        try {
            Thread.sleep(300000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached even if the sleep is interrupted, so the popup then appears early.
        PopupAd.show(owner);
    }
}
