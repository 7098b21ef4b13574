/*
 * Runs the bowling game in MicroEmulator's headless runner on a 240x320 device and drives it only
 * through the canvas's key and pointer handlers, checking canvas.state, the scores, the pins and
 * the stored high score. The start method stops the frame loop, so the game moves only when a test
 * calls paint, one frame per call. The last three tests skip the screens: two feed Renderer.record
 * rolls directly on a fresh Renderer, and one checks Renderer.angle on headings in several
 * directions.
 */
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
    /**
     * The same soft key codes that Renderer sends to keyPressed for its pause and back buttons.
     */
    static final int LEFT_SOFT_KEY = -6;
    static final int RIGHT_SOFT_KEY = -7;

    SantaSnowBowling midlet;
    BowlingCanvas canvas;
    Graphics screen;
    /**
     * keyPressed takes raw key codes, so the device's code for the FIRE game action is read once
     * at launch.
     */
    int fire;

    // Starts the game with its frame loop running
    void launch() throws Exception {
        // With the system class loader, the MIDlet is built from the test's own classes, which
        // lets the next line cast it to SantaSnowBowling.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "SantaSnowBowling"});
        midlet = (SantaSnowBowling) MIDletBridge.getCurrentMIDlet();
        // Polls for up to 100 x 20 ms = 2 s for the canvas to become current; if it never does,
        // the cast or the key code lookup below fails the test.
        for (int i = 0; (i < 100) && !(Display.getDisplay(midlet).getCurrent() instanceof BowlingCanvas); i++) {
            Thread.sleep(20);
        }
        canvas = (BowlingCanvas) Display.getDisplay(midlet).getCurrent();
        // An offscreen image the size of the device, so every frame the test paints lands within
        // its bounds.
        screen = Image.createImage(240, 320).getGraphics();
        fire = canvas.getKeyCode(Canvas.FIRE);
    }

    // Starts the game and stops its frame loop, so that the test paints each frame itself
    @Before
    public void start() throws Exception {
        launch();
        // Clearing the field ends the loop, and join waits for it, so no frame runs while the test
        // is painting.
        Thread loop = canvas.gameThread;
        canvas.gameThread = null;
        loop.join();
    }

    void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.paint(screen);
        }
    }

    /**
     * Press and release at one point, which Renderer.tap turns into the button's key only when
     * both land on the same button.
     */
    void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    void key(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    // Logo, banner, splash, menu
    void toMenu() {
        // After 81 frames the game is in state 13, as the first test shows; the right soft key
        // moves it to state 1, and FIRE moves it to the menu, state 2.
        paint(81);
        canvas.keyPressed(RIGHT_SOFT_KEY);
        canvas.keyPressed(fire);
        assertEquals(2, canvas.state);
    }

    void newGame() {
        toMenu();
        canvas.keyPressed(fire);
        assertEquals(3, canvas.state);
    }

    // Lets the arrow swing to the given frame, throws by FIRE and paints until the roll is scored
    void throwAt(int arrowFrame) {
        // step computes arrowFrame from aimTicks before adding one, so after a reset to 0 the last
        // of these frames uses tick arrowFrame.
        paint(arrowFrame + 1);
        canvas.keyPressed(fire);
        // The roll ends when record re-inits the ball, which clears rolling; 200 frames bounds the
        // wait.
        for (int i = 0; (i < 200) && canvas.ball.rolling; i++) {
            paint(1);
        }
        assertTrue(!canvas.ball.rolling);
    }

    @Test
    public void startUpGoesFromLogoToMenuByKeyAndByTap() throws Exception {
        paint(81);
        assertEquals(13, canvas.state);
        tap(208, 300); // Skip
        assertEquals(1, canvas.state);
        tap(120, 160);
        assertEquals(2, canvas.state);

        // Relaunches the game so the second half takes the same path by keys instead of taps.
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
        // Each request reaches the listener as a message containing its URL and may arrive after
        // the call returns, so this polls for the two expected, one from the key and one from the
        // tap.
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
        // The menu buttons sit 40 pixels apart: Help at 171, Score at 211, Sound at 251, Exit at
        // 291.
        tap(110, 171); // Help
        assertEquals(8, canvas.state);
        paint(1);
        tap(220, 305); // back arrow
        assertEquals(2, canvas.state);
    }

    @Test
    public void scoreKeepsTheBestFinalScoreInTheRecordStore() {
        toMenu();
        // scores[30] holds the tenth frame's running total, so setting it stands in for a finished
        // game's final score.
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
        // A fresh canvas reads the best score back from the record store, so 120 outlived the
        // later, lower 90.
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
    public void exitEndsTheGameByKeyAndByTap() throws Exception {
        toMenu();
        key(Canvas.UP); // wraps to Exit
        canvas.keyPressed(fire);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        start();
        toMenu();
        tap(110, 291);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void systemPauseAndResumeKeepTheCanvasAndThread() throws Exception {
        // Launches without stopping the loop, so the game thread is still alive across pauseApp
        // and startApp.
        launch();
        Thread thread = canvas.gameThread;
        midlet.pauseApp();
        midlet.startApp();
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertSame(thread, canvas.gameThread);
        assertTrue(thread.isAlive());
    }

    @Test
    public void aWholeGameOfStraightThrowsIsPerfect() {
        newGame();
        // A perfect game is twelve strikes: slots 0, 2 and so on up to 18, then the bonus slots 19
        // and 20, after which the state leaves 3.
        for (int i = 0; (i < 21) && (canvas.state == 3); i++) {
            throwAt(58);
        }
        assertEquals(11, canvas.state);
        assertEquals(300, canvas.scores[30]);
        paint(1);
        canvas.keyPressed(RIGHT_SOFT_KEY);
        canvas.menuSelection = 4;
        canvas.keyPressed(fire);
        assertEquals(300, canvas.highScore);
    }

    @Test
    public void theSecondRollFacesThePinsLeftAndAGutterBallScoresNothing() {
        newGame();
        throwAt(38);
        int down = canvas.scores[0];
        assertTrue((down > 0) && (down < 10));
        int cleared = 0;
        for (int i = 0; i < canvas.pins.length; i++) {
            cleared += canvas.pins[i].cleared ? 1 : 0;
        }
        assertEquals(down, cleared);
        // Seven LEFT presses move the ball toward the gutter, so the next throw scores 0 and the
        // frame's total is just the first roll.
        for (int i = 0; i < 7; i++) {
            key(Canvas.LEFT);
        }
        throwAt(118);
        assertEquals(0, canvas.scores[1]);
        assertEquals(down, canvas.scores[21]);
        for (int i = 0; i < canvas.pins.length; i++) {
            assertTrue(!canvas.pins[i].cleared && (canvas.pins[i].frame < 0));
        }
    }

    @Test
    public void touchMovesTheBallWithinTheLaneAndThrowsIt() {
        newGame();
        canvas.pointerPressed(120, 280);
        canvas.pointerDragged(10, 280);
        // Dragging to x = 10 gives 10/240 ≈ 0.042, which is left of LANE_LEFT (0.175), so the ball
        // is set to 0.19 instead.
        assertEquals(0.19D, canvas.ball.x, 0.001D);
        canvas.pointerReleased(10, 280);
        assertTrue(canvas.ball.rolling);
    }

    @Test
    public void pauseAndResumeByKeysAndByTouch() {
        newGame();
        canvas.keyPressed(LEFT_SOFT_KEY);
        assertEquals(10, canvas.state);
        paint(1);
        canvas.keyPressed(fire);
        assertEquals(3, canvas.state);
        tap(15, 305); // pause button
        assertEquals(10, canvas.state);
        tap(120, 160); // continue
        assertEquals(3, canvas.state);
        tap(15, 305);
        tap(220, 305); // back arrow
        assertEquals(2, canvas.state);
    }

    @Test
    public void strikesAndSparesScoreTheirBonusRolls() {
        Renderer game = new Renderer(canvas);
        game.reset();
        // Strike, then 3 and 7 for a spare, then 4 and 0: 10+3+7 = 20, then 20+3+7+4 = 34, then
        // 34+4+0 = 38; slot 1 stays -1 because a strike's frame has no second roll.
        int[] rolls = {10, 3, 7, 4, 0};
        for (int i = 0; i < rolls.length; i++) {
            game.record(rolls[i]);
        }
        assertEquals(-1, canvas.scores[1]);
        assertEquals(20, canvas.scores[21]);
        assertEquals(34, canvas.scores[22]);
        assertEquals(38, canvas.scores[23]);
    }

    @Test
    public void theTenthFrameGivesBonusRollsOnlyAfterAStrikeOrSpare() {
        int[][] tenths = {{3, 4}, {5, 5, 2}, {10, 10, 10}};
        for (int t = 0; t < tenths.length; t++) {
            Renderer game = new Renderer(canvas);
            game.reset();
            // record only ever sets state 11, so each case puts it back to 3 to show the game ends
            // exactly at the last roll listed.
            canvas.state = 3;
            for (int i = 0; i < 18; i++) {
                game.record(0);
            }
            for (int i = 0; i < tenths[t].length; i++) {
                assertEquals(3, canvas.state);
                game.record(tenths[t][i]);
            }
            assertEquals(11, canvas.state);
        }
        // Only the last case is left on the canvas: nine frames of zeros plus 10+10+10 = 30.
        assertEquals(30, canvas.scores[30]);
    }

    @Test
    public void angleIsTheHeadingClockwiseFromStraightUp() {
        // Up is 0, up-right is pi/4, right is pi/2, and down is pi, taken by the early return;
        // down-left is -3pi/4, where the tangent of half the heading is -1/(√2 − 1) ≈ -2.414.
        assertEquals(0.0D, Renderer.angle(-5, 0), 1e-9);
        assertEquals(Math.PI / 4, Renderer.angle(-3, 3), 1e-9);
        assertEquals(Math.PI / 2, Renderer.angle(0, 2), 1e-9);
        assertEquals(Math.PI, Renderer.angle(4, 0), 1e-9);
        assertEquals(-3 * Math.PI / 4, Renderer.angle(1, -1), 1e-9);
    }
}
