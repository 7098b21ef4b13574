import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's own frame, logic and touch handling for the screens that BowlingCanvas hands on.
 * Positions are fractions of the screen, as in the canvas. The touch handlers take 0 for a press,
 * 1 for a drag and 2 for a release.
 */
public final class Renderer {
    // Soft key codes, as BowlingCanvas.keyPressed reads them
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;

    BowlingCanvas canvas;
    int splashTicks;
    int aimTicks;
    int throwCount;
    int arrowFrame;

    // The menu marker, in screen fractions, and the star frame it shows next
    private float markerX;
    private float markerY;
    private int starFrame;

    // The key of the button that the last press landed on, 0 for none
    private int pressedKey;

    private final Random random = new Random();

    public Renderer(BowlingCanvas canvas) {
        this.canvas = canvas;
        moveSelection(-100.0F, -100.0F);
    }

    /**
     * True when (x, y) lies in the box centred on (cx, cy) with the given half sizes, widened on
     * each side by margin.
     */
    static boolean hit(float cx, float cy, float halfWidth, float halfHeight, float x, float y, float margin) {
        return (x >= cx - halfWidth - margin) && (x <= cx + halfWidth + margin)
                && (y >= cy - halfHeight - margin) && (y <= cy + halfHeight + margin);
    }

    /**
     * Starts a new game from scratch.
     */
    final void reset() {
        this.canvas.resetGame();
        this.aimTicks = 0;
        this.throwCount = 0;
        this.arrowFrame = 0;
        this.pressedKey = 0;
    }

    final void moveSelection(float x, float y) {
        this.markerX = x;
        this.markerY = y;
    }

    /**
     * Snow falling over the menu, and the marker at the point that moveSelection set last.
     */
    final void drawMenuEffects(Graphics g) {
        BowlingCanvas c = this.canvas;
        g.setColor(255, 255, 255);
        for (int i = 0; i < c.particles.length; i++) {
            Particle p = c.particles[i];
            if (p.size == 0) {
                p.init(this.random.nextFloat(), this.random.nextFloat(), (this.random.nextFloat() - 0.5F) * 0.002F,
                        0.002F + this.random.nextFloat() * 0.004F, 1 + this.random.nextInt(3));
            }
            p.x += p.dx;
            p.y += p.dy;
            if (p.y > 1.0F) {
                p.y = 0.0F;
                p.x = this.random.nextFloat();
            }
            g.fillRect((int) (p.x * c.screenWidth), (int) (p.y * c.screenHeight), p.size, p.size);
        }
        g.drawImage(c.starImages[this.starFrame], (int) (this.markerX * c.screenWidth), (int) (this.markerY * c.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
        this.starFrame = (this.starFrame + 1) % c.starImages.length;
    }

    /**
     * Press and release as on the menu: a press picks the button under the finger, and a release
     * returns that button's key only when it falls on the same button. key is 0 off every button.
     */
    private int tap(int type, int key) {
        int tapped = 0;
        if ((type == 2) && (key == this.pressedKey)) {
            tapped = key;
        }
        if (type != 1) {
            this.pressedKey = (type == 0) ? key : 0;
        }
        return tapped;
    }

    // True when (x, y) is on an image drawn with its top left corner at (left, top)
    private static boolean hitImage(Image image, float left, float top, int x, int y) {
        return hit(left + image.getWidth() / 2.0F, top + image.getHeight() / 2.0F, image.getWidth() / 2.0F, image.getHeight() / 2.0F, x, y, 5.0F);
    }

    // True when (x, y) is on the back arrow, which paint draws at the bottom right
    private boolean hitBackArrow(int x, int y) {
        Image arrow = this.canvas.backArrow;
        return hitImage(arrow, this.canvas.screenWidth - arrow.getWidth(), this.canvas.screenHeight - arrow.getHeight(), x, y);
    }

    // The back arrow of a screen does what the right soft key does
    private void handleBackArrow(int type, int x, int y) {
        if (tap(type, hitBackArrow(x, y) ? RIGHT_SOFT_KEY : 0) != 0) {
            this.canvas.keyPressed(RIGHT_SOFT_KEY);
        }
    }

    final void handleBannerPointer(int type, int x, int y) {
        BowlingCanvas c = this.canvas;
        int key = 0;
        if (hitImage(c.download, 4.0F, c.screenHeight - 35.0F, x, y)) {
            key = LEFT_SOFT_KEY;
        }
        if (hitImage(c.skip, c.screenWidth - 60.0F, c.screenHeight - 35.0F, x, y)) {
            key = RIGHT_SOFT_KEY;
        }
        if ((key = tap(type, key)) != 0) {
            c.keyPressed(key);
        }
    }

    final void handleInfoPointer(int type, int x, int y) {
        handleBackArrow(type, x, y);
    }

    final void handleHighScorePointer(int type, int x, int y) {
        handleBackArrow(type, x, y);
    }

    final void handleGameOverPointer(int type, int x, int y) {
        handleBackArrow(type, x, y);
    }

    final void drawGame(Graphics g) {
    }

    final void handleGamePointer(int type, int x, int y) {
    }

    final void handlePausePointer(int type, int x, int y) {
    }

    static double angle(double dy, double dx) {
        return 0.0D;
    }
}
