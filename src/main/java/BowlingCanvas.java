/*
 * Runs a bowling game as a full-screen MIDP canvas. The constructor loads images, sounds and the
 * digit font, opens the score record store, reads the best score and puts pins, ball and effects
 * in their start positions. The integer field state selects the current screen. Key and pointer
 * callbacks change state or forward the event to the Renderer. paint draws the screen that state
 * names and hands the play and pause screens to the Renderer. run, executed by gameThread, only
 * requests repaints at a steady pace, so all screen changes happen in the input callbacks and in
 * paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is also the Runnable for gameThread. Input callbacks, paint and the Renderer all read
 * and write the package-visible fields below.
 */
public final class BowlingCanvas
        extends Canvas
        implements Runnable {

    /**
     * Used only to end the application and to pass a web request to the platform.
     */
    private MIDlet midlet;
    /**
     * Four players indexed by the files loadSounds gives them: 0 pin, 1 throw, 2 gutter, 3 strike.
     * playSound takes these indices.
     */
    private Player[] sounds;
    /**
     * Record store "Bowling" that holds the best score as decimal text. If opening it fails, it
     * stays null; readStoredScore then falls back to storedScore, and saveScore tries to open it
     * again.
     */
    private RecordStore scoreRecords;

    {
        scoreRecords = null;
    }
    /**
     * Checked by playSound before any sound starts. Menu item 5 flips it from the keypad or by
     * touch, and the menu shows soundImages[0] while it is true.
     */
    boolean soundOn;

    {
        soundOn = true;
    }

    /**
     * Screen selector, as read by paint and the input handlers. 0 is the logo and 1 the splash. 2
     * is the main menu, 3 play and 10 pause. 6 is the high score, 8 help, 11 game over, 12 about
     * and 13 the banner. Values with no case fall to the default branches and draw only the white
     * background.
     */
    int state;

    // High score holder
    int highScore;

    /**
     * Main-menu row in drawing order: 1 new game, 2 about, 3 help, 4 score, 5 sound, 6 exit. A
     * value of 0 highlights nothing; a pointer press sets 0 before its hit tests, and a release
     * resets to 0.
     */
    int menuSelection;
    {
        menuSelection = 1;

    }
    /**
     * 35 slots set to -1 by resetGame. This class reads only index 30, as the total shown on game
     * over and compared with the high score.
     */
    int[] scores;
    /**
     * 15 slots that resetGame sets to zero.
     */
    int[] frames;
    /**
     * Starts at 240 and is replaced by getWidth() near the end of loadImages. Ball and pin
     * positions are fractions of this width and height; for example, ball.x 0.5 on a 240 px screen
     * is pixel 120.
     */
    float screenWidth;

    {
        screenWidth = 240;
    }
    float screenHeight;

    {
        screenHeight = 320;

    }

    /**
     * Built in the constructor. It is built again when a new game starts from the keypad. paint
     * reaches this canvas back through the Renderer's canvas field.
     */
    private Renderer renderer;

    // Images
    Image logo;
    Image pinFirst;
    Image pinShadow;
    Image scoreboard;
    Image selectionBar;
    Image strike;
    Image spare;
    Image gutter;
    Image background;

    // about Us Screen Image
    Image aboutUsText;

    // help Screen Image
    Image helpText;

    // Score Screen Images
    Image yourScore;
    Image highScoreText;

    Image pinboardColor;

    // Gameover Screen Image
    Image gameOver;

    // Floor Images
    Image[] floorImages;

    // Font Image
    Image[] fontDigits;

    // Stars Image
    Image[] starImages;

    // Voice Commentary Images
    Image[] vcImages;

    // Continue Images
    Image[] continueImages;

    // Pin Images
    Image[][] pinImages;

    // Hanger Images
    Image[] hangerImages;

    // Sound Images
    Image[] soundImages;
    Image pauseImage;
    /**
     * Drawn at the bottom-right corner of the high score, help, about and game-over screens.
     */
    Image backArrow;

    // Main Menu Images
    Image newGame;
    Image help;
    Image exit;
    Image score;
    Image aboutUs;

    // Arrow Images
    Image[] arrowImages;

    // Splash Screen Image
    Image splash;

    // Banner Screen Images
    Image banner;
    /**
     * download and skip are drawn 35 px above the bottom of the banner screen, at the left and
     * right sides.
     */
    Image download;
    Image skip;

    // Various Objects
    Ball ball;
    /**
     * Ten pins, placed by resetGame in rows of 4, 3, 2 and 1.
     */
    Pin[] pins;
    /**
     * 100 particles, all created up front in loadImages.
     */
    Particle[] particles;
    /**
     * The three effect particles get their start values in resetGame. Each throw sets ballEffect.y
     * to 0.
     */
    private Particle leftEffect;
    private Particle rightEffect;
    Particle ballEffect;

    // The game thread
    public Thread gameThread;

    // Delay time between each frame
    private int frameDelay;

    {
        // Target frame time in ms for run, about 30 frames per second.
        frameDelay = 33;
    }
    /**
     * Last score parsed by readStoredScore. It keeps its previous value, 0 at first, when the
     * store is empty or a read fails.
     */
    private int storedScore;

    /**
     * Builds the canvas and starts on the logo screen (state 0). gameThread is created here but
     * not started.
     */
    public BowlingCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        renderer = new Renderer(this);

        gameThread = new Thread(this);
        // The logo screen counts 80 painted frames and then moves to the banner (state 13).
        state = 0;

        this.renderer = new Renderer(this);

        // Besides images, this creates pins, ball and particles, opens the record store, reads the
        // high score and calls resetGame. It must run before anything that paints or reacts to
        // input.
        loadImages();
        loadSounds();
        // Fills fontDigits. The high score and game-over screens read fontDigits[0] to estimate
        // text width.
        loadFont();

        Display.getDisplay(this.midlet);
    }

    /**
     * Each resource goes through loadImage, so a missing file leaves a null entry instead of an
     * exception.
     */
    private void loadImages() {
        this.logo = loadImage("/mano.png");
        this.background = loadImage("/bg.jpg");
        this.splash = loadImage("/splash.jpg");
        this.selectionBar = loadImage("/selectionbar.png");
        this.banner = loadImage("/banaradd.png");
        this.download = loadImage("/download.png");
        this.skip = loadImage("/skip.png");
        this.strike = loadImage("/strike.png");
        this.spare = loadImage("/spare.png");
        this.gutter = loadImage("/gutter.png");
        // Numbered files are named from the loop index; for example, i = 3 gives "/star3.png".
        this.starImages = new Image[7];
        for (int i = 0; i < this.starImages.length; i++) {
            this.starImages[i] = loadImage(new StringBuffer().append("/star").append(i).append(".png").toString());
        }
        this.scoreboard = loadImage("/scoreboard.png");
        this.floorImages = new Image[3];
        this.floorImages[0] = loadImage("/floor0.jpg");
        this.floorImages[1] = loadImage("/floor1.png");
        this.aboutUsText = loadImage("/aboutustext.png");
        this.helpText = loadImage("/helptext.png");
        this.yourScore = loadImage("/yourscore.png");
        this.highScoreText = loadImage("/highscore.png");
        this.gameOver = loadImage("/gameover.png");
        this.hangerImages = new Image[2];
        this.hangerImages[0] = loadImage("/hanger.png");
        this.hangerImages[1] = loadImage("/hangershadow.png");
        this.continueImages = new Image[2];
        this.continueImages[0] = loadImage("/continue0.png");
        this.continueImages[1] = loadImage("/continue1.png");
        this.pinboardColor = loadImage("/pinboardcolor.png");
        this.vcImages = new Image[20];
        for (int i = 0; i < this.vcImages.length; i++) {
            this.vcImages[i] = loadImage(new StringBuffer().append("/vc").append(i).append(".png").toString());
        }
        this.pinFirst = loadImage("/pin/0.png");
        this.pinShadow = loadImage("/pin/shadow.png");
        this.newGame = loadImage("/newgame.png");
        this.help = loadImage("/help.png");
        this.score = loadImage("/score.png");
        this.exit = loadImage("/exit.png");
        this.aboutUs = loadImage("/aboutus.png");
        this.soundImages = new Image[2];
        this.soundImages[0] = loadImage("/soundon.png");
        this.soundImages[1] = loadImage("/soundoff.png");
        this.backArrow = loadImage("/backarrow.png");
        this.pauseImage = loadImage("/pause.png");
        // 119 aiming-arrow frames. renderer.arrowFrame indexes this array when the FIRE key
        // computes a throw direction.
        this.arrowImages = new Image[119];
        for (int i = 0; i < this.arrowImages.length; i++) {
            this.arrowImages[i] = loadImage(new StringBuffer().append("/arrow/").append(i).append(".png").toString());
        }
        this.pins = new Pin[10];
        for (int i = 0; i < this.pins.length; i++) {
            this.pins[i] = new Pin();
        }
        this.ball = new Ball();
        this.particles = new Particle[100];
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i] = new Particle();
        }
        this.leftEffect = new Particle();
        this.rightEffect = new Particle();
        this.ballEffect = new Particle();
        // 16 rows of 5 frames. Row 0 loads the "a" files, and odd rows 1 to 15 load letters b to
        // i. Each even row from 2 to 14 is the row before it, turned 180 degrees by rotateImage.
        // For example, pinImages[4][2] is "/pin/c2.png" upside down.
        this.pinImages = new Image[16][5];


        this.scores = new int[35];
        this.frames = new int[15];

        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = 0;
        }

        for (int i = 0; i < this.pinImages.length; i++) {
            for (int j = 0; j < this.pinImages[i].length; j++) {
                if (i == 0) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/a").append(j).append(".png").toString());
                }
                if (i == 1) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/b").append(j).append(".png").toString());
                }
                if (i == 2) {
                    Image tex = loadImage(new StringBuffer().append("/pin/b").append(j).append(".png").toString());
                    // If the source image failed to load, rotateImage throws on the null image;
                    // the exception is caught and the slot stays null.
                    try {
                        this.pinImages[i][j] = rotateImage(tex, 180);
                    } catch (Exception e) {
                    }
                }
                if (i == 3) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/c").append(j).append(".png").toString());
                }
                if (i == 4) {
                    try {
                        Image tex = loadImage(new StringBuffer().append("/pin/c").append(j).append(".png").toString());
                        this.pinImages[i][j] = rotateImage(tex, 180);
                    } catch (Exception e) {
                    }
                }
                if (i == 5) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/d").append(j).append(".png").toString());
                }
                if (i == 6) {
                    try {
                        Image tex = loadImage(new StringBuffer().append("/pin/d").append(j).append(".png").toString());
                        this.pinImages[i][j] = rotateImage(tex, 180);
                    } catch (Exception e) {
                    }
                }
                if (i == 7) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/e").append(j).append(".png").toString());
                }
                if (i == 8) {
                    try {
                        Image tex = loadImage(new StringBuffer().append("/pin/e").append(j).append(".png").toString());
                        this.pinImages[i][j] = rotateImage(tex, 180);
                    } catch (Exception e) {
                    }
                }
                if (i == 9) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/f").append(j).append(".png").toString());
                }
                if (i == 10) {
                    try {
                        Image tex = loadImage(new StringBuffer().append("/pin/f").append(j).append(".png").toString());
                        this.pinImages[i][j] = rotateImage(tex, 180);
                    } catch (Exception e) {
                    }
                }
                if (i == 11) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/g").append(j).append(".png").toString());
                }
                if (i == 12) {
                    try {
                        Image tex = loadImage(new StringBuffer().append("/pin/g").append(j).append(".png").toString());
                        this.pinImages[i][j] = rotateImage(tex, 180);
                    } catch (Exception e) {
                    }
                }
                if (i == 13) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/h").append(j).append(".png").toString());
                }
                if (i == 14) {
                    Image tex = loadImage(new StringBuffer().append("/pin/h").append(j).append(".png").toString());
                    try {
                        this.pinImages[i][j] = rotateImage(tex, 180);
                    } catch (Exception e) {
                    }
                }
                if (i == 15) {
                    this.pinImages[i][j] = loadImage(new StringBuffer().append("/pin/i").append(j).append(".png").toString());
                }

            }
        }

        // Opens the store, creating it if absent. On failure scoreRecords stays null, and
        // readStoredScore's catch returns storedScore, which is 0 at that point.
        try {
            this.scoreRecords = RecordStore.openRecordStore("Bowling", true);
        } catch (Exception e) {
        }
        // The real display size replaces the 240x320 defaults here. Code after this point uses the
        // actual size.
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.highScore = readStoredScore();



        // Needs the pins, ball and effect particles created above.
        resetGame();


    }

    /**
     * Creates all four players, then prefetches them. If any create or prefetch throws, the
     * remaining steps are skipped and later slots stay null. playSound and stopSounds catch the
     * exceptions this causes.
     */
    private void loadSounds() {
        try {
            this.sounds = new Player[4];
            this.sounds[0] = Manager.createPlayer(getClass().getResourceAsStream("/Pin.wav"), "audio/x-wav");
            this.sounds[1] = Manager.createPlayer(getClass().getResourceAsStream("/Throw.wav"), "audio/x-wav");
            this.sounds[2] = Manager.createPlayer(getClass().getResourceAsStream("/Gutter.wav"), "audio/x-wav");
            this.sounds[3] = Manager.createPlayer(getClass().getResourceAsStream("/Strike.wav"), "audio/x-wav");
            for (int i = 0; i < this.sounds.length; i++) {
                this.sounds[i].prefetch();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for any failure, such as a missing resource or bad image data.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Puts the game back in its start state: every score slot becomes -1, every frame slot 0, pins
     * in their triangle, ball at the foul line and the effects at their start points.
     */
    final void resetGame() {
        for (int i = 0; i < this.scores.length; i++) {
            this.scores[i] = -1;
        }

        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = 0;
        }


        // Fractional layout, with the back row highest on screen. Pins 0 to 3 sit at y 0.43 from x
        // 0.41 in steps of 0.064, and pins 4 to 6 at y 0.442 from 0.44 in steps of 0.066. Pins 7
        // and 8 sit at y 0.452 from 0.472 in steps of 0.07, and pin 9 at y 0.47, x 0.505. For
        // example, pin 5 gets x 0.44 + 0.066 = 0.506.
        for (int i = 0; i < this.pins.length; i++) {
            if (i < 4) {
                this.pins[i].init(0.41F + 0.064F * i, 0.43F, 0.0F, 0.0F);
            } else if (i < 7) {
                this.pins[i].init(0.44F + 0.066F * (i - 4), 0.442F, 0.0F, 0.0F);
            } else if (i < 9) {
                this.pins[i].init(0.472F + 0.07F * (i - 7), 0.45200002F, 0.0F, 0.0F);
            } else {
                this.pins[i].init(0.505F + 0.072F * (i - 9), 0.47F, 0.0F, 0.0F);
            }

        }


        // Ball centred across the lane at 90% of the height, with no velocity.
        this.ball.init(0.5D, 0.9F, 0.0D, 0.0D);
        this.leftEffect.init(0.050000012F, 0.35F, 0.0F, 0.0F, 0);


        this.rightEffect.init(0.95F, 0.35F, 0.0F, 0.0F, 0);
        // ballEffect starts at y 3.0 with a vertical speed of 0.008; each throw moves it to y 0.
        this.ballEffect.init(0.5F, 3.0F, 0.0F, 0.008F, 0);
    }

    /**
     * Drags matter only during play and are passed on with type 1. The three handlers use 0 for
     * press, 1 for drag and 2 for release.
     */
    protected final void pointerDragged(int x, int y) {
        switch (this.state) {
            case 3:
                this.renderer.handleGamePointer(1, x, y);
                break;

            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            default:
                break;
        }
    }

    /**
     * Release events go to the handler for the current screen with type 2. The splash and any
     * unlisted state ignore them.
     */
    public final void pointerReleased(int x, int y) {
        switch (this.state) {
            case 3:
                this.renderer.handleGamePointer(2, x, y);
                break;
            case 11:
                this.renderer.handleGameOverPointer(2, x, y);
                break;
            case 2:
                handleMenuPointer(2, x, y);
                break;
            case 13:
                this.renderer.handleBannerPointer(2, x, y);
                break;
            case 10:
                this.renderer.handlePausePointer(2, x, y);
                break;
            case 6:
                this.renderer.handleHighScorePointer(2, x, y);
                break;
            case 8:
            case 12:
                this.renderer.handleInfoPointer(2, x, y);
                break;
            case 0:
            case 1:
            case 4:
            case 5:
            case 7:
            case 9:
            default:
                break;
        }
    }

    /**
     * Press events are routed like releases but with type 0. The splash (state 1) is left on any
     * press, with no menu row highlighted.
     */
    public final void pointerPressed(int x, int y) {
        switch (this.state) {
            case 3:
                this.renderer.handleGamePointer(0, x, y);
                break;
            case 11:
                this.renderer.handleGameOverPointer(0, x, y);
                break;
            case 1:
                this.state = 2;
                this.menuSelection = 0;
                break;
            case 2:
                handleMenuPointer(0, x, y);
                break;
            case 13:
                this.renderer.handleBannerPointer(0, x, y);
                break;
            case 10:
                this.renderer.handlePausePointer(0, x, y);
                break;
            case 6:
                this.renderer.handleHighScorePointer(0, x, y);
                break;
            case 8:
            case 12:
                this.renderer.handleInfoPointer(0, x, y);
                break;
            case 0:
            case 4:
            case 5:
            case 7:
            case 9:
            default:
                break;
        }
    }

    protected final void keyReleased(int keyCode) {
        getGameAction(keyCode);
    }

    /**
     * The raw key code is tested for the soft keys first. The game action then goes through the
     * switch, so one press can trigger both parts. Any key on the splash only moves to the menu
     * and returns.
     */
    protected final void keyPressed(int keyCode) {
        int key = getGameAction(keyCode);
        if (this.state == 1) {
            this.state = 2;
            return;
        }
        // Right soft key
        if (keyCode == -7) {
            // The right soft key returns to the main menu from play, pause, game over, high score,
            // about or help. From the banner it goes to the splash. It always puts the highlight
            // back on row 1.
            if ((this.state == 10) || (this.state == 11) || (this.state == 6) || (this.state == 12) || (this.state == 8) || (this.state == 3)) {
                this.state =
                        2;
            }
            if (this.state == 13) {
                state = 1;
            }
            menuSelection =
                    1;
        }
        // Left soft key
        if (keyCode == -6) {
            // During play the left soft key pauses and stops every sound. On the banner it opens
            // the store page.
            if (this.state == 3) {
                this.state = 10;
                stopSounds();
            }
            if (this.state == 13) {
                openStore();
            }
        }
        switch (key) {
            case KEY_NUM2:
            case UP:
                // In the menu the highlight wraps: moving up from row 1 gives 0, which becomes 6.
                // In other states the value only decreases.
                this.menuSelection -= 1;
                if ((this.state == 2) && (this.menuSelection <= 0)) {
                    this.menuSelection = 6;
                    return;
                }
                break;
            // Aiming moves the ball left by 0.05 of the width, only while it is not rolling, and
            // resets aimTicks. Going past the 0.175 limit snaps it to 0.19; for example, 0.2
            // becomes 0.15 and then 0.19.
            case LEFT:
                if (this.state != 3) {
                    break;
                }
                if (this.ball.rolling) {
                    return;
                }
                this.renderer.aimTicks = 0;
                this.ball.x -= 0.05F;
                if (this.ball.x < 0.17500001F) {
                    this.ball.x = 0.19F;
                }
                break;
            // Mirror of LEFT: 0.8 + 0.05 = 0.85 is past 0.825, so the ball snaps to 0.81.
            case KEY_NUM6:
            case RIGHT:
                if (this.state != 3) {
                    break;
                }
                if (this.ball.rolling) {
                    return;
                }
                this.renderer.aimTicks = 0;
                this.ball.x += 0.05F;
                if (this.ball.x > 0.825F) {
                    this.ball.x = 0.81F;
                }
                break;
            case KEY_NUM8:
            case DOWN:
                // Moving down from row 6 gives 7, which wraps to 1 in the menu.
                this.menuSelection += 1;
                if ((this.state == 2) && (this.menuSelection > 6)) {
                    this.menuSelection = 1;
                    return;
                }
                break;
            case KEY_NUM5:
            case FIRE:
                if (this.state == 3) {
                    if (this.ball.rolling) {
                        return;
                    }

                    // The throw direction runs from the ball's pixel position to a point beside
                    // the current arrow frame. That point lies a third of the frame's width to the
                    // right, less 0.55 px per frame index, and half its height above the ball.
                    int arrowX = (int) (this.ball.x * this.screenWidth + arrowImages[renderer.arrowFrame].getWidth() / 3 - renderer.arrowFrame * 0.55F);
                    int arrowY = (int) (this.ball.y * this.screenHeight - arrowImages[renderer.arrowFrame].getHeight() / 2);
                    double angle = Renderer.angle(arrowY - this.ball.y * this.screenHeight, arrowX - this.ball.x * this.screenWidth);
                    // dy is -cos and dx is sin of the angle, scaled by 0.03, so the speed is 0.03
                    // in screen fractions whatever the direction.
                    this.ball.dy = (-Math.cos(angle) * 0.03D);
                    this.ball.dx = (Math.sin(angle) * 0.03D);

                    // Marking the ball as rolling makes later aim and fire keys return early until
                    // something clears the flag. throwCount counts throws, and sound 1 is the
                    // throw sound.
                    this.ballEffect.y = 0.0F;
                    this.renderer.aimTicks = 0;
                    this.ball.rolling = true;
                    this.renderer.throwCount += 1;
                    playSound(1);
                    return;
                }

                // FIRE on the pause screen resumes play. The menu switch below then sees state 3
                // and does nothing, and the highlight resets to row 1.
                if (this.state == 10) {
                    this.state = 3;
                }

                // Every menu action below acts only while state is 2, the main menu.
                switch (this.menuSelection) {
                    case 1:
                        switch (this.state) {
                            case 2:
                                try {
                                    // A fresh Renderer starts each new game from its own initial
                                    // values. Moving the selection to -100,-100 places it off the
                                    // visible screen.
                                    this.renderer = new Renderer(this);
                                } catch (Exception e) {
                                }
                                this.renderer.reset();
                                this.renderer.moveSelection(-100.0F, -100.0F);
                                this.state = 3;
                                break;
                            default:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                        }
                        break;

                    case 2:
                        switch (this.state) {
                            case 2:
                                this.state = 12;
                                break;
                            default:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                        }
                        break;

                    case 3:
                        switch (this.state) {
                            case 2:
                                this.state = 8;
                                break;
                            default:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                        }
                        break;

                    case 4:
                        switch (this.state) {
                            case 2:
                                // Before the high score screen appears, a better total in
                                // scores[30] is adopted and saved to the record store.
                                if (this.highScore < this.scores[30]) {
                                    this.highScore = this.scores[30];
                                    saveScore(new StringBuffer().append(this.scores[30]).append("").toString());
                                }
                                this.state = 6;
                                break;
                            default:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                        }
                        break;

                    case 5:
                        switch (this.state) {
                            case 2:
                                this.soundOn = (!this.soundOn);
                                break;
                            default:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                        }
                        break;

                    case 6:
                        switch (this.state) {
                            case 2:
                                // Returns at once, so the highlight reset below is skipped.
                                midlet.notifyDestroyed();
                                return;
                            default:
                                break;
                        }
                        break;
                }
                // After a menu action the highlight stays on the sound row, so repeated FIRE
                // presses keep toggling sound; any other row returns to 1.
                if (this.state == 2) {
                    if (this.menuSelection == 5) {
                        this.menuSelection = 5;
                    } else {
                        this.menuSelection = 1;
                    }
                } else {
                    this.menuSelection = 1;
                }
                break;

            case 3:
            case 4:
            case 7:
            default:
                break;
        }
    }

    /**
     * Draws digit images centred (anchor 3) one cell apart, starting with the first digit's centre
     * at x. In centred mode 10, 0 and 11 each draw one special glyph: fontDigits[10], [11] and
     * [12]. Any other character outside 0 to 12 after subtracting '0' is skipped. For example, -1
     * gives '-' - '0' = -3, so only the "1" is drawn, at x + cellWidth.
     */
    final void drawNumber(Graphics gc, int number, int x, int y, boolean center) {
        String nText = new StringBuffer().append("").append(number).toString();
        float cellWidth = this.fontDigits[0].getWidth();
        if (center) {


            if (number == 10) {
                gc.drawImage(this.fontDigits[10], x, y, 3);
            } else if (number == 0) {
                gc.drawImage(this.fontDigits[11], x, y, 3);
            } else if (number == 11) {
                gc.drawImage(this.fontDigits[12], x, y, 3);
            } else {
                for (int ch = 0; ch < nText.length(); ch++) {
                    int chN;
                    if (((chN = nText.charAt(ch) - '0') >= 0) && (chN < this.fontDigits.length)) {
                        gc.drawImage(this.fontDigits[chN], (int) (x + ch * cellWidth), y, 3);
                    }


                }


            }


        } else {


            for (int ch = 0; ch < nText.length(); ch++) {
                int chN;
                if (((chN = nText.charAt(ch) - '0') >= 0) && (chN < this.fontDigits.length)) {
                    gc.drawImage(this.fontDigits[chN], (int) (x + ch * cellWidth), y, 3);
                }
            }
        }
    }

    /**
     * Cuts font.png into 13 equal-width slices: ten digits and the three special glyphs drawNumber
     * uses. For example, a 130 px wide strip gives 10 px slices, with slice 12 starting at 120.
     * There is no try here, so a missing font.png makes the constructor throw.
     */
    private void loadFont() {
        this.fontDigits = new Image[13];
        Image digitImage = loadImage("/font.png");
        for (int i = 0; i < this.fontDigits.length; i++) {
            this.fontDigits[i] = Image.createImage(digitImage, i * digitImage.getWidth() / this.fontDigits.length, 0, digitImage.getWidth() / this.fontDigits.length, digitImage.getHeight(), 0);
        }
    }

    /**
     * Clears to white, then draws the screen for the current state. Anchor 3 centres an image on
     * the point; anchor 20 puts its top-left corner there.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        if (this.renderer != null) {
            Renderer r = this.renderer;
            BowlingCanvas canvas = r.canvas;
            switch (canvas.state) {
                case 0:
                    // Logo screen, shown for a fixed number of frames
                    r.splashTicks++;
                    // At the 33 ms frame pace, 80 frames keep the logo up for about 2.6 seconds.
                    graphics.drawImage(canvas.logo, (int) canvas.screenWidth / 2, (int) canvas.screenHeight / 2, 3);
                    if (r.splashTicks > 80) {
                        canvas.state = 13;
                        r.splashTicks = 0;
                    }
                    break;
                case 1:
                    graphics.drawImage(canvas.splash, (int) canvas.screenWidth / 2, (int) canvas.screenHeight / 2, 3);
                    break;
                case 2: {
                    // Main menu
                    graphics.drawImage(canvas.background, 0, 0, 20);
                    // Items are centred at screen width minus their own width minus 10. Rows start
                    // a third of the way down, less 15, and are spaced by the newGame height plus
                    // 10. For example, on a 320 px tall screen with a 30 px item height, itemY is
                    // 91 and step is 40, so the exit row sits at 291.
                    int itemX = (int) canvas.screenWidth - canvas.newGame.getWidth() - 10;
                    int exitX = (int) canvas.screenWidth - canvas.exit.getWidth() - 10;
                    int itemY = (int) (canvas.screenHeight / 3.0F - 15.0F);
                    int step = canvas.newGame.getHeight() + 10;
                    switch (canvas.menuSelection) {
                        case 1:
                            graphics.drawImage(canvas.selectionBar, itemX, itemY, 3);
                            break;
                        case 2:
                            graphics.drawImage(canvas.selectionBar, itemX, itemY + step, 3);
                            break;
                        case 3:
                            graphics.drawImage(canvas.selectionBar, itemX, itemY + 2 * step, 3);
                            break;
                        case 4:
                            graphics.drawImage(canvas.selectionBar, itemX, itemY + 3 * step, 3);
                            break;
                        case 5:
                            graphics.drawImage(canvas.selectionBar, exitX, itemY + 4 * step, 3);
                            break;
                        case 6:
                            graphics.drawImage(canvas.selectionBar, exitX, itemY + 5 * step, 3);
                            break;
                        default:
                            break;
                    }
                    graphics.drawImage(canvas.newGame, itemX, itemY, 3);
                    graphics.drawImage(canvas.aboutUs, itemX, itemY + step, 3);
                    graphics.drawImage(canvas.help, itemX, itemY + 2 * step, 3);
                    graphics.drawImage(canvas.score, itemX, itemY + 3 * step, 3);
                    if (canvas.soundOn) {
                        graphics.drawImage(canvas.soundImages[0], itemX, itemY + 4 * step, 3);
                    } else {
                        graphics.drawImage(canvas.soundImages[1], itemX, itemY + 4 * step, 3);
                    }
                    graphics.drawImage(canvas.exit, exitX, itemY + 5 * step, 3);
                    // Drawn after the items, so the menu effects appear on top of them.
                    r.drawMenuEffects(graphics);
                    break;
                }
                // Play and pause share one drawing routine in the Renderer.
                case 3:
                case 10:
                    r.drawGame(graphics);
                    break;
                case 6: {
                    // High score screen
                    graphics.drawImage(canvas.background, 0, 0, 20);
                    graphics.drawImage(canvas.highScoreText, (int) (canvas.screenWidth / 2.0F), (int) (canvas.screenHeight / 4.0F), 3);
                    graphics.drawImage(canvas.backArrow, (int) (canvas.screenWidth - canvas.backArrow.getWidth() / 2),
                            (int) (canvas.screenHeight - canvas.backArrow.getHeight() / 2), 3);
                    // The width is estimated as half a digit cell per character and used to centre
                    // the string. The string is drawn with the Graphics' current font. For
                    // example, 150 with a 10 px cell gives width 15, and x = 120 - 7 = 113 on a
                    // 240 px screen.
                    String text = new StringBuffer().append(canvas.highScore).append("").toString();
                    int textWidth = text.length() * (canvas.fontDigits[0].getWidth() / 2);
                    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(text, (int) (canvas.screenWidth / 2.0F - textWidth / 2), (int) (canvas.screenHeight / 4.0F + 50.0F), 0);
                    break;
                }
                case 8:
                    // Help screen
                    graphics.drawImage(canvas.background, 0, 0, 20);
                    graphics.drawImage(canvas.helpText, (int) canvas.screenWidth / 2, (int) canvas.screenHeight / 2, 3);
                    graphics.drawImage(canvas.backArrow, (int) (canvas.screenWidth - canvas.backArrow.getWidth() / 2),
                            (int) (canvas.screenHeight - canvas.backArrow.getHeight() / 2), 3);
                    break;
                case 11: {
                    // Game over screen
                    graphics.drawImage(canvas.background, 0, 0, 20);
                    graphics.drawImage(canvas.gameOver, (int) (canvas.screenWidth / 2.0F), (int) (canvas.screenHeight / 4.0F), 3);
                    graphics.drawImage(canvas.yourScore, (int) (canvas.screenWidth / 2.0F), (int) (canvas.screenHeight / 4.0F) + 50, 3);
                    graphics.drawImage(canvas.backArrow, (int) (canvas.screenWidth - canvas.backArrow.getWidth() / 2),
                            (int) (canvas.screenHeight - canvas.backArrow.getHeight() / 2), 3);
                    // Shows scores[30], the same slot the menu compares with the high score,
                    // centred the same way as on the high score screen.
                    String text = new StringBuffer().append(canvas.scores[30]).append("").toString();
                    int textWidth = text.length() * (canvas.fontDigits[0].getWidth() / 2);
                    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(text, (int) (canvas.screenWidth / 2.0F - textWidth / 2), (int) (canvas.screenHeight / 4.0F + 80.0F), 0);
                    break;
                }
                case 12:
                    // About us screen
                    graphics.drawImage(canvas.background, 0, 0, 20);
                    graphics.drawImage(canvas.aboutUsText, (int) canvas.screenWidth / 2, (int) canvas.screenHeight / 2, 3);
                    graphics.drawImage(canvas.backArrow, (int) (canvas.screenWidth - canvas.backArrow.getWidth() / 2),
                            (int) (canvas.screenHeight - canvas.backArrow.getHeight() / 2), 3);
                    break;
                case 13:
                    // Banner screen
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                    graphics.drawImage(canvas.banner, 0, (int) canvas.screenHeight / 4, 20);
                    graphics.drawImage(canvas.download, 4, (int) canvas.screenHeight - 35, 20);
                    graphics.drawImage(canvas.skip, (int) canvas.screenWidth - 60, (int) canvas.screenHeight - 35, 20);
                    break;
                default:
                    break;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Loops while gameThread still refers to the running thread, so replacing or clearing that
     * field ends the loop; an interrupt while sleeping also ends it. repaint only queues a paint,
     * so each frame sleeps the rest of frameDelay, or at least 5 ms when the frame ran over. For
     * example, a 3 ms frame sleeps 30 ms.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        long pauseTime = 0L;
        while (currentThread == this.gameThread) {
            long startTime = System.currentTimeMillis();
            repaint();
            long timeTaken;
            if ((timeTaken = System.currentTimeMillis() - startTime) < this.frameDelay) {
                try {
                    Thread.sleep(this.frameDelay - timeTaken);
                } catch (InterruptedException e) {
                    break;
                }
            } else {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // pauseTime adds up each frame's time and returns to 0 once it passes 1000 ms.
            if ((pauseTime += System.currentTimeMillis() - startTime) > 1000L) {
                pauseTime = 0;
            }
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * A press (type 0) clears the highlight and tests the point against each row, using the same
     * centres paint uses. Later rows are tested after earlier ones, so on overlap the later row
     * wins. A newly chosen row moves the Renderer's selection to that position as screen
     * fractions. A release (type 2) acts only if it still hits the row chosen on press; a press
     * dragged off the row does nothing. The highlight is then cleared. Always returns true.
     */
    private boolean handleMenuPointer(int type, int x, int y) {
        int previousSelection = this.menuSelection;
        if (type == 0) {
            this.menuSelection = 0;

            if (Renderer.hit(this.screenWidth - this.newGame.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 1;

                if (previousSelection != this.menuSelection) {
                    // Converts pixels to fractions; for example, a 240 px wide screen with a 100
                    // px item gives x 130 / 240 ≈ 0.54.
                    this.renderer.moveSelection((this.screenWidth - this.newGame.getWidth() - 10.0F) / this.screenWidth, (this.screenHeight / 3.0F - 15.0F) / this.screenHeight);
                }
            }

            if (Renderer.hit(this.screenWidth - this.aboutUs.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + this.newGame.getHeight() + 10.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 2;


                if (previousSelection != this.menuSelection) {
                    this.renderer.moveSelection((this.screenWidth - this.aboutUs.getWidth() - 10.0F) / this.screenWidth, (this.screenHeight / 3.0F - 15.0F + this.newGame.getHeight() + 10.0F) / this.screenHeight);
                }
            }

            if (Renderer.hit(this.screenWidth - this.help.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + 2 * this.newGame.getHeight() + 20.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 3;


                if (previousSelection != this.menuSelection) {
                    this.renderer.moveSelection((this.screenWidth - this.newGame.getWidth() - 10.0F) / this.screenWidth, (this.screenHeight / 3.0F - 15.0F + 2 * this.newGame.getHeight() + 20.0F) / this.screenHeight);
                }
            }

            if (Renderer.hit(this.screenWidth - this.score.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + 3 * this.newGame.getHeight() + 30.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 4;


                if (previousSelection != this.menuSelection) {
                    this.renderer.moveSelection((this.screenWidth - this.exit.getWidth() - 10.0F) / this.screenWidth, (this.screenHeight / 3.0F - 15.0F + 3 * this.newGame.getHeight() + 30.0F) / this.screenHeight);
                }
            }

            if (Renderer.hit(this.screenWidth - this.soundImages[0].getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + 4 * this.newGame.getHeight() + 40.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 5;


                if (previousSelection != this.menuSelection) {
                    this.renderer.moveSelection((this.screenWidth - this.soundImages[0].getWidth() - 10.0F) / this.screenWidth, (this.screenHeight / 3.0F - 15.0F + 4 * this.soundImages[0].getHeight() + 40.0F) / this.screenHeight);
                }
            }

            if (Renderer.hit(this.screenWidth - this.exit.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + 5 * this.newGame.getHeight() + 50.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                this.menuSelection = 6;


                if (previousSelection != this.menuSelection) {
                    this.renderer.moveSelection((this.screenWidth - this.exit.getWidth() - 10.0F) / this.screenWidth, (this.screenHeight / 3.0F - 15.0F + 5 * this.newGame.getHeight() + 50.0F) / this.screenHeight);
                }
            }
        }


        if (type == 2) {
            switch (this.menuSelection) {
                case 1:
                    if (Renderer.hit(this.screenWidth - this.newGame.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                        // Starts a new game by resetting the existing Renderer and switching to
                        // play.
                        this.renderer.reset();


                        this.state = 3;
                    }
                    break;
                case 2:
                    if (Renderer.hit(this.screenWidth - this.aboutUs.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + this.newGame.getHeight() + 10.0F, this.aboutUs.getWidth() / 2, this.aboutUs.getHeight() / 2, x, y, 5.0F)) {
                        this.state = 12;
                    }
                    break;
                case 3:
                    if (Renderer.hit(this.screenWidth - this.help.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + 2 * this.newGame.getHeight() + 20.0F, this.help.getWidth() / 2, this.help.getHeight() / 2, x, y, 5.0F)) {
                        this.state = 8;
                    }
                    break;
                case 4:
                    if (Renderer.hit(this.screenWidth - this.score.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + 3 * this.newGame.getHeight() + 30.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                        // Same high score update as the keypad path, before the high score screen
                        // is shown.
                        if (this.highScore < this.scores[30]) {
                            this.highScore = this.scores[30];
                            saveScore(new StringBuffer().append(this.scores[30]).append("").toString());
                        }
                        this.state = 6;
                    }
                    break;
                case 5:
                    if (Renderer.hit(this.screenWidth - this.soundImages[0].getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + 4 * this.newGame.getHeight() + 40.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                        this.soundOn = (!this.soundOn);
                    }
                    break;
                case 6:
                    if (Renderer.hit(this.screenWidth - this.exit.getWidth() - 10.0F, this.screenHeight / 3.0F - 15.0F + 5 * this.newGame.getHeight() + 50.0F, this.newGame.getWidth() / 2, this.newGame.getHeight() / 2, x, y, 5.0F)) {
                        midlet.notifyDestroyed();
                    }
                    break;
                default:
                    break;
            }

            this.menuSelection = 0;
        }

        return true;
    }

    /**
     * Nothing plays while soundOn is false. A null slot or an index outside 0 to 3 throws, and the
     * catch swallows it.
     */
    public final void playSound(int soundID) {
        try {
            if (soundOn) {
                // A player returns to PREFETCHED after playing to the end.
                // Such a player is closed and rebuilt from its file before starting. A player in
                // any other state is just started.
                if ((sounds[soundID] != null) && (this.sounds[soundID].getState() == Player.PREFETCHED)) {
                    this.sounds[soundID].close();
                    switch (soundID) {
                        case 0:
                            this.sounds[0] = Manager.createPlayer(getClass().getResourceAsStream("/Pin.wav"), "audio/x-wav");
                            break;
                        case 1:
                            this.sounds[1] = Manager.createPlayer(getClass().getResourceAsStream("/Throw.wav"), "audio/x-wav");
                            break;
                        case 2:
                            this.sounds[2] = Manager.createPlayer(getClass().getResourceAsStream("/Gutter.wav"), "audio/x-wav");
                            break;
                        case 3:
                            this.sounds[3] = Manager.createPlayer(getClass().getResourceAsStream("/Strike.wav"), "audio/x-wav");
                            break;
                    }
                }
                this.sounds[soundID].start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops each player in index order. A null slot throws and ends the loop, so later players are
     * not stopped.
     */
    public final void stopSounds() {
        try {
            for (int i = 0; i < this.sounds.length; i++) {
                this.sounds[i].stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads records 1 to n, and each parsed value overwrites storedScore, so the last one wins.
     * The buffer starts at 5 bytes and grows when a record is larger. For example, the record
     * "250" gives size 3 and the value 250. Any failure, including a null store, returns the value
     * kept from before.
     */
    private int readStoredScore() {
        try {
            byte[] data = new byte[5];
            for (int i = 1; i <= this.scoreRecords.getNumRecords(); i++) {
                if (this.scoreRecords.getRecordSize(i) > data.length) {
                    data = new byte[this.scoreRecords.getRecordSize(i)];
                }
                int size = this.scoreRecords.getRecord(i, data, 0);

                this.storedScore = Integer.parseInt(new String(data, 0, size));
            }
        } catch (Exception e) {
        }
        return this.storedScore;
    }

    /**
     * Compares with the stored value, not with highScore. When the new score is larger, the whole
     * store is deleted and reopened with one record. A theScore that is not a number throws
     * NumberFormatException to the caller, as this parse is outside the try.
     */
    public final void saveScore(String theScore) {
        int score;
        if ((score = Integer.parseInt(theScore)) > readStoredScore()) {

            // listRecordStores returns null when this application owns no record stores, so the
            // delete is skipped in that case.
            if (RecordStore.listRecordStores() != null) {
                try {
                    this.scoreRecords.closeRecordStore();
                    RecordStore.deleteRecordStore("Bowling");
                } catch (Exception e) {
                }
            }
            String txt = new StringBuffer().append(score).append("").toString();
            byte[] data = txt.getBytes();
            try {
                this.scoreRecords = RecordStore.openRecordStore("Bowling", true);
                this.scoreRecords.addRecord(data, 0, data.length);
            } catch (Exception e) {
            }
        }
    }

    // Rotates the image by 180 degrees
    private static Image rotateImage(Image sourceImage, int angle) {
        // Reads one row at a time and writes the pixel at linear index i to width*height-1-i. This
        // reverses both rows and columns. For example, in a 3x2 image the top-left pixel (i = 0)
        // ends at index 5, the bottom-right. Alpha is kept because the result is built with
        // processAlpha true.
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();

        int[] srcPixels = new int[width];
        int[] desPixels = new int[width * height];

        int i = 0;
        int j = 0;


        for (int lineIndex = 0; lineIndex < height; lineIndex++) {
            sourceImage.getRGB(srcPixels, 0, width, 0, lineIndex, width, 1);

            for (int i1 = 0; i1 < width; i1++) {
                i = lineIndex * width + i1;

                j = width * height - i - 1;

                desPixels[j] = srcPixels[i1];
            }
        }

        return Image.createRGBImage(desPixels, width, height, true);
    }

    /**
     * Asks the platform to open a fixed store web page. Any exception from the request is
     * swallowed.
     */
    public final void openStore() {
        try {
            midlet.platformRequest("http://store.ovi.com/publisher/Example%20Games/");
        } catch (Exception e) {
        }
    }
}
