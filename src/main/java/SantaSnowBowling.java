import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class SantaSnowBowling extends MIDlet {
    private BowlingCanvas gameCanvas = null;
    private boolean started;

    /**
     * Initiates the application on its first run; on later calls (resume)
     * only sets the menu selection.
     */
    public final void startApp() {
        // Exceptions are swallowed; one thrown before started is set makes the next startApp call
        // build a new canvas.
        try {
            if (!started) {
                gameCanvas = new BowlingCanvas(this);
                Display.getDisplay(this).setCurrent(gameCanvas);
                // Set before the thread starts, so every later startApp call, including a resume,
                // takes the else branch and never builds a second canvas or thread.
                started = true;
                gameCanvas.gameThread.start();
            } else {
                gameCanvas.menuSelection = 1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * this is executed when the app is paused by the system (putting on
     * standby, incoming call...)
     */
    public final void pauseApp() {
        try {
            gameCanvas.stopSounds();
            gameCanvas.menuSelection = 0;
            if (gameCanvas.state == 3) {
                gameCanvas.state = 10;
            }
        } catch (Exception e) {
        }
    }

    /**
     * this is executed when the app is done (all threads killed, or app
     * closed)
     */
    public final void destroyApp(boolean unconditional) {
        gameCanvas.gameThread = null;
    }
}
