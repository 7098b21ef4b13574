import java.util.Random;
import javax.microedition.lcdui.Canvas;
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

    // The lane's edges, where the aim keys stop the ball
    private static final float LANE_LEFT = 0.175F;
    private static final float LANE_RIGHT = 0.825F;
    // The lane is drawn foreshortened: a pixel up the screen stands for DEPTH pixels across it
    private static final float DEPTH = 2.0F;
    private static final int BALL_RADIUS = 6;
    // Distances, in pixels across the lane, at which the ball or a sliding pin knocks a pin over
    private static final float BALL_REACH = 10.0F;
    private static final float PIN_REACH = 12.0F;
    // A knocked pin starts to slide at PIN_SPEED pixels a frame, keeps FRICTION of its speed each
    // frame, and lies still below STOP_SPEED
    private static final float PIN_SPEED = 3.0F;
    private static final float FRICTION = 0.85F;
    private static final float STOP_SPEED = 0.2F;
    // Once the ball is above this line and the pins lie still, the roll ends
    private static final float PAST_PINS = 0.35F;
    // Steps the ball takes each frame, so that it cannot pass through a pin
    private static final int BALL_STEPS = 4;
    // Frames that a strike, spare or gutter picture stays up
    private static final int RESULT_FRAMES = 40;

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

    // The entry of canvas.scores that the next roll fills: two a frame, three in the tenth
    private int slot;
    // Pins standing when the roll began
    private int standing;
    private boolean inGutter;
    // The strike, spare or gutter picture, and the frames it has left
    private Image result;
    private int resultTicks;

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
        this.slot = 0;
        this.standing = this.canvas.pins.length;
        this.inGutter = false;
        this.resultTicks = 0;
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

    /**
     * In state 3 moves the game on one frame and draws it; in state 10 draws it standing still,
     * with the pause screen over it.
     */
    final void drawGame(Graphics g) {
        BowlingCanvas c = this.canvas;
        if (c.state == 3) {
            step();
        }
        int w = (int) c.screenWidth;
        int h = (int) c.screenHeight;
        g.drawImage(c.floorImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(c.floorImages[1], 0, h, Graphics.BOTTOM | Graphics.LEFT);
        // The pin deck's backdrop, and the pinsetter's hanger with its shadow above it
        g.drawImage(c.pinboardColor, w / 2, (int) (c.pins[0].homeY * h), Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(c.hangerImages[1], w / 2 + 3, (int) (0.3F * h) + 3, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(c.hangerImages[0], w / 2, (int) (0.3F * h), Graphics.BOTTOM | Graphics.HCENTER);
        for (int i = 0; i < c.pins.length; i++) {
            Pin p = c.pins[i];
            int px = (int) (p.x * w);
            int py = (int) (p.y * h);
            if (p.frame < 0) {
                g.drawImage(c.pinShadow, px, py, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(c.pinFirst, px, py, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (!p.cleared && (c.pinImages[p.row][p.frame] != null)) {
                g.drawImage(c.pinImages[p.row][p.frame], px, py, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        Ball b = c.ball;
        if (!b.rolling) {
            g.drawImage(c.arrowImages[this.arrowFrame], (int) (b.x * w), (int) (b.y * h), Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setColor(40, 60, 160);
        g.fillArc((int) (b.x * w) - BALL_RADIUS, (int) (b.y * h) - BALL_RADIUS, 2 * BALL_RADIUS, 2 * BALL_RADIUS, 0, 360);
        g.drawImage(c.starImages[this.starFrame], (int) (c.ballEffect.x * w), (int) (c.ballEffect.y * h), Graphics.VCENTER | Graphics.HCENTER);
        if (this.resultTicks > 0) {
            // The picture, and the commentary playing through its frames while it is up
            g.drawImage(this.result, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(c.vcImages[(RESULT_FRAMES - this.resultTicks) * c.vcImages.length / RESULT_FRAMES], w / 2, h / 2 + this.result.getHeight(),
                    Graphics.TOP | Graphics.HCENTER);
        }
        drawBoard(g);
        g.drawImage(c.pauseImage, 0, h, Graphics.BOTTOM | Graphics.LEFT);
        if (c.state == 10) {
            g.drawImage(c.continueImages[(this.pressedKey == c.getKeyCode(Canvas.FIRE)) ? 1 : 0], w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(c.backArrow, (int) (c.screenWidth - c.backArrow.getWidth() / 2), (int) (c.screenHeight - c.backArrow.getHeight() / 2), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    // Each roll on top of its frame's box, the running total below it
    private void drawBoard(Graphics g) {
        BowlingCanvas c = this.canvas;
        int w = (int) c.screenWidth;
        int rowHeight = c.scoreboard.getHeight() / 2;
        g.drawImage(c.scoreboard, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int f = 0; f < 10; f++) {
            int left = f * w / 10;
            int rolls = (f < 9) ? 2 : 3;
            for (int k = 0; k < rolls; k++) {
                if (c.scores[2 * f + k] >= 0) {
                    c.drawNumber(g, mark(2 * f + k), left + (2 * k + 1) * w / (20 * rolls), rowHeight / 2, true);
                }
            }
            if (c.scores[21 + f] >= 0) {
                c.drawNumber(g, c.scores[21 + f], left + 4, rowHeight * 3 / 2, false);
            }
        }
    }

    // A roll as the board shows it: 10 for a strike, 11 for a spare, else the pins it knocked down
    private int mark(int slot) {
        int[] scores = this.canvas.scores;
        // The roll before it on the same rack, -1 when it met a full rack
        int before = -1;
        for (int i = (slot < 18) ? slot - slot % 2 : 18; i < slot; i++) {
            before = ((before < 0) && (scores[i] < 10)) ? scores[i] : -1;
        }
        if ((before < 0) && (scores[slot] == 10)) {
            return 10;
        }
        if ((before >= 0) && (before + scores[slot] == 10)) {
            return 11;
        }
        return scores[slot];
    }

    private void step() {
        BowlingCanvas c = this.canvas;
        this.starFrame = (this.starFrame + 1) % c.starImages.length;
        c.ballEffect.x += c.ballEffect.dx;
        c.ballEffect.y += c.ballEffect.dy;
        if (this.resultTicks > 0) {
            this.resultTicks--;
        }
        if (c.ball.rolling) {
            roll();
        } else {
            // The arrow swings from its first frame to its last and back
            int last = c.arrowImages.length - 1;
            int t = this.aimTicks % (2 * last);
            this.arrowFrame = (t <= last) ? t : 2 * last - t;
            this.aimTicks++;
        }
    }

    private void roll() {
        BowlingCanvas c = this.canvas;
        Ball b = c.ball;
        for (int n = 0; n < BALL_STEPS; n++) {
            b.x += b.dx / BALL_STEPS;
            b.y += b.dy / BALL_STEPS;
            if (!this.inGutter && ((b.x < LANE_LEFT) || (b.x > LANE_RIGHT))) {
                // Off the lane the ball runs straight on down the gutter, past the pins
                this.inGutter = true;
                b.dx = 0.0D;
                show(c.gutter);
                c.playSound(2);
            }
            for (int i = 0; (i < c.pins.length) && !this.inGutter; i++) {
                if ((c.pins[i].frame < 0) && (distance(c.pins[i], (float) b.x, (float) b.y) < BALL_REACH)) {
                    knock(c.pins[i], (float) b.x, (float) b.y);
                }
            }
        }
        boolean still = true;
        for (int i = 0; i < c.pins.length; i++) {
            Pin p = c.pins[i];
            if ((p.frame < 0) || p.cleared) {
                continue;
            }
            p.x += p.dx;
            p.y += p.dy;
            p.dx *= FRICTION;
            p.dy *= FRICTION;
            if (p.frame < 4) {
                p.frame++;
            }
            boolean moving = distance(p, p.x + p.dx, p.y + p.dy) > STOP_SPEED;
            for (int j = 0; (j < c.pins.length) && moving; j++) {
                Pin q = c.pins[j];
                // A sliding pin knocks over a standing pin in reach that lies ahead of it
                float ahead = (q.x - p.x) * p.dx * c.screenWidth * c.screenWidth + (q.y - p.y) * p.dy * c.screenHeight * c.screenHeight * DEPTH * DEPTH;
                if ((q.frame < 0) && (ahead > 0) && (distance(q, p.x, p.y) < PIN_REACH)) {
                    knock(q, p.x, p.y);
                }
            }
            still = still && !moving && (p.frame == 4);
        }
        if (still && (b.y < PAST_PINS)) {
            int down = 0;
            for (int i = 0; i < c.pins.length; i++) {
                if ((c.pins[i].frame >= 0) && !c.pins[i].cleared) {
                    down++;
                }
            }
            record(down);
        }
    }

    // Distance of a pin from (x, y), in pixels across the lane
    private float distance(Pin pin, float x, float y) {
        float across = (pin.x - x) * this.canvas.screenWidth;
        float along = (pin.y - y) * this.canvas.screenHeight * DEPTH;
        return (float) Math.sqrt(across * across + along * along);
    }

    // The pin falls away from a blow struck at (x, y)
    private void knock(Pin pin, float x, float y) {
        BowlingCanvas c = this.canvas;
        float across = (pin.x - x) * c.screenWidth;
        float along = (pin.y - y) * c.screenHeight * DEPTH;
        float d = (float) Math.sqrt(across * across + along * along);
        if (d == 0) {
            along = -1.0F;
            d = 1.0F;
        }
        pin.dx = across / d * PIN_SPEED / c.screenWidth;
        pin.dy = along / d * PIN_SPEED / (c.screenHeight * DEPTH);
        // One of 16 directions, clockwise from straight up. loadImages gives direction 0 row 0 and
        // direction 8 row 15; directions k and k + 8 share a sheet, turned round in row 2k.
        int direction = ((int) Math.floor(angle(along, across) * 8 / Math.PI + 0.5D) + 16) % 16;
        if (direction == 0) {
            pin.row = 0;
        } else if (direction == 8) {
            pin.row = 15;
        } else {
            pin.row = (direction < 8) ? 2 * direction - 1 : 2 * (direction - 8);
        }
        pin.frame = 0;
        c.playSound(0);
    }

    private void show(Image picture) {
        this.result = picture;
        this.resultTicks = RESULT_FRAMES;
    }

    /**
     * Scores a roll that knocked down the given pins and sets up the next one: after a frame's
     * first roll only the fallen pins are cleared, after its last all ten stand again. A strike or
     * spare in the tenth frame earns its bonus rolls there; after the tenth frame the game is over.
     */
    final void record(int down) {
        BowlingCanvas c = this.canvas;
        int[] scores = c.scores;
        int roll = this.slot++;
        boolean fullRack = this.standing == c.pins.length;
        this.standing -= down;
        scores[roll] = down;
        if (this.standing == 0) {
            show(fullRack ? c.strike : c.spare);
            if (fullRack) {
                c.playSound(3);
            }
        }
        total();
        if ((roll == 20) || ((roll == 19) && (scores[18] + scores[19] < 10))) {
            c.state = 11;
        }
        if ((roll < 18) && (this.standing == 0) && (roll % 2 == 0)) {
            // A strike's frame has no second roll
            this.slot++;
        }
        if ((this.standing == 0) || ((roll < 18) && (this.slot % 2 == 0))) {
            for (int i = 0; i < c.pins.length; i++) {
                c.pins[i].init(c.pins[i].homeX, c.pins[i].homeY, 0.0F, 0.0F);
            }
            this.standing = c.pins.length;
        } else {
            for (int i = 0; i < c.pins.length; i++) {
                c.pins[i].cleared = c.pins[i].frame >= 0;
            }
        }
        c.ball.init(0.5D, 0.9F, 0.0D, 0.0D);
        this.inGutter = false;
        this.aimTicks = 0;
    }

    // The running totals, scores[21] to scores[30], of the frames whose bonus rolls are all in
    private void total() {
        int[] scores = this.canvas.scores;
        int[] rolls = new int[21];
        int n = 0;
        for (int i = 0; i < rolls.length; i++) {
            if (scores[i] >= 0) {
                rolls[n++] = scores[i];
            }
        }
        int total = 0;
        for (int f = 0, r = 0; (f < 10) && (r < n); f++) {
            int used = (rolls[r] == 10) ? 1 : 2;
            int counted = ((used == 1) || ((r + 1 < n) && (rolls[r] + rolls[r + 1] == 10))) ? 3 : 2;
            if (r + counted > n) {
                break;
            }
            for (int i = r; i < r + counted; i++) {
                total += rolls[i];
            }
            scores[21 + f] = total;
            r += used;
        }
    }

    /**
     * Touch plays as the keys do: a drag moves the ball within the aim keys' bounds, a release
     * throws as FIRE does, and a tap on the pause button pauses as the left soft key does.
     */
    final void handleGamePointer(int type, int x, int y) {
        BowlingCanvas c = this.canvas;
        if (this.pressedKey == 0) {
            if ((type == 1) && !c.ball.rolling) {
                c.ball.x = x / c.screenWidth;
                if (c.ball.x < LANE_LEFT) {
                    c.ball.x = 0.19F;
                }
                if (c.ball.x > LANE_RIGHT) {
                    c.ball.x = 0.81F;
                }
                this.aimTicks = 0;
            }
            if (type == 2) {
                c.keyPressed(c.getKeyCode(Canvas.FIRE));
            }
        }
        Image pause = c.pauseImage;
        int key = tap(type, hitImage(pause, 0.0F, c.screenHeight - pause.getHeight(), x, y) ? LEFT_SOFT_KEY : 0);
        if (key != 0) {
            c.keyPressed(key);
        }
    }

    // Continue resumes as FIRE does; the back arrow goes to the menu as the right soft key does
    final void handlePausePointer(int type, int x, int y) {
        BowlingCanvas c = this.canvas;
        Image go = c.continueImages[0];
        int key = 0;
        if (hit(c.screenWidth / 2.0F, c.screenHeight / 2.0F, go.getWidth() / 2.0F, go.getHeight() / 2.0F, x, y, 5.0F)) {
            key = c.getKeyCode(Canvas.FIRE);
        }
        if (hitBackArrow(x, y)) {
            key = RIGHT_SOFT_KEY;
        }
        if ((key = tap(type, key)) != 0) {
            c.keyPressed(key);
        }
    }

    /**
     * The heading of (dx, dy), in radians clockwise from straight up (negative dy), from -pi to
     * pi. CLDC's Math has no atan: this halves the angle until its tangent is small, then sums
     * the series of atan.
     */
    static double angle(double dy, double dx) {
        double r = Math.sqrt(dx * dx + dy * dy);
        if (r - dy <= 0) {
            // Straight down, or no heading at all
            return (dy > 0) ? Math.PI : 0.0D;
        }
        // The tangent of half the heading
        double t = dx / (r - dy);
        double factor = 2;
        for (int i = 0; i < 3; i++) {
            t = t / (1 + Math.sqrt(1 + t * t));
            factor *= 2;
        }
        double sum = 0;
        double term = t;
        for (int n = 1; n < 20; n += 2) {
            sum += term / n;
            term *= -t * t;
        }
        return factor * sum;
    }
}
