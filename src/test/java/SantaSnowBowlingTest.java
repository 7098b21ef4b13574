import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the game in MicroEmulator without a window, as org.microemu.app.Headless does, and plays
 * its screens through the canvas's own key and touch handlers on a 240x320 screen.
 */
public class SantaSnowBowlingTest {
    static final int LEFT_SOFT_KEY = -6;
    static final int RIGHT_SOFT_KEY = -7;

    SantaSnowBowling midlet;
    BowlingCanvas canvas;
    Graphics screen;
    int fire;

    // Starts the game with its frame loop running
    void launch() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "SantaSnowBowling"});
        midlet = (SantaSnowBowling) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; (i < 100) && !(Display.getDisplay(midlet).getCurrent() instanceof BowlingCanvas); i++) {
            Thread.sleep(20);
        }
        canvas = (BowlingCanvas) Display.getDisplay(midlet).getCurrent();
        screen = Image.createImage(240, 320).getGraphics();
        fire = canvas.getKeyCode(Canvas.FIRE);
    }

    // Starts the game and stops its frame loop, so that the test paints each frame itself
    @Before
    public void start() throws Exception {
        launch();
        Thread loop = canvas.gameThread;
        canvas.gameThread = null;
        loop.join();
    }

    void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.paint(screen);
        }
    }

    void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    void key(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    // Logo, banner, splash, menu
    void toMenu() {
        paint(81);
        canvas.keyPressed(RIGHT_SOFT_KEY);
        canvas.keyPressed(fire);
        assertEquals(2, canvas.state);
    }

    @Test
    public void startUpGoesFromLogoToMenuByKeyAndByTap() throws Exception {
        paint(81);
        assertEquals(13, canvas.state);
        tap(208, 300); // Skip
        assertEquals(1, canvas.state);
        tap(120, 160);
        assertEquals(2, canvas.state);

        start();
        toMenu();
    }

    @Test
    public void downloadAsksTheDeviceForTheStoreByKeyAndByTap() throws Exception {
        final Vector urls = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (text.indexOf("http://") >= 0) {
                    urls.addElement(text);
                }
            }
        });
        paint(81);
        canvas.keyPressed(LEFT_SOFT_KEY);
        tap(32, 300); // Download
        for (int i = 0; (i < 100) && (urls.size() < 2); i++) {
            Thread.sleep(20);
        }
        assertEquals(2, urls.size());
        assertEquals(13, canvas.state);
    }

    @Test
    public void aboutAndHelpOpenAndGoBack() {
        toMenu();
        key(Canvas.DOWN);
        canvas.keyPressed(fire);
        assertEquals(12, canvas.state);
        canvas.keyPressed(RIGHT_SOFT_KEY);
        assertEquals(2, canvas.state);
        tap(110, 171); // Help
        assertEquals(8, canvas.state);
        paint(1);
        tap(220, 305); // back arrow
        assertEquals(2, canvas.state);
    }

    @Test
    public void scoreKeepsTheBestFinalScoreInTheRecordStore() {
        toMenu();
        canvas.scores[30] = 120;
        tap(110, 211); // Score
        assertEquals(6, canvas.state);
        assertEquals(120, canvas.highScore);
        tap(220, 305);
        canvas.scores[30] = 90;
        canvas.menuSelection = 4;
        canvas.keyPressed(fire);
        assertEquals(6, canvas.state);
        assertEquals(120, canvas.highScore);
        assertEquals(120, new BowlingCanvas(midlet).highScore);
    }

    @Test
    public void soundTurnsOffAndOnByTapAndByKey() {
        toMenu();
        tap(110, 251);
        assertTrue(!canvas.soundOn);
        canvas.menuSelection = 5;
        canvas.keyPressed(fire);
        assertTrue(canvas.soundOn);
    }

    @Test
    public void exitEndsTheGame() {
        toMenu();
        key(Canvas.UP); // wraps to Exit
        canvas.keyPressed(fire);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void systemPauseAndResumeKeepTheCanvasAndThread() throws Exception {
        launch();
        Thread thread = canvas.gameThread;
        midlet.pauseApp();
        midlet.startApp();
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertSame(thread, canvas.gameThread);
        assertTrue(thread.isAlive());
    }
}
