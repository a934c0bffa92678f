/*
 * Runs a portrait-only jumping game on a GameCanvas: a sprite bounces up a recycled stack of
 * platforms, collects pickups that fill an energy bar, avoids falling hazards and wind, and
 * advances through twelve levels to an ending scroll. The constructor starts a thread whose run
 * loop dispatches on gameState: 12 and 13 are staged loading screens, 1 is play through updateCow,
 * updateLevelProgress and onGameFrame, and 0 is handed to GameView. Key and pointer callbacks only
 * set shared fields that the loop reads on its next frame. A level starts with initLevel, which
 * builds the sprites, and then loadLevelSettings.
 */
package Main;

import com.nokia.mid.ui.DeviceControl;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class CowGameCanvas
extends GameCanvas
implements Runnable {
    /**
     * The image fields are static and shared by every instance. Most are filled in three stages of
     * the gameState 12 loading screen, and freeGameImages nulls most of them again, so drawing
     * code may run only after that loading has finished. backgroundImage is painted full-screen
     * first on each unpaused play frame. It is chosen by level in loadLevelSettings, in the
     * stage-20 load, and early in updateLevelProgress.
     */
    private static Image backgroundImage;
    /**
     * Drawn full-screen in place of the game scene while paused, under the five-entry pause menu.
     */
    private static Image backImage;
    /**
     * overBirdImage and overBackImage are loaded only when the level 12 bar is drained to zero,
     * and they drive the ending scroll; freeGameImages does not clear them.
     */
    private static Image overBirdImage;
    private static Image overBackImage;
    /**
     * Side strip drawn at both screen edges for levels 5 to 10, both behind and in front of the
     * sprites. Its file index is (level - 1) / 3, so levels 5-7 use 1 and levels 8-10 use 2.
     */
    private static Image scrollImage;
    /**
     * The soft-key images also size the touch zones in pointerPressed and set how far the
     * auto-hiding left key slides. They must therefore be loaded before any play frame; the
     * constructor and the stage-20 load both load them.
     */
    private static Image softRightImage;
    private static Image softLeftImage;
    /**
     * Holds ten equal rows. An effect draws row effectRow and then row effectRow + 1. It is
     * replaced by a different sheet at levels 6 and 9.
     */
    private static Image effectImage;
    private static Image loadBackImage;
    /**
     * Its width marks the end of both loading screens: loadProgress grows by 10 a frame, and the
     * screen ends once it reaches this width. The width must exceed the last stage threshold (60
     * when entering a level), or that stage is skipped.
     */
    private static Image loadingImage;
    private static Image loadingBarImage;
    private static Image loadFrameImage;
    private static Image levelImage;
    /**
     * Treated as 11 equal-width cells. A digit is shown by clipping to one cell and drawing the
     * image shifted left by a multiple of the cell width.
     */
    private static Image levelNumbersImage;
    private static Image gameMenuImage;
    private static Image menuCowImage;
    private static Image cowImage;
    private static Image barrierImage;
    private static Image itemImage;
    private static Image gameOverImage;
    private static Image fireImage;
    /**
     * Each is a single energy unit. The bar draws energyMax empty units and then draws score full
     * units over them from the same left edge.
     */
    private static Image progressFullImage;
    private static Image progressEmptyImage;
    private static Image stoneImage;
    /**
     * Supplies the three falling-hazard frames, each an eighth of the image width and half its
     * height.
     */
    private static Image itemSheetImage;
    private static Image cloudImage;
    private static Image shadowImage;
    private static Image windImage;
    /**
     * Mirrored copy of windImage, made at the stage-60 load and used for rightward gusts
     * (windDirection 1).
     */
    private static Image windImageFlipped;
    private String notSupportedText = "This game doesn\u2019t support horizontal screen mode, please change to vertical screen mode.\n";
    /**
     * Rebuilt on each landscape frame by wrapping notSupportedText to three quarters of the screen
     * width.
     */
    private Vector textLines = new Vector();
    private int screenWidth = GameConfig.screenWidth;
    private int screenHeight = GameConfig.screenHeight;
    /**
     * When true, run swaps the left and right soft-key images between the two sides; the touch
     * zones in pointerPressed do not read it.
     */
    private static boolean swapSoftKeys = false;
    /**
     * Selects what run does each frame: 0 hands control to GameView, 1 is play, 12 loads into a
     * level and 13 loads back to the menu. The key and paint handlers also accept 10 as a play
     * state.
     */
    int gameState = 0;
    /**
     * Width in pixels of the loading bar revealed so far. Loading stages fire on exact values (20,
     * 40 and 60, or 30 and 50), so the step of 10 must keep landing on them.
     */
    private int loadProgress = 0;
    /**
     * Vertical offset of the scrolling side strips, kept within 0..screenHeight. Rising adds the
     * speed and wraps to 0 at screenHeight; falling subtracts it and wraps to screenHeight at 0.
     */
    private int scrollOffset = 0;
    /**
     * Upward speed given at each bounce. updateCow lowers verticalSpeed by one before each move,
     * so a bounce at 20 rises 19+18+...+1 = 190 pixels over 20 frames before falling starts.
     */
    private int jumpSpeed = 20;
    /**
     * Weaker bounce speed given only by frame-4 barriers.
     */
    private int smallJumpSpeed = 15;
    /**
     * Signed per-frame vertical speed. It is positive while rising and set to -jumpSpeed / 3 while
     * falling, so the world scrolls up at that rate.
     */
    private int verticalSpeed = 0;
    /**
     * Current level, from 1 to 12. It indexes bestTimes, which has 13 slots, so index 12 is valid.
     */
    int level = 1;
    /**
     * Fastest elapsedSeconds recorded per level, where 0 means none has been recorded. The array
     * is static and the constructor zeroes it.
     */
    static int[] bestTimes = new int[13];
    /**
     * Each row is {x, y, width, height} of one frame in cowImage; the height in row 0 also places
     * the wind overlay.
     */
    private int[][] cowFrames;
    private GameView gameView;
    private Random random = new Random();
    /**
     * The player sprite. Its x wraps between 0 and screenWidth, and its y decides when the world
     * scrolls instead of the sprite moving.
     */
    private EffectSprite cow;
    /**
     * Two-frame animation orders for the player: the first serves levels 1-5, the second levels
     * 6-8 and the third levels 9-12, as set in loadLevelSettings.
     */
    private int[] cowFrameOrder1 = new int[]{0, 1};
    private int[] cowFrameOrder2 = new int[]{2, 3};
    private int[] cowFrameOrder3 = new int[]{4, 5};
    /**
     * Pixels per frame of steering; it also sets the cap on wind force.
     */
    private int horizontalSpeed = 12;
    /**
     * Pixels per frame while falling. It is also the landing tolerance below a barrier's y.
     */
    private int fallSpeed = 18;
    /**
     * Length of the energy bar and the score needed to finish a level. It is 20 below level 4;
     * from level 4 on, updateLevelProgress grows it by one per frame up to 30.
     */
    private int energyMax = 20;
    private boolean movingLeft = false;
    private boolean movingRight = false;
    /**
     * Phase 0 drops the sprite to the bottom, phase 1 waits two seconds with the level banner, and
     * phase 2 is active play. Hazards, input, countdown and wind act only in phase 2.
     */
    private int phase = 0;
    /**
     * 0 while rising and 1 while falling. Only a falling sprite can land on a barrier, and the
     * recycling of off-screen objects depends on this value.
     */
    private int jumpState = 0;
    /**
     * phaseStartTime, phaseNowTime and phaseSeconds time the two-second wait of phase 1 in whole
     * seconds.
     */
    private long phaseStartTime = 0L;
    private long phaseNowTime = 0L;
    private int phaseSeconds = 0;
    /**
     * barriers, barrierSpeeds, barrierTimers, cloudSprites and shadowSprites are parallel arrays
     * indexed together, and updateCow also indexes items inside the barrier loop, so all of them
     * must be at least as long as barriers. Index order is cyclic: i + 1 (mod 15) sits one step
     * higher in the stack, so i - 1 of the bottom barrier is the top one.
     */
    private AnimSprite[] barriers = new AnimSprite[15];
    /**
     * Scratch space for a freshly rolled x. It is overwritten many times per frame and is only
     * meaningful just after it is set.
     */
    private int barrierX = 0;
    /**
     * Accumulates the height of the stack while initLevel places barriers upward from the bottom.
     */
    private int barrierOffsetY = 0;
    /**
     * Horizontal speed from 2 to 4, used only by barriers showing frame 4, which slide and turn at
     * the screen edges.
     */
    private int[] barrierSpeeds = new int[15];
    private int[][] barrierFrames;
    /**
     * Extra vertical gap between barriers: 0 on levels 1-9, and one barrier frame height
     * (barrierImage height / 5) on levels 10-12.
     */
    private int barrierExtraGap = 0;
    /**
     * Frames counted since each barrier's last frame-4 bounce. A frame-4 barrier that vanished
     * after being stepped on becomes visible again once its count passes 30.
     */
    private int[] barrierTimers = new int[15];
    private Sprite[] cloudSprites = new Sprite[15];
    private int[][] cloudFrames;
    /**
     * Each of the four cloud frames appears for two ticks; shadowFrameOrder follows the same
     * pattern.
     */
    private int[] cloudFrameOrder = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
    private Sprite[] shadowSprites = new Sprite[15];
    private int[][] shadowFrames;
    private int[] shadowFrameOrder = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
    /**
     * Fifteen collectible pickups, recycled in the same cyclic stack order as the barriers.
     */
    private EnemySprite[] items = new EnemySprite[15];
    private int[][] itemFrames;
    private int itemX = 0;
    private int itemOffsetY = 0;
    /**
     * Maps a random index to an item frame. Frame 11 is skipped, so indices 0-10 give frames 0-10
     * and indices 11-15 give frames 12-16.
     */
    private int[] itemFrameIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16};
    /**
     * Limits which bad items (frames 13-16) can appear. A respawn picks index 11 + r with r below
     * 5 - itemFrameLimit, so 4 gives only frame 12, 3 gives 12-13, 2 gives 12-14, 1 gives 12-15
     * and 0 gives 12-16. initLevel instead trims this many entries off the end of itemFrameIds.
     */
    private int itemFrameLimit = 4;
    /**
     * Current energy. It is clamped at 0 and is drained to 0 after a level is finished. bonusA and
     * bonusB are decremented alongside it and floored at 0.
     */
    int score = 0;
    int bonusA = 0;
    int bonusB = 0;
    /**
     * Set once score reaches energyMax. It stops player control and starts the drain in
     * updateLevelProgress.
     */
    private boolean levelComplete = false;
    /**
     * timerStart and timerPaused drive the 15-second empty-bar countdown. The pause and resume
     * arithmetic leaves timerPaused holding the total paused milliseconds: a pause at t1 stores
     * t1, a resume at t2 stores t2 - t1, and the countdown is measured from timerStart +
     * timerPaused.
     */
    private long timerStart = 0L;
    private long timerPaused = 0L;
    /**
     * Chooses a pair of rows in effectImage: 0 for an ordinary pickup, 2 for a frame-6 pickup, 4
     * for a special item, boost or shield, 6 for a hazard hit and 8 for a bad pickup.
     */
    private int effectRow = 0;
    /**
     * effectTicks counts frames since the effect began, and effectActive allows drawing until tick
     * 7.
     */
    private int effectTicks = 0;
    private boolean effectActive = false;
    /**
     * paused and menuIndex (0-4) are read and written both by the event callbacks and by the run
     * loop.
     */
    boolean paused = false;
    int menuIndex = 0;
    private boolean unusedFlag = false;
    private boolean gameOver = false;
    /**
     * Whole seconds spent on the level excluding pauses. It is recomputed on each unpaused play
     * frame and saved to bestTimes on completion.
     */
    int elapsedSeconds = 60;
    /**
     * levelStartTime and pausedTime use the same pause arithmetic as timerStart and timerPaused,
     * but feed elapsedSeconds.
     */
    private long levelStartTime = 0L;
    private long pausedTime = 0L;
    /**
     * Set by picking up frame 12. While set it blocks hazard hits and bad-item losses until
     * onGameFrame ends it.
     */
    private boolean shieldActive = false;
    /**
     * Set by key -5 or an upward swipe and cleared when the rise ends. While set it gives the same
     * protection as the shield.
     */
    private boolean boosting = false;
    private int[][] fallingItemFrames;
    /**
     * Ten falling hazards and ten stones. onGameFrame indexes stones inside the falling-item loop,
     * so both arrays must stay the same length.
     */
    private EnemySprite[] fallingItems = new EnemySprite[10];
    private int[] fallingItemFrameIds = new int[]{0, 1, 2};
    /**
     * Largest random gap between consecutive start heights. Each hazard starts above the previous
     * one, so the start y values decrease with index.
     */
    private int fallingItemSpacing = 0;
    /**
     * Start y of each hazard. It is reused when a hazard falls past the bottom, so the hazard
     * re-enters from the same height.
     */
    private int[] fallingItemStartY = new int[10];
    private int[][] stoneFrames;
    private EnemySprite[] stones = new EnemySprite[10];
    /**
     * Three stone animations, each showing three frames for two ticks apiece; a respawning stone
     * picks one at random.
     */
    private int[][] stoneFrameOrders = new int[][]{{0, 0, 1, 1, 2, 2}, {3, 3, 4, 4, 5, 5}, {6, 6, 7, 7, 8, 8}};
    private int stoneSpacing = 0;
    private int[] stoneStartY = new int[10];
    /**
     * Frames since the last pickup. After energyMax * 3 frames (60 at an energy target of 20) one
     * unit of energy is lost.
     */
    private int decayTicks = 0;
    /**
     * windTicks counts frames before a gust roll. windDirection holds the roll, and only 1 and -1
     * start a gust.
     */
    private int windTicks = 0;
    private int windDirection = 0;
    /**
     * windForce is the extra x movement per frame and windDuration the length of the gust.
     * windFrame (0-4) and windFrameTicks animate the overlay, and windOffsetX/Y move its second
     * copy.
     */
    private int windForce = 0;
    private int windDuration = 0;
    private int windFrame = 0;
    private int windFrameTicks = 0;
    private int windOffsetX = 0;
    private int windOffsetY = 0;
    /**
     * endingShown replaces all play drawing with the ending scroll. endingFrame alternates between
     * the two bird frames, and endingScrollX moves the background left.
     */
    private boolean endingShown = false;
    private int endingFrame = 0;
    private int endingScrollX = 0;
    private AccelerometerListener accelerometer;
    private Thread gameThread;
    /**
     * Position where a frame 7-10 item was collected. A value of -100 in both fields means no
     * popup is drawn.
     */
    private int pickupX = 0;
    private int pickupY = 0;
    /**
     * Frames counted toward the next one-unit drain after a level is finished; one unit is drained
     * every second frame.
     */
    private int drainTicks = 0;
    private boolean running = true;
    private int endingTicks = 0;
    /**
     * softKeyDelay is how many seconds the left soft key stays up, and softKeySecondsLeft counts
     * down from softKeyShowTime.
     */
    private int softKeyDelay = 3;
    private int softKeySecondsLeft = 3;
    private long softKeyShowTime = 0L;
    /**
     * softKeyHidden starts the slide. softKeyOffset is how far the key has slid: 0 is fully shown
     * and the image height is fully hidden.
     */
    private boolean softKeyHidden = false;
    private int softKeyOffset = 0;
    /**
     * While score is 0, the bar is drawn on ticks 0-3 of every 8, so it blinks.
     */
    private int blinkTicks = 0;
    /**
     * Start time of the shield. It is also reset when key -5 starts a boost, and onGameFrame ends
     * the shield from it.
     */
    private long boostStartTime = System.currentTimeMillis();
    /**
     * Alternates between 0 and 1 on each release while paused: a tap at 0 highlights a menu entry,
     * and a tap at 1 activates it.
     */
    private int menuTapCount = 0;
    /**
     * Y where a touch in the play area began. On release it is compared with the lift point to
     * detect an upward swipe.
     */
    private int touchStartY = 0;

    /**
     * Creates the canvas with key events delivered to keyPressed and sets up GameView with a
     * reference back to this canvas. It also creates the tilt listener, loads the images the
     * loading screen and soft keys need, and zeroes the shared bestTimes table. The thread starts
     * last, so run sees every field already set.
     */
    protected CowGameCanvas(boolean flag) {
        super(false);
        this.setFullScreenMode(true);
        this.gameView = new GameView(this);
        this.accelerometer = new AccelerometerListener();
        CowGameCanvas.loadLoadingImages();
        softRightImage = GameUtil.loadImage("/softr.png");
        softLeftImage = GameUtil.loadImage("/softl.png");
        for (int i = 0; i < bestTimes.length; ++i) {
            CowGameCanvas.bestTimes[i] = 0;
        }
        this.gameState = 0;
        // gameState 0 with GameView in state 21 means GameView updates and paints the first
        // frames.
        this.gameView.state = 21;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Resets all per-level state and rebuilds every sprite with a random layout. It needs
     * cowImage, barrierImage, itemImage, cloudImage, shadowImage, stoneImage and itemSheetImage
     * already loaded, which the stage-60 load ensures. It must be followed by loadLevelSettings,
     * which works on the sprites built here. level is not reset, so the restart option keeps the
     * current level.
     */
    private void initLevel() {
        this.paused = false;
        this.menuIndex = 0;
        this.decayTicks = 0;
        this.gameOver = false;
        this.energyMax = 20;
        // Hazard spacing starts at one and a half screens, for example 480 pixels on a 320-pixel
        // screen; loadLevelSettings may narrow it per level.
        this.fallingItemSpacing = this.screenHeight * 3 / 2;
        for (int i = 0; i < this.fallingItems.length; ++i) {
            this.fallingItemStartY[i] = 0;
        }
        this.stoneSpacing = this.screenHeight * 3 / 2;
        for (int i = 0; i < this.stones.length; ++i) {
            this.stoneStartY[i] = 0;
        }
        // loadLevelSettings overwrites horizontalSpeed and fallSpeed for every level from 1 to 12,
        // so these values hold only until it runs.
        this.horizontalSpeed = 8;
        this.fallSpeed = 10;
        this.movingLeft = false;
        this.movingRight = false;
        this.phase = 0;
        this.jumpState = 0;
        this.phaseStartTime = 0L;
        this.phaseNowTime = 0L;
        this.phaseSeconds = 0;
        this.barrierX = 0;
        this.barrierOffsetY = 0;
        this.itemX = 0;
        this.itemOffsetY = 0;
        this.itemFrameLimit = 4;
        this.score = 0;
        this.bonusA = 0;
        this.bonusB = 0;
        this.levelComplete = false;
        this.effectRow = 0;
        this.effectTicks = 0;
        this.effectActive = false;
        this.elapsedSeconds = 60;
        this.levelStartTime = System.currentTimeMillis();
        this.pausedTime = 0L;
        this.shieldActive = false;
        this.boosting = false;
        this.windTicks = 0;
        this.windDirection = 0;
        this.windForce = 0;
        this.windDuration = 0;
        this.windFrameTicks = 0;
        this.windOffsetX = 0;
        this.windOffsetY = 0;
        this.endingShown = false;
        this.endingFrame = 0;
        this.endingScrollX = 0;
        this.cowFrames = new int[][]{{19, 10, 58, 36}, {19, 76, 61, 39}, {10, 132, 66, 41}, {11, 197, 76, 41}, {7, 244, 83, 55}, {6, 307, 83, 57}};
        this.cow = new EffectSprite(cowImage, this.cowFrames);
        // Starts at the horizontal centre and two thirds of the way down (screenHeight / 3 << 1,
        // which is 212 on a 320 screen); phase 0 then drops the sprite to the bottom.
        this.cow.setPosition(this.screenWidth / 2, this.screenHeight / 3 << 1);
        this.cow.setFrameOrder(this.cowFrameOrder1);
        this.barrierFrames = new int[][]{{3, 6, 89, 34}, {8, 55, 80, 22}, {9, 107, 78, 11}, {9, 150, 78, 14}, {6, 191, 87, 24}};
        if (this.level != 10 && this.level != 11 && this.level != 12) {
            this.barrierExtraGap = 0;
        } else {
            this.barrierExtraGap = barrierImage.getHeight() / 5;
        }
        // Builds the stack from the bottom up. Each barrier sits a further random 0 to h-1 pixels,
        // plus barrierExtraGap, plus h above the last, where h is barrierImage height / 5 (one
        // barrier frame). With h = 40 and no extra gap each step is 40-79 pixels, so the 15
        // barriers reach 600-1185 pixels above the bottom edge.
        for (int i = 0; i < this.barriers.length; ++i) {
            // Java's % keeps the sign of nextInt(), so Math.abs reflects negative results. For
            // example, a width of 240 and an image width of 100 give a remainder of -139..139;
            // adding 50 and taking abs puts x in 0..189.
            this.barrierX = Math.abs(this.random.nextInt() % (this.screenWidth - barrierImage.getWidth()) + barrierImage.getWidth() / 2);
            this.barrierOffsetY += Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5;
            this.barriers[i] = new AnimSprite(barrierImage, this.barrierFrames);
            this.barriers[i].setPosition(this.barrierX, this.screenHeight - this.barrierOffsetY);
            // Math.abs(nextInt() % 3) is 0-2, so the sideways speed is 2-4.
            this.barrierSpeeds[i] = Math.abs(this.random.nextInt() % 3) + 2;
            this.chooseBarrierFrame(i);
            this.barrierTimers[i] = 0;
        }
        this.itemFrames = new int[][]{{8, 8, 25, 25}, {45, 8, 27, 24}, {78, 9, 39, 25}, {121, 10, 32, 24}, {159, 1, 34, 38}, {201, 10, 27, 23}, {235, 4, 38, 34}, {278, 8, 27, 26}, {318, 7, 28, 26}, {355, 8, 28, 26}, {394, 8, 28, 26}, {427, 1, 42, 38}, {474, 6, 29, 29}, {509, 6, 32, 29}, {552, 5, 22, 31}, {586, 10, 36, 21}, {629, 4, 27, 33}};
        for (int i = 0; i < this.items.length; ++i) {
            // itemImage is a 17-cell strip, so its width / 17 is one cell; x is a reflected random
            // value offset by two cells.
            this.itemX = Math.abs(this.random.nextInt() % (this.screenWidth - (itemImage.getWidth() / 17 << 2)) + (itemImage.getWidth() / 17 << 1));
            // Items stack upward at steps of twice the strip height plus up to a tenth of the
            // screen.
            this.itemOffsetY += Math.abs(this.random.nextInt() % (this.screenHeight / 10)) + (itemImage.getHeight() << 1);
            this.items[i] = new EnemySprite(itemImage, this.itemFrames);
            this.items[i].setPosition(this.itemX, this.screenHeight - this.itemOffsetY);
            // The index range is itemFrameIds.length - itemFrameLimit. With the level-1 limit of 4
            // that is indices 0-11, which give frames 0-10 or 12.
            this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - this.itemFrameLimit))]));
        }
        // Frame 12 is not allowed in the opening layout: on level 2 it becomes bad item 13, and on
        // other levels ordinary item 6.
        if (this.level == 2) {
            for (int i = 0; i < this.items.length; ++i) {
                if (this.items[i].frameIndex == 12) {
                    this.items[i].setFrame(13);
                }
            }
        } else {
            for (int i = 0; i < this.items.length; ++i) {
                if (this.items[i].frameIndex == 12) {
                    this.items[i].setFrame(6);
                }
            }
        }
        // The cloud and shadow sheets are each four equal horizontal bands stacked vertically.
        this.cloudFrames = new int[][]{{0, 0, cloudImage.getWidth(), cloudImage.getHeight() / 4}, {0, cloudImage.getHeight() / 4, cloudImage.getWidth(), cloudImage.getHeight() / 4}, {0, cloudImage.getHeight() / 4 << 1, cloudImage.getWidth(), cloudImage.getHeight() / 4}, {0, cloudImage.getHeight() / 4 * 3, cloudImage.getWidth(), cloudImage.getHeight() / 4}};
        for (int i = 0; i < this.cloudSprites.length; ++i) {
            this.cloudSprites[i] = new Sprite(cloudImage, this.cloudFrames);
            this.cloudSprites[i].setFrameOrder(this.cloudFrameOrder);
            // Overlays wait off-screen and hidden until a barrier is stepped on.
            this.cloudSprites[i].setPosition(-100, -100);
            this.cloudSprites[i].visible = false;
        }
        this.shadowFrames = new int[][]{{0, 0, shadowImage.getWidth(), shadowImage.getHeight() / 4}, {0, shadowImage.getHeight() / 4, shadowImage.getWidth(), shadowImage.getHeight() / 4}, {0, shadowImage.getHeight() / 4 << 1, shadowImage.getWidth(), shadowImage.getHeight() / 4}, {0, shadowImage.getHeight() / 4 * 3, shadowImage.getWidth(), shadowImage.getHeight() / 4}};
        for (int i = 0; i < this.shadowSprites.length; ++i) {
            this.shadowSprites[i] = new Sprite(shadowImage, this.shadowFrames);
            this.shadowSprites[i].setFrameOrder(this.shadowFrameOrder);
            this.shadowSprites[i].setPosition(-100, -100);
            this.shadowSprites[i].visible = false;
        }
        this.stoneFrames = new int[][]{{10, 10, 34, 34}, {10, 62, 35, 35}, {10, 115, 36, 35}, {63, 10, 34, 33}, {62, 63, 34, 32}, {63, 116, 34, 31}, {113, 7, 38, 38}, {112, 61, 38, 37}, {114, 113, 36, 37}};
        // Three frames across the top half of itemSheetImage, each an eighth of the image width.
        this.fallingItemFrames = new int[][]{{0, 0, itemSheetImage.getWidth() / 4 / 2, itemSheetImage.getHeight() / 2}, {itemSheetImage.getWidth() / 4 / 2, 0, itemSheetImage.getWidth() / 4 / 2, itemSheetImage.getHeight() / 2}, {itemSheetImage.getWidth() / 4, 0, itemSheetImage.getWidth() / 4 / 2, itemSheetImage.getHeight() / 2}};
        for (int i = 0; i < this.fallingItems.length; ++i) {
            this.fallingItems[i] = new EnemySprite(itemSheetImage, this.fallingItemFrames);
            this.fallingItems[i].setFrame(0);
            // Hazards get a position at level start only from level 3 up, excluding 4, 5 and 8; on
            // other levels this loop only sets frame 0.
            if (this.level >= 3 && this.level != 4 && this.level != 5 && this.level != 8) {
                // x lies within roughly one frame width of the edges. For example, a width of 240
                // and a frame width of 20 give a remainder of -199..199; adding 20 and taking abs
                // gives 0..219.
                this.fallingItems[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.fallingItemFrames[0][2] << 1)) + this.fallingItemFrames[0][2]);
                if (i == 0) {
                    // Start heights chain upward above the screen: the first is up to one spacing
                    // above 0, and each following one is up to one spacing above the previous.
                    this.fallingItemStartY[i] = -Math.abs(this.random.nextInt() % this.fallingItemSpacing);
                } else {
                    this.fallingItemStartY[i] = this.fallingItemStartY[i - 1] - Math.abs(this.random.nextInt() % this.fallingItemSpacing);
                }
                this.fallingItems[i].y = this.fallingItemStartY[i];
                // state serves as the hazard's fall speed in pixels per frame. It is 5-12 here and
                // is re-rolled to 10-19 by loadLevelSettings and on respawn.
                this.fallingItems[i].state = Math.abs(this.random.nextInt() % 8) + 5;
            }
        }
        for (int i = 0; i < this.stones.length; ++i) {
            this.stones[i] = new EnemySprite(stoneImage, this.stoneFrames);
            this.stones[i].setFrameOrder(this.stoneFrameOrders[0]);
            if (this.level >= 3 && this.level != 4 && this.level != 5 && this.level != 8) {
                this.stones[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.stoneFrames[0][2] << 1)) + this.stoneFrames[0][2]);
                if (i == 0) {
                    this.stoneStartY[i] = -Math.abs(this.random.nextInt() % this.stoneSpacing);
                } else {
                    this.stoneStartY[i] = this.stoneStartY[i - 1] - Math.abs(this.random.nextInt() % this.stoneSpacing);
                }
                this.stones[i].y = this.stoneStartY[i];
                this.stones[i].state = Math.abs(this.random.nextInt() % 8) + 5;
            }
        }
        // Restarts the 15-second empty-bar countdown; phase 1 restarts it again when play begins.
        this.timerPaused = 0L;
        this.timerStart = System.currentTimeMillis();
    }

    /**
     * Handles keys on the event thread by setting flags that the game loop reads; menu states are
     * passed to GameView. In play, -6 and -7 are the soft keys that match the bottom-left and
     * bottom-right touch zones. -5 boosts or confirms a pause-menu entry, -1/50 and -2/56 move the
     * pause highlight, and -3/52 and -4/54 steer.
     */
    protected final void keyPressed(int keyCode) {
        switch (this.gameState) {
            case 0: {
                this.gameView.handleKey(keyCode);
                return;
            }
            case 1: 
            case 10: {
                // Keys are ignored while the ending scroll plays.
                if (this.endingShown) break;
                switch (keyCode) {
                    // -7 resumes from pause. It restarts tilt input, turns the stored pause stamps
                    // into accumulated pause durations, and restarts music at volume volumeLevel *
                    // 100 / 8 (level 8 gives 100).
                    case -7: {
                        if (this.paused) {
                            AccelerometerListener.stopListening();
                            this.accelerometer.resumeListening();
                            this.pausedTime = System.currentTimeMillis() - this.pausedTime;
                            this.timerPaused = System.currentTimeMillis() - this.timerPaused;
                            this.paused = false;
                            this.gameView.music.play(-1, this.gameView.volumeLevel * 100 / 8);
                            this.gameView.releaseImages();
                        }
                        break;
                    }
                    case -6: {
                        // -6 acts only in phase 2.
                        if (this.phase != 2) break;
                        if (!this.paused && !this.levelComplete) {
                            // Every press shows the auto-hiding soft key again. Because
                            // softKeyHidden has just been cleared, the pause below happens only
                            // when softKeyOffset is already 0. A press while the key has slid away
                            // just brings it back, and a second press pauses.
                            this.softKeyDelay = 3;
                            this.softKeySecondsLeft = 3;
                            this.softKeyShowTime = System.currentTimeMillis();
                            this.softKeyHidden = false;
                            if (this.softKeyOffset == 0 && !this.softKeyHidden) {
                                // Storing now minus the accumulated pause in both stamps lets the
                                // resume compute the new total as now minus the stamp.
                                this.pausedTime = System.currentTimeMillis() - this.pausedTime;
                                this.timerPaused = System.currentTimeMillis() - this.timerPaused;
                                this.paused = true;
                                this.gameView.music.stop();
                                AccelerometerListener.stopListening();
                                System.gc();
                            }
                            break;
                        }
                        // Reached while paused, or while a level is finishing, and acts on the
                        // highlighted entry. Entry 0 restarts the current level. initLevel must
                        // run before loadLevelSettings, because loadLevelSettings sets frames and
                        // positions on the sprites initLevel creates.
                        if (this.menuIndex == 0) {
                            AccelerometerListener.stopListening();
                            this.accelerometer.resumeListening();
                            this.gameOver = false;
                            this.initLevel();
                            this.loadLevelSettings();
                            this.timerPaused = 0L;
                            this.gameOver = false;
                            this.timerStart = System.currentTimeMillis();
                            this.paused = false;
                            this.gameView.music.play(-1, this.gameView.volumeLevel * 100 / 8);
                            break;
                        }
                        // Entry 1 returns to the menu through the gameState 13 loading screen. Its
                        // images were freed after the previous loading screen, so they are
                        // reloaded first.
                        if (this.menuIndex == 1) {
                            CowGameCanvas.loadLoadingImages();
                            this.gameState = 13;
                            this.paused = false;
                            break;
                        }
                        // Entries 2-4 switch straight to GameView screens; entries 3 and 4 also
                        // rewrap their text and scroll it back to the top.
                        if (this.menuIndex == 2) {
                            this.gameView.loadMenuImages();
                            this.gameView.state = 3;
                            this.gameState = 0;
                            break;
                        }
                        if (this.menuIndex == 3) {
                            this.gameView.loadTitleImages();
                            this.gameView.scrollY = 0;
                            this.gameView.lines = GameUtil.wrapText(this.gameView.aboutText, GameView.textFont, this.gameView.wrapWidth, " ");
                            this.gameView.state = 5;
                            this.gameState = 0;
                            break;
                        }
                        if (this.menuIndex == 4) {
                            this.gameView.loadTitleImages();
                            this.gameView.scrollY = 0;
                            this.gameView.lines = GameUtil.wrapText(this.gameView.descriptionText, GameView.textFont, this.gameView.wrapWidth, " ");
                            this.gameView.state = 4;
                            this.gameState = 0;
                        }
                        break;
                    }
                    case -5: {
                        // -5 in play starts a boost unless the game is over. While paused it
                        // confirms the highlighted entry just like -6, which is how a second tap
                        // on a menu entry activates it.
                        if (this.phase != 2) break;
                        if (!this.paused) {
                            if (!this.gameOver) {
                                this.boosting = true;
                                this.boostStartTime = System.currentTimeMillis();
                            }
                            break;
                        }
                        if (this.menuIndex == 0) {
                            AccelerometerListener.stopListening();
                            this.accelerometer.resumeListening();
                            this.gameOver = false;
                            this.initLevel();
                            this.loadLevelSettings();
                            this.timerPaused = 0L;
                            this.gameOver = false;
                            this.timerStart = System.currentTimeMillis();
                            this.paused = false;
                            this.gameView.music.play(-1, this.gameView.volumeLevel * 100 / 8);
                            break;
                        }
                        if (this.menuIndex == 1) {
                            CowGameCanvas.loadLoadingImages();
                            this.gameState = 13;
                            this.paused = false;
                            break;
                        }
                        if (this.menuIndex == 2) {
                            this.gameView.loadMenuImages();
                            this.gameView.state = 3;
                            this.gameState = 0;
                            break;
                        }
                        if (this.menuIndex == 3) {
                            this.gameView.loadTitleImages();
                            this.gameView.scrollY = 0;
                            this.gameView.lines = GameUtil.wrapText(this.gameView.aboutText, GameView.textFont, this.gameView.wrapWidth, " ");
                            this.gameView.state = 5;
                            this.gameState = 0;
                            break;
                        }
                        if (this.menuIndex == 4) {
                            this.gameView.loadTitleImages();
                            this.gameView.scrollY = 0;
                            this.gameView.lines = GameUtil.wrapText(this.gameView.descriptionText, GameView.textFont, this.gameView.wrapWidth, " ");
                            this.gameView.state = 4;
                            this.gameState = 0;
                        }
                        break;
                    }
                    case -2: 
                    case 56: {
                        if (!this.paused) break;
                        // Moves the pause highlight forward, wrapping from 4 to 0; the up keys
                        // below wrap the other way.
                        ++this.menuIndex;
                        if (this.menuIndex > 4) {
                            this.menuIndex = 0;
                        }
                        break;
                    }
                    case -1: 
                    case 50: {
                        if (!this.paused) break;
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 4;
                        }
                        break;
                    }
                }
                // After game over the steering keys do nothing, leaving only the soft keys and
                // menu keys active.
                if (this.gameOver) break;
                switch (keyCode) {
                    case -4: 
                    case 54: {
                        // Steering right always cancels left, but right itself is not set once the
                        // level is finished. Releasing either direction clears both in
                        // onKeyRelease.
                        if (!this.levelComplete) {
                            this.movingRight = true;
                        }
                        this.movingLeft = false;
                        break;
                    }
                    case -3: 
                    case 52: {
                        if (!this.levelComplete) {
                            this.movingLeft = true;
                        }
                        this.movingRight = false;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Releases matter only during play; menu screens ignore them.
     */
    protected final void keyReleased(int keyCode) {
        switch (this.gameState) {
            case 0: {
                return;
            }
            case 1: 
            case 10: {
                this.onKeyRelease(keyCode);
                break;
            }
        }
    }

    /**
     * Shared by key releases and pointer releases. Releasing 5 or -5 ends a boost, and releasing
     * either direction stops all steering, so letting go of one of two held directions stops the
     * movement.
     */
    private void onKeyRelease(int keyCode) {
        switch (keyCode) {
            case -5: 
            case 53: {
                this.boosting = false;
                break;
            }
            case -4: 
            case 54: {
                this.movingLeft = false;
                this.movingRight = false;
                break;
            }
            case -3: 
            case 52: {
                this.movingLeft = false;
                this.movingRight = false;
                break;
            }
        }
    }

    /**
     * Advances the player by one frame of play. Phase 0 drops the sprite in, and phase 1 waits.
     * Phase 2 runs the jump, steering, wind, barrier bounces and recycling, pickups and energy
     * decay. Near the top and bottom of the screen it moves the world instead of the player. It
     * changes score, effect and timer fields that updateLevelProgress and onGameFrame read later
     * in the same frame.
     */
    private void updateCow() {
        this.cow.nextFrame();
        switch (this.phase) {
            case 0: {
                // Drops at half the fall speed until y reaches screenHeight, then pins y there and
                // starts the phase-1 wait.
                this.cow.move(0, this.fallSpeed / 2);
                if (this.cow.y >= this.screenHeight) {
                    this.cow.y = this.screenHeight;
                    this.phaseStartTime = System.currentTimeMillis();
                    this.phase = 1;
                    return;
                }
                break;
            }
            case 1: {
                this.phaseNowTime = System.currentTimeMillis();
                // Counted in whole seconds. Play starts once 2 have passed, and the countdown is
                // reset then so the wait does not count against it.
                this.phaseSeconds = (int)((this.phaseNowTime - this.phaseStartTime) / 1000L);
                if (this.phaseSeconds >= 2) {
                    this.timerPaused = 0L;
                    this.timerStart = System.currentTimeMillis();
                    this.verticalSpeed = this.jumpSpeed;
                    this.jumpState = 0;
                    this.phase = 2;
                    return;
                }
                break;
            }
            case 2: {
                switch (this.jumpState) {
                    case 0: {
                        // The speed drops by one each frame before it is used; at 0 the rise ends
                        // and falling begins on the next frame.
                        --this.verticalSpeed;
                        if (this.verticalSpeed <= 0) {
                            this.verticalSpeed = 0;
                            this.jumpState = 1;
                        }
                        // Above two fifths of the screen (128 on a 320 screen) the sprite stays
                        // still, and barriers and items move down by the rise speed instead; this
                        // is what scrolls the level.
                        if (this.cow.y <= this.screenHeight / 5 << 1) {
                            for (int i = 0; i < this.barriers.length; ++i) {
                                this.barriers[i].move(0, this.verticalSpeed);
                                this.items[i].move(0, this.verticalSpeed);
                            }
                            this.scrollOffset += this.verticalSpeed;
                            // The strip offset wraps at screenHeight so the two stacked strip
                            // copies keep covering the screen.
                            if (this.scrollOffset >= this.screenHeight) {
                                this.scrollOffset = 0;
                            }
                            break;
                        }
                        this.cow.move(0, -this.verticalSpeed);
                        break;
                    }
                    case 1: {
                        // Falling always ends a boost.
                        this.boosting = false;
                        // Integer division: with jumpSpeed at 20, the world scrolls up 6 pixels
                        // per frame while falling.
                        this.verticalSpeed = -this.jumpSpeed / 3;
                        // Below three quarters of the screen the sprite stops and the world moves
                        // up instead, so it cannot fall off the bottom during play. After game
                        // over this branch is skipped and the sprite keeps falling.
                        if (this.cow.y >= this.screenHeight / 4 * 3 && !this.gameOver) {
                            this.barrierOffsetY = 0;
                            int topBarrier = 0;
                            // Finds the topmost barrier, the one with the smallest y.
                            for (int i = 0; i < this.barriers.length; ++i) {
                                if (this.barriers[i].y < this.barriers[topBarrier].y) {
                                    topBarrier = i;
                                }
                            }
                            int index = topBarrier;
                            // Walks from the topmost barrier downward by decreasing index, with
                            // wraparound, moving each barrier once. A barrier pushed above y 0 is
                            // placed below barrier index + 1, which is the bottom one in the
                            // cyclic order. Walking top-down means that when several leave in one
                            // frame, each is placed below the one recycled just before it.
                            do {
                                this.barriers[index].move(0, this.verticalSpeed);
                                if (this.barriers[index].y < 0) {
                                    this.barrierX = Math.abs(this.random.nextInt() % (this.screenWidth - barrierImage.getWidth()) + barrierImage.getWidth() / 2);
                                    if (index == this.barriers.length - 1) {
                                        this.barriers[index].setPosition(this.barrierX, this.barriers[0].y + (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                                    } else {
                                        this.barriers[index].setPosition(this.barrierX, this.barriers[index + 1].y + (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                                    }
                                    this.chooseBarrierFrame(index);
                                    this.barriers[index].variant = 0;
                                    this.barriers[index].visible = true;
                                }
                                if (--index == -1) {
                                    index = this.barriers.length - 1;
                                }
                            } while (index != topBarrier);
                            int topItem = 0;
                            for (int i = 0; i < this.items.length; ++i) {
                                if (this.items[i].y < this.items[topItem].y) {
                                    topItem = i;
                                }
                            }
                            int itemIndex = topItem;
                            do {
                                this.items[itemIndex].move(0, this.verticalSpeed);
                                // Items pushed above the top are recycled below their cyclic
                                // neighbour, three strip heights plus up to a tenth of the screen
                                // further down.
                                if (this.items[itemIndex].y < 0) {
                                    if (itemIndex == this.items.length - 1) {
                                        this.items[itemIndex].setPosition(Math.abs(this.random.nextInt() % (this.screenWidth + (itemImage.getWidth() / 17 << 2)) + (itemImage.getWidth() / 17 << 1)), this.items[0].y + (Math.abs(this.random.nextInt() % (this.screenHeight / 10)) + itemImage.getHeight() * 3));
                                    } else {
                                        this.items[itemIndex].setPosition(Math.abs(this.random.nextInt() % (this.screenWidth + (itemImage.getWidth() / 17 << 2)) + (itemImage.getWidth() / 17 << 1)), this.items[itemIndex + 1].y + (Math.abs(this.random.nextInt() % (this.screenHeight / 10)) + itemImage.getHeight() * 3));
                                    }
                                }
                                if (--itemIndex == -1) {
                                    itemIndex = this.items.length - 1;
                                }
                            } while (itemIndex != topItem);
                            this.scrollOffset += this.verticalSpeed;
                            if (this.scrollOffset <= 0) {
                                this.scrollOffset = this.screenHeight;
                            }
                            break;
                        }
                        // Normal fall while the sprite is above the three-quarter line.
                        this.cow.move(0, this.fallSpeed);
                        break;
                    }
                }
                if (this.movingLeft) {
                    // drawMode 1 faces the sprite left and 0 faces it right.
                    this.cow.drawMode = 1;
                    this.cow.move(-this.horizontalSpeed, 0);
                }
                if (this.movingRight) {
                    this.cow.drawMode = 0;
                    this.cow.move(this.horizontalSpeed, 0);
                }
                // Horizontal wraparound: leaving one edge places the sprite at the other.
                if (this.cow.x > this.screenWidth) {
                    this.cow.x = 0;
                }
                if (this.cow.x < 0) {
                    this.cow.x = this.screenWidth;
                }
                // Wind on levels 4, 5, 7 and 8. It is active only while the sprite is strictly
                // inside the screen, and touching an edge cancels any gust.
                if (this.level == 4 || this.level == 5 || this.level == 7 || this.level == 8) {
                    if (this.cow.x > 0 && this.cow.x < this.screenWidth) {
                        ++this.windTicks;
                        // After 20 frames a direction is rolled. nextInt() % 5 gives -4..4, so
                        // only 2 of 9 remainders (1 and -1) start a gust; on level 7, % 8 gives 2
                        // of 15. Any other roll resets windTicks below, so the next roll comes 20
                        // frames later.
                        if (this.windTicks == 20) {
                            if (this.level == 7) {
                                this.windDirection = this.random.nextInt() % 8;
                            } else {
                                this.windDirection = this.random.nextInt() % 5;
                            }
                        }
                        if (this.windTicks > 20) {
                            // Rightward gust: force grows by 1 per frame up to horizontalSpeed / 5
                            // << 2 (8 at speed 10 or 13, 12 at speed 15). The overlay frame
                            // advances every third frame through 0-4, and the drifting copy moves
                            // 5 right and 2 down per frame until it passes the cowImage width.
                            if (this.windDirection == 1) {
                                ++this.windForce;
                                ++this.windDuration;
                                ++this.windFrameTicks;
                                this.windOffsetX += 5;
                                this.windOffsetY += 2;
                                if (this.windOffsetX > cowImage.getWidth()) {
                                    this.windOffsetX = 0;
                                    this.windOffsetY = 0;
                                }
                                if (this.windFrameTicks > 2) {
                                    ++this.windFrame;
                                    this.windFrameTicks = 0;
                                }
                                if (this.windFrame > 4) {
                                    this.windFrame = 0;
                                }
                                if (this.windForce >= Math.abs(this.horizontalSpeed / 5 << 2)) {
                                    this.windForce = Math.abs(this.horizontalSpeed / 5 << 2);
                                }
                                // A gust lasts at least 30 frames and ends when the overlay frame
                                // is back at 4, so the animation finishes its cycle; setting
                                // windTicks to 0 restarts the 20-frame wait.
                                if (this.windDuration >= 30 && this.windFrame == 4) {
                                    this.windForce = 0;
                                    this.windTicks = 0;
                                    this.windDuration = 0;
                                    this.windFrame = 0;
                                }
                            }
                            // Leftward gust: it works like the rightward one with negative force
                            // and a reversed frame count, and it ends at frame 0.
                            if (this.windDirection == -1) {
                                --this.windForce;
                                ++this.windDuration;
                                ++this.windFrameTicks;
                                this.windOffsetX -= 5;
                                this.windOffsetY += 2;
                                if (this.windOffsetX < -cowImage.getWidth()) {
                                    this.windOffsetX = 0;
                                    this.windOffsetY = 0;
                                }
                                if (this.windFrameTicks > 2) {
                                    --this.windFrame;
                                    this.windFrameTicks = 0;
                                }
                                if (this.windFrame < 0) {
                                    this.windFrame = 4;
                                }
                                if (this.windForce <= -Math.abs(this.horizontalSpeed / 5 << 2)) {
                                    this.windForce = -Math.abs(this.horizontalSpeed / 5 << 2);
                                }
                                if (this.windDuration >= 30 && this.windFrame == 0) {
                                    this.windForce = 0;
                                    this.windTicks = 0;
                                    this.windDuration = 0;
                                    this.windFrame = 0;
                                }
                            }
                            // A roll that produced no gust is discarded and retried after another
                            // 20 frames.
                            if (this.windDirection != 1 && this.windDirection != -1 && this.windTicks > 20) {
                                this.windTicks = 0;
                            }
                        }
                    } else {
                        this.windTicks = 0;
                        this.windDirection = 0;
                        this.windForce = 0;
                        this.windDuration = 0;
                        this.windFrame = 0;
                    }
                    // Wind moves the sprite sideways every frame; run also adds windForce to the
                    // falling hazards.
                    this.cow.move(this.windForce, 0);
                }
                // Levels 9 and 12 use a stronger roll: nextInt() % 2 gives -1, 0 or 1, so a gust
                // starts on 2 of 3 remainders. The cap is horizontalSpeed / 3 << 1 (10 at speed
                // 15), and a leftward gust lasts at least 40 frames instead of 30.
                if (this.level == 9 || this.level == 12) {
                    if (this.cow.x > 0 && this.cow.x < this.screenWidth) {
                        ++this.windTicks;
                        if (this.windTicks == 20) {
                            this.windDirection = this.random.nextInt() % 2;
                        }
                        if (this.windTicks > 20) {
                            if (this.windDirection == 1) {
                                ++this.windForce;
                                ++this.windDuration;
                                ++this.windFrameTicks;
                                this.windOffsetX += 5;
                                this.windOffsetY += 2;
                                if (this.windOffsetX > cowImage.getWidth()) {
                                    this.windOffsetX = 0;
                                    this.windOffsetY = 0;
                                }
                                if (this.windFrameTicks > 2) {
                                    ++this.windFrame;
                                    this.windFrameTicks = 0;
                                }
                                if (this.windFrame > 4) {
                                    this.windFrame = 0;
                                }
                                if (this.windForce >= Math.abs(this.horizontalSpeed / 3 << 1)) {
                                    this.windForce = Math.abs(this.horizontalSpeed / 3 << 1);
                                }
                                if (this.windDuration >= 30 && this.windFrame == 4) {
                                    this.windForce = 0;
                                    this.windTicks = 0;
                                    this.windDuration = 0;
                                    this.windFrame = 0;
                                }
                            }
                            if (this.windDirection == -1) {
                                --this.windForce;
                                ++this.windDuration;
                                ++this.windFrameTicks;
                                this.windOffsetX -= 5;
                                this.windOffsetY += 2;
                                if (this.windOffsetX < -cowImage.getWidth()) {
                                    this.windOffsetX = 0;
                                    this.windOffsetY = 0;
                                }
                                if (this.windFrameTicks > 2) {
                                    --this.windFrame;
                                    this.windFrameTicks = 0;
                                }
                                if (this.windFrame < 0) {
                                    this.windFrame = 4;
                                }
                                if (this.windForce <= -Math.abs(this.horizontalSpeed / 3 << 1)) {
                                    this.windForce = -Math.abs(this.horizontalSpeed / 3 << 1);
                                }
                                if (this.windDuration >= 40 && this.windFrame == 0) {
                                    this.windForce = 0;
                                    this.windTicks = 0;
                                    this.windDuration = 0;
                                    this.windFrame = 0;
                                }
                            }
                            if (this.windDirection != 1 && this.windDirection != -1 && this.windTicks > 20) {
                                this.windTicks = 0;
                            }
                        }
                    } else {
                        this.windTicks = 0;
                        this.windDirection = 0;
                        this.windForce = 0;
                        this.windDuration = 0;
                        this.windFrame = 0;
                    }
                    this.cow.move(this.windForce, 0);
                }
                // For each barrier: slide it if it is frame 4, recycle it if it fell below the
                // screen, then test for a landing.
                for (int i = 0; i < this.barriers.length; ++i) {
                    if (this.barriers[i].frameIndex == 4) {
                        this.barriers[i].move(this.barrierSpeeds[i], 0);
                        // Reverses direction on reaching either edge.
                        if (this.barriers[i].x <= 0 || this.barriers[i].x >= this.screenWidth) {
                            this.barrierSpeeds[i] = -this.barrierSpeeds[i];
                        }
                    }
                    // A fresh x is rolled on every iteration but is used only when this barrier is
                    // recycled.
                    this.barrierX = Math.abs(this.random.nextInt() % (this.screenWidth - barrierImage.getWidth())) + barrierImage.getWidth() / 2;
                    // While not falling, a barrier a full frame height below the screen moves to
                    // the top of the stack. It goes above barrier i - 1 (the last one for index
                    // 0), which is the current top in the cyclic order, and it gets a new type
                    // with its hit count and visibility reset.
                    if (this.jumpState != 1 && this.barriers[i].y >= this.screenHeight + barrierImage.getHeight() / 5) {
                        if (i == 0) {
                            this.barriers[i].setPosition(this.barrierX, this.barriers[this.barriers.length - 1].y - (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                        } else {
                            this.barriers[i].setPosition(this.barrierX, this.barriers[i - 1].y - (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                        }
                        this.chooseBarrierFrame(i);
                        this.barriers[i].variant = 0;
                        this.barriers[i].visible = true;
                    }
                    // A landing needs overlap, a falling sprite, and a y no more than fallSpeed
                    // below the barrier's y. Contact lower down the barrier, or while rising, does
                    // not bounce.
                    if (this.cow.collidesWith(this.barriers[i]) && this.jumpState == 1 && this.cow.y <= this.barriers[i].y + this.fallSpeed) {
                        // Frame 0 and frame 2 barriers always bounce at full speed.
                        if (this.barriers[i].frameIndex == 0) {
                            this.verticalSpeed = this.jumpSpeed;
                            this.jumpState = 0;
                        } else if (this.barriers[i].frameIndex == 1) {
                            // Frame 1 bounces only when y is also at or below the barrier's y,
                            // narrowing the window to fallSpeed pixels.
                            if (this.cow.y >= this.barriers[i].y) {
                                this.verticalSpeed = this.jumpSpeed;
                                this.jumpState = 0;
                            }
                        } else if (this.barriers[i].frameIndex == 2) {
                            this.verticalSpeed = this.jumpSpeed;
                            this.jumpState = 0;
                        } else if (this.barriers[i].frameIndex == 3) {
                            // Frame 3 breaks: variant counts landings, and the first two bounce.
                            // The second also hides the barrier and starts the shadow animation,
                            // and later contacts push variant past 2 without a bounce.
                            ++this.barriers[i].variant;
                            if (this.barriers[i].variant <= 2) {
                                this.verticalSpeed = this.jumpSpeed;
                                this.jumpState = 0;
                                if (this.barriers[i].variant == 2) {
                                    this.barriers[i].visible = false;
                                    this.shadowSprites[i].setFrame(0);
                                    this.shadowSprites[i].visible = true;
                                    this.shadowSprites[i].setPosition(this.barriers[i].x, this.barriers[i].y + shadowImage.getHeight() / 4 / 4);
                                }
                            }
                        } else if (this.barriers[i].frameIndex == 4) {
                            // Frame 4 gives one weaker bounce at smallJumpSpeed, then hides and
                            // shows a cloud. Its timer restarts, so it returns 30 frames later.
                            ++this.barriers[i].variant;
                            if (this.barriers[i].variant <= 1) {
                                this.verticalSpeed = this.smallJumpSpeed;
                                this.jumpState = 0;
                                this.barriers[i].visible = false;
                                this.cloudSprites[i].setFrame(0);
                                this.cloudSprites[i].visible = true;
                                this.cloudSprites[i].setPosition(this.barriers[i].x, this.barriers[i].y);
                                this.barrierTimers[i] = 0;
                            }
                        }
                    }
                    // The timer runs for every barrier each frame, but only frame-4 barriers act
                    // on it; past 30 they are shown again with their count cleared.
                    ++this.barrierTimers[i];
                    if (this.barrierTimers[i] > 30 && this.barriers[i].frameIndex == 4) {
                        this.barriers[i].variant = 0;
                        this.barriers[i].visible = true;
                    }
                }
                for (int i = 0; i < this.items.length; ++i) {
                    // Items below the screen are recycled to the top the same way as barriers;
                    // levels 2 and 10 pack them closer, at one strip height instead of two.
                    if (this.jumpState != 1 && this.items[i].y >= this.screenHeight + itemImage.getHeight()) {
                        if (this.level != 2 && this.level != 10) {
                            if (i == 0) {
                                this.items[i].setPosition(Math.abs(this.random.nextInt() % (this.screenWidth - (itemImage.getWidth() / 17 << 2)) + (itemImage.getWidth() / 17 << 1)), this.items[this.items.length - 1].y - (Math.abs(this.random.nextInt() % (this.screenHeight / 10)) + (itemImage.getHeight() << 1)));
                            } else {
                                this.items[i].setPosition(Math.abs(this.random.nextInt() % (this.screenWidth - (itemImage.getWidth() / 17 << 2)) + (itemImage.getWidth() / 17 << 1)), this.items[i - 1].y - (Math.abs(this.random.nextInt() % (this.screenHeight / 10)) + (itemImage.getHeight() << 1)));
                            }
                        } else if (i == 0) {
                            this.items[i].setPosition(Math.abs(this.random.nextInt() % (this.screenWidth - (itemImage.getWidth() / 17 << 2)) + (itemImage.getWidth() / 17 << 1)), this.items[this.items.length - 1].y - (Math.abs(this.random.nextInt() % (this.screenHeight / 10)) + itemImage.getHeight()));
                        } else {
                            this.items[i].setPosition(Math.abs(this.random.nextInt() % (this.screenWidth - (itemImage.getWidth() / 17 << 2)) + (itemImage.getWidth() / 17 << 1)), this.items[i - 1].y - (Math.abs(this.random.nextInt() % (this.screenHeight / 10)) + itemImage.getHeight()));
                        }
                        // Picks the new item type by level. Math.abs(nextInt() % 12) < k has
                        // probability k/12. length - 4 picks frames 0-10 or 12, and length - 5
                        // picks 0-10. The 11 + ... form picks frame 12 or a bad item up to what
                        // itemFrameLimit allows. For example, level 2 with limit 3 gives frame 12
                        // or 13 in 7 of 12 rolls and otherwise frames 0-10.
                        if (this.level <= 3) {
                            if (Math.abs(this.random.nextInt() % 12) < 7) {
                                if (this.level == 1) {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                                } else if (this.level == 2) {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                                    System.out.println(this.items[i].frameIndex);
                                } else {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                                }
                            } else if (this.level == 2) {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 5))]));
                            } else {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                            }
                        }
                        // Level 4 draws from frames 0-10 or 12 in both branches.
                        if (this.level > 3 && this.level < 5) {
                            if (Math.abs(this.random.nextInt() % 12) < 5) {
                                if (this.level == 4) {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                                } else {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                                }
                            } else {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                            }
                        }
                        // Level 5, with limit 2, has an 8 in 12 chance of frames 12-14 and
                        // otherwise gives frames 0-10 or 12.
                        if (this.level == 5) {
                            if (Math.abs(this.random.nextInt() % 12) < 8) {
                                if (this.level == 4) {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                                } else {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                                }
                            } else {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                            }
                        }
                        // Level 6 keeps the limit carried over from level 5 and has a 5 in 12
                        // chance of the special range.
                        if (this.level > 5 && this.level <= 6) {
                            if (Math.abs(this.random.nextInt() % 12) < 5) {
                                if (this.level == 4) {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                                } else {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                                }
                            } else {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                            }
                        }
                        // Level 7 has a 5 in 12 chance of the special range.
                        if (this.level > 6 && this.level < 8) {
                            if (Math.abs(this.random.nextInt() % 12) < 5) {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                            } else {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                            }
                        }
                        // Level 8, with limit 1, has a 7 in 12 chance of frames 12-15.
                        if (this.level == 8) {
                            if (Math.abs(this.random.nextInt() % 12) < 7) {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                            } else {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                            }
                        }
                        if (this.level > 8 && this.level <= 9) {
                            if (Math.abs(this.random.nextInt() % 12) < 7) {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                            } else {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                            }
                            System.out.println("item[i].setFrame: " + this.items[i].frameIndex);
                        }
                        // From level 10 both inner branches are the same and allow frames 12-16 in
                        // 7 of 12 rolls.
                        if (this.level > 9) {
                            if (Math.abs(this.random.nextInt() % 12) < 7) {
                                if (this.level == 10) {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                                } else {
                                    this.items[i].setFrame(Math.abs(this.itemFrameIds[11 + Math.abs(this.random.nextInt() % (5 - this.itemFrameLimit))]));
                                }
                            } else {
                                this.items[i].setFrame(Math.abs(this.itemFrameIds[Math.abs(this.random.nextInt() % (this.itemFrameIds.length - 4))]));
                            }
                        }
                        // On levels 3, 6, 7 and 10-12 every respawn has an extra 1 in 12 chance of
                        // becoming a shield item (frame 12).
                        if (this.level >= 3 && this.level != 4 && this.level != 5 && this.level != 8 && this.level != 9 && Math.abs(this.random.nextInt() % 12) < 1) {
                            this.items[i].setFrame(12);
                        }
                        // Recycled items become collectable again after being hidden by a pickup.
                        this.items[i].visible = true;
                    }
                    // Pickup of a visible item. Frames 0-6 and 7-10 add one energy with different
                    // effect rows, and frames 7-10 also mark the popup position. Frame 12 starts
                    // the shield, and frames above 12 cost one energy unless shielded or boosting.
                    // Every pickup hides the item, restarts the effect animation and resets the
                    // decay counter.
                    if (this.cow.collidesWith(this.items[i]) && this.items[i].visible) {
                        if (this.items[i].frameIndex <= 5) {
                            ++this.score;
                            // While shielded or boosting, the overlay keeps its own row instead of
                            // the pickup's.
                            if (!this.shieldActive && !this.boosting) {
                                this.effectRow = 0;
                            }
                        }
                        if (this.items[i].frameIndex == 6) {
                            ++this.score;
                            if (!this.shieldActive && !this.boosting) {
                                this.effectRow = 2;
                            }
                        }
                        if (this.items[i].frameIndex >= 7 && this.items[i].frameIndex <= 10) {
                            ++this.score;
                            if (!this.shieldActive && !this.boosting) {
                                this.effectRow = 4;
                            }
                            this.pickupX = this.items[i].x;
                            this.pickupY = this.items[i].y;
                        }
                        if (this.items[i].frameIndex > 12) {
                            int previousScore = this.score;
                            if (!this.shieldActive && !this.boosting) {
                                --this.score;
                            }
                            // When a loss empties the bar, the 15-second countdown restarts from
                            // now; an already empty bar keeps its running countdown.
                            if (this.score <= 0) {
                                if (previousScore != 0) {
                                    this.timerPaused = 0L;
                                    this.timerStart = System.currentTimeMillis();
                                }
                                this.score = 0;
                            }
                            if (!this.shieldActive && !this.boosting) {
                                this.effectRow = 8;
                            }
                        }
                        if (this.items[i].frameIndex == 12) {
                            this.effectRow = 4;
                            this.shieldActive = true;
                            this.boostStartTime = System.currentTimeMillis();
                        }
                        this.effectTicks = 0;
                        this.effectActive = true;
                        this.items[i].visible = false;
                        this.decayTicks = 0;
                    }
                }
                // Energy decay: one unit is lost per energyMax * 3 frames without a pickup, with
                // the same countdown restart when the bar empties.
                ++this.decayTicks;
                if (this.decayTicks >= this.energyMax * 3) {
                    int previousScore = this.score;
                    --this.score;
                    if (this.score <= 0) {
                        if (previousScore != 0) {
                            this.timerPaused = 0L;
                            this.timerStart = System.currentTimeMillis();
                        }
                        this.score = 0;
                    }
                    this.decayTicks = 0;
                }
                ++this.effectTicks;
                break;
            }
        }
    }

    /**
     * Runs on every unpaused play frame after the physics. It grows energyMax and marks the level
     * complete when score reaches it. It then drains the bar at one unit per two frames while
     * floating the sprite upward. When the bar is empty it records the best time, saves, and moves
     * to the next level's settings in place; on level 12 it starts the ending instead.
     */
    private void updateLevelProgress() {
        if (!this.levelComplete) {
            // From level 4 the target rises by one per frame from 20 to 30, so it reaches 30
            // within ten frames of a level start.
            if (this.level >= 4) {
                ++this.energyMax;
                if (this.energyMax >= 30) {
                    this.energyMax = 30;
                }
            } else {
                this.energyMax = 20;
            }
        }
        // Completion is checked only when the effect state and row agree: either an active effect
        // showing row 4, or no active effect on any other row.
        if (!this.levelComplete && this.effectActive && this.effectRow == 4 || !this.levelComplete && !this.effectActive && this.effectRow != 4) {
            // Reaching energyMax loads the background for the next level early, matching what
            // loadLevelSettings would choose for level + 1; for example, finishing level 4 loads
            // gameback2 for level 5.
            if (this.level <= 11 && !this.gameOver && this.score >= this.energyMax) {
                if (this.level == 1) {
                    backgroundImage = GameUtil.loadImage("/gameback1.png");
                }
                if (this.level == 2 || this.level == 3 || this.level == 4) {
                    backgroundImage = GameUtil.loadImage("/gameback2.png");
                }
                if (this.level == 5 || this.level == 6) {
                    backgroundImage = GameUtil.loadImage("/gameback3.png");
                }
                if (this.level == 7 || this.level == 8 || this.level == 9) {
                    backgroundImage = GameUtil.loadImage("/gameback4.png");
                }
                if (this.level == 10 || this.level == 11) {
                    backgroundImage = GameUtil.loadImage("/gameback5.png");
                }
                this.levelComplete = true;
                this.effectTicks = 0;
            }
            if (this.level == 12 && !this.gameOver && this.score >= this.energyMax) {
                this.levelComplete = true;
                this.effectTicks = 0;
                System.out.println("qqqqqqqqqqqqqqqqq");
            }
        }
        // Drain sequence for levels 1-11: one unit every second frame, so a full bar of 30 takes
        // 60 frames.
        if (this.levelComplete && this.level < 12) {
            ++this.effectTicks;
            this.effectRow = 4;
            ++this.drainTicks;
            if (this.drainTicks >= 2) {
                --this.score;
                --this.bonusA;
                --this.bonusB;
                if (this.score <= 0) {
                    this.score = 0;
                }
                if (this.bonusA <= 0) {
                    this.bonusA = 0;
                }
                if (this.bonusB <= 0) {
                    this.bonusB = 0;
                }
                this.drainTicks = 0;
            }
            // Once score is at or below four fifths of the target (24 of 30, or 16 of 20), the
            // sprite rises jumpSpeed / 2 per frame. Once it is in the top third, the world scrolls
            // down instead.
            if (this.score <= this.energyMax / 5 << 2) {
                if (this.cow.y <= this.screenHeight / 3) {
                    for (int i = 0; i < this.barriers.length; ++i) {
                        this.barriers[i].move(0, this.jumpSpeed / 2);
                        this.items[i].move(0, this.jumpSpeed / 2);
                    }
                } else {
                    this.cow.move(0, -this.jumpSpeed / 2);
                }
            }
            this.cow.nextFrame();
            // Barriers are recycled to the top as the world scrolls, without choosing new types.
            for (int i = 0; i < this.barriers.length; ++i) {
                this.barrierX = Math.abs(this.random.nextInt() % (this.screenWidth - barrierImage.getWidth())) + barrierImage.getWidth() / 2;
                if (this.barriers[i].y >= this.screenHeight + barrierImage.getHeight() / 5) {
                    if (i == 0) {
                        this.barriers[i].setPosition(this.barrierX, this.barriers[this.barriers.length - 1].y - (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                    } else {
                        this.barriers[i].setPosition(this.barrierX, this.barriers[i - 1].y - (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                    }
                }
            }
            // Once the bar is empty, the smaller of the stored time and the current time is kept
            // (0 means unset). The game is then saved, and the level clock restarts for the next
            // level.
            if (this.score <= 0) {
                if (bestTimes[this.level] == 0 || bestTimes[this.level] > this.elapsedSeconds) {
                    CowGameCanvas.bestTimes[this.level] = this.elapsedSeconds;
                }
                GameView.saveLevels();
                GameView.saveProgress();
                this.levelStartTime = System.currentTimeMillis();
                this.pausedTime = 0L;
                GameView.loadLevels();
                // The scrollImage index uses level / 3 before the increment, which equals the
                // (level - 1) / 3 that loadLevelSettings uses for the new level.
                if (this.level >= 4) {
                    scrollImage = GameUtil.loadImage("/gamebackground_" + this.level / 3 + ".png");
                }
                // Unlike a restart, the next level reuses the existing sprites and changes only
                // what differs. Speeds change only at levels 6, 8, 9, 11 and 12 and otherwise
                // carry over.
                ++this.level;
                if (this.level == 1) {
                    this.itemFrameLimit = 4;
                }
                if (this.level == 4) {
                    this.itemFrameLimit = 4;
                }
                if (this.level == 2) {
                    this.itemFrameLimit = 3;
                }
                if (this.level == 5) {
                    this.itemFrameLimit = 2;
                }
                if (this.level == 8) {
                    this.itemFrameLimit = 1;
                }
                if (this.level == 10) {
                    this.itemFrameLimit = 0;
                }
                if (this.level == 11) {
                    this.itemFrameLimit = 0;
                }
                if (this.level == 12) {
                    this.itemFrameLimit = 0;
                }
                // Hazard spacing from level 3 is screenHeight * 3 / 2 divided by level / 3. On a
                // 320 screen, levels 4 and 5 give 480, level 7 gives 240 and level 9 gives 160;
                // levels 3 and 6 use a quarter of 480, which is 120.
                if (this.level >= 3) {
                    if (this.level == 8) {
                        this.fallingItemSpacing = this.screenHeight << 1;
                    } else if (this.level == 10) {
                        this.fallingItemSpacing = this.screenHeight * 3;
                        this.stoneSpacing = this.screenHeight * 3 / 2 / (this.level / 3);
                    } else if (this.level == 11) {
                        this.fallingItemSpacing = this.screenHeight << 1;
                        this.stoneSpacing = this.screenHeight << 1;
                    } else if (this.level == 12) {
                        this.fallingItemSpacing = this.screenHeight << 1;
                        this.stoneSpacing = this.screenHeight << 1;
                    } else if (this.level == 3) {
                        this.fallingItemSpacing = this.screenHeight * 3 / 2 / 4;
                    } else if (this.level == 6) {
                        this.fallingItemSpacing = this.screenHeight * 3 / 2 / 4;
                    } else {
                        this.fallingItemSpacing = this.screenHeight * 3 / 2 / (this.level / 3);
                    }
                }
                // Hazards are re-seeded only on levels that use them: falling items on 3, 6 and
                // 10-12, and stones on 7, 8 and 10-12. Each falls 10-19 pixels per frame.
                if (this.level == 3 || this.level == 6 || this.level == 7 || this.level == 8 || this.level == 10 || this.level == 11 || this.level == 12) {
                    if (this.level != 7 && this.level != 8) {
                        for (int i = 0; i < this.fallingItems.length; ++i) {
                            this.fallingItems[i].setFrame(0);
                            this.fallingItems[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.fallingItemFrames[0][2] << 1)) + this.fallingItemFrames[0][2]);
                            if (i == 0) {
                                this.fallingItemStartY[i] = -Math.abs(this.random.nextInt() % this.fallingItemSpacing);
                            } else {
                                this.fallingItemStartY[i] = this.fallingItemStartY[i - 1] - Math.abs(this.random.nextInt() % this.fallingItemSpacing);
                            }
                            this.fallingItems[i].y = this.fallingItemStartY[i];
                            this.fallingItems[i].state = Math.abs(this.random.nextInt() % 10) + 10;
                        }
                    }
                    if (this.level == 7 || this.level == 8 || this.level == 10 || this.level == 11 || this.level == 12) {
                        for (int i = 0; i < this.stones.length; ++i) {
                            this.stones[i].setFrame(0);
                            this.stones[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.stoneFrames[0][2] << 1)) + this.stoneFrames[0][2]);
                            if (i == 0) {
                                this.stoneStartY[i] = -Math.abs(this.random.nextInt() % this.stoneSpacing);
                            } else {
                                this.stoneStartY[i] = this.stoneStartY[i - 1] - Math.abs(this.random.nextInt() % this.stoneSpacing);
                            }
                            this.stones[i].y = this.stoneStartY[i];
                            this.stones[i].state = Math.abs(this.random.nextInt() % 10) + 10;
                        }
                    }
                }
                // Level 6 switches to the second animation and effect sheet with faster movement,
                // and level 9 switches to the third.
                if (this.level == 6) {
                    this.cow.setFrameOrder(this.cowFrameOrder2);
                    effectImage = GameUtil.loadImage("/effectimg2.png");
                    this.horizontalSpeed = 13;
                    this.fallSpeed = 21;
                    this.jumpSpeed = 21;
                    this.smallJumpSpeed = 16;
                }
                if (this.level == 8) {
                    this.horizontalSpeed = 15;
                    this.fallSpeed = 21;
                    this.jumpSpeed = 23;
                    this.smallJumpSpeed = 18;
                }
                if (this.level == 9) {
                    this.cow.setFrameOrder(this.cowFrameOrder3);
                    effectImage = GameUtil.loadImage("/effectimg3.png");
                    this.horizontalSpeed = 15;
                    this.fallSpeed = 21;
                    this.jumpSpeed = 28;
                    this.smallJumpSpeed = 23;
                }
                if (this.level == 11) {
                    this.jumpSpeed = 33;
                    this.smallJumpSpeed = 28;
                }
                if (this.level == 12) {
                    this.jumpSpeed = 38;
                    this.smallJumpSpeed = 33;
                }
                if (this.level != 10 && this.level != 11 && this.level != 12) {
                    this.barrierExtraGap = 0;
                } else {
                    this.barrierExtraGap = barrierImage.getHeight() / 5;
                }
                // Stopping and then resuming the listener restarts tilt input for the new level.
                AccelerometerListener.stopListening();
                this.accelerometer.resumeListening();
                System.out.println("333333333333");
                this.windForce = 0;
                this.windDirection = 0;
                this.timerPaused = 0L;
                this.timerStart = System.currentTimeMillis();
                this.levelComplete = false;
            }
        }
        // Level 12 uses the same drain, but emptying the bar starts the ending scroll instead of
        // advancing the level.
        if (this.levelComplete && this.level == 12) {
            ++this.effectTicks;
            this.effectRow = 4;
            ++this.drainTicks;
            if (this.drainTicks >= 2) {
                --this.score;
                --this.bonusA;
                --this.bonusB;
                if (this.score <= 0) {
                    this.score = 0;
                }
                if (this.bonusA <= 0) {
                    this.bonusA = 0;
                }
                if (this.bonusB <= 0) {
                    this.bonusB = 0;
                }
                this.drainTicks = 0;
            }
            if (this.score <= this.energyMax / 5 << 2) {
                if (this.cow.y <= this.screenHeight / 3) {
                    for (int i = 0; i < this.barriers.length; ++i) {
                        this.barriers[i].move(0, this.jumpSpeed / 2);
                        this.items[i].move(0, this.jumpSpeed / 2);
                    }
                } else {
                    this.cow.move(0, -this.jumpSpeed / 2);
                }
            }
            this.cow.nextFrame();
            for (int i = 0; i < this.barriers.length; ++i) {
                this.barrierX = Math.abs(this.random.nextInt() % (this.screenWidth - barrierImage.getWidth())) + barrierImage.getWidth() / 2;
                if (this.barriers[i].y >= this.screenHeight + barrierImage.getHeight() / 5) {
                    if (i == 0) {
                        this.barriers[i].setPosition(this.barrierX, this.barriers[this.barriers.length - 1].y - (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                    } else {
                        this.barriers[i].setPosition(this.barrierX, this.barriers[i - 1].y - (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                    }
                }
            }
            if (this.score <= 0) {
                // The ending images are loaded only here, just before endingShown makes run draw
                // them.
                CowGameCanvas.overBirdImage = GameUtil.loadImage("/overbird.png");
                CowGameCanvas.overBackImage = GameUtil.loadImage("/overback.png");
                if (bestTimes[this.level] == 0 || bestTimes[this.level] > this.elapsedSeconds) {
                    CowGameCanvas.bestTimes[this.level] = this.elapsedSeconds;
                }
                GameView.saveLevels();
                GameView.saveProgress();
                this.levelStartTime = System.currentTimeMillis();
                this.pausedTime = 0L;
                GameView.loadLevels();
                this.endingFrame = 0;
                this.endingShown = true;
                this.windForce = 0;
                this.windDirection = 0;
                this.timerPaused = 0L;
                this.timerStart = System.currentTimeMillis();
                this.levelComplete = false;
            }
        }
    }

    /**
     * Applies everything that depends only on the level number: backgrounds, side strip, item
     * limit, hazard spacing and placement, animation, effect sheet, speeds and barrier gap. It
     * works on the sprites built by initLevel, so it must be called after it, and it ends by
     * restarting the countdown.
     */
    private void loadLevelSettings() {
        if (this.level == 1 || this.level == 2) {
            backgroundImage = GameUtil.loadImage("/gameback1.png");
        }
        if (this.level == 3 || this.level == 4 || this.level == 5) {
            backgroundImage = GameUtil.loadImage("/gameback2.png");
        }
        if (this.level == 6 || this.level == 7) {
            backgroundImage = GameUtil.loadImage("/gameback3.png");
        }
        if (this.level == 8 || this.level == 9 || this.level == 10) {
            backgroundImage = GameUtil.loadImage("/gameback4.png");
        }
        if (this.level == 11 || this.level == 12) {
            backgroundImage = GameUtil.loadImage("/gameback5.png");
        }
        System.out.println("1111111111");
        ++this.fallSpeed;
        // Side strip for level 5 and up: (level - 1) / 3 gives 1 for levels 5-7, 2 for 8-10 and 3
        // for 11-12; levels 11 and 12 do not draw it.
        if (this.level > 4) {
            scrollImage = GameUtil.loadImage("/gamebackground_" + (this.level - 1) / 3 + ".png");
        }
        System.out.println("222222222");
        if (this.level == 1) {
            this.itemFrameLimit = 4;
        }
        if (this.level == 4) {
            this.itemFrameLimit = 4;
        }
        if (this.level == 2) {
            this.itemFrameLimit = 3;
        }
        if (this.level == 5) {
            this.itemFrameLimit = 2;
        }
        if (this.level == 8) {
            this.itemFrameLimit = 1;
        }
        if (this.level == 9) {
            this.itemFrameLimit = 0;
        }
        if (this.level == 10) {
            this.itemFrameLimit = 0;
        }
        if (this.level == 11) {
            this.itemFrameLimit = 0;
        }
        if (this.level == 12) {
            this.itemFrameLimit = 0;
        }
        // The spacing rules match updateLevelProgress, except that level 8 sets stoneSpacing here
        // instead of fallingItemSpacing.
        if (this.level >= 3) {
            if (this.level == 8) {
                this.stoneSpacing = this.screenHeight << 1;
            } else if (this.level == 10) {
                this.fallingItemSpacing = this.screenHeight * 3;
                this.stoneSpacing = this.screenHeight * 3 / 2 / (this.level / 3);
            } else if (this.level == 11) {
                this.fallingItemSpacing = this.screenHeight << 1;
                this.stoneSpacing = this.screenHeight << 1;
            } else if (this.level == 12) {
                this.fallingItemSpacing = this.screenHeight << 1;
                this.stoneSpacing = this.screenHeight << 1;
            } else if (this.level == 3) {
                this.fallingItemSpacing = this.screenHeight * 3 / 2 / 4;
            } else if (this.level == 6) {
                this.fallingItemSpacing = this.screenHeight * 3 / 2 / 4;
            } else {
                this.fallingItemSpacing = this.screenHeight * 3 / 2 / (this.level / 3);
            }
        }
        if (this.level == 3 || this.level == 6 || this.level == 7 || this.level == 8 || this.level == 10 || this.level == 11 || this.level == 12) {
            if (this.level != 7 && this.level != 8) {
                for (int i = 0; i < this.fallingItems.length; ++i) {
                    this.fallingItems[i].setFrame(0);
                    this.fallingItems[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.fallingItemFrames[0][2] << 1)) + this.fallingItemFrames[0][2]);
                    if (i == 0) {
                        this.fallingItemStartY[i] = -Math.abs(this.random.nextInt() % this.fallingItemSpacing);
                    } else {
                        this.fallingItemStartY[i] = this.fallingItemStartY[i - 1] - Math.abs(this.random.nextInt() % this.fallingItemSpacing);
                    }
                    this.fallingItems[i].y = this.fallingItemStartY[i];
                    this.fallingItems[i].state = Math.abs(this.random.nextInt() % 10) + 10;
                }
            }
            if (this.level == 7 || this.level == 8 || this.level == 10 || this.level == 11 || this.level == 12) {
                for (int i = 0; i < this.stones.length; ++i) {
                    this.stones[i].setFrame(0);
                    this.stones[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.stoneFrames[0][2] << 1)) + this.stoneFrames[0][2]);
                    if (i == 0) {
                        this.stoneStartY[i] = -Math.abs(this.random.nextInt() % this.stoneSpacing);
                    } else {
                        this.stoneStartY[i] = this.stoneStartY[i - 1] - Math.abs(this.random.nextInt() % this.stoneSpacing);
                    }
                    this.stones[i].y = this.stoneStartY[i];
                    this.stones[i].state = Math.abs(this.random.nextInt() % 10) + 10;
                }
            }
        }
        // Three tiers of animation, effect sheet and speed: levels 1-5, levels 6-8 (level 8 jumps
        // higher) and levels 9-10. Levels 11 and 12 raise the jump speed further.
        if (this.level < 6) {
            this.cow.setFrameOrder(this.cowFrameOrder1);
            effectImage = GameUtil.loadImage("/effectimg.png");
            this.horizontalSpeed = 10;
            this.fallSpeed = 18;
            this.jumpSpeed = 20;
            this.smallJumpSpeed = 15;
        }
        if (this.level >= 6 && this.level < 9) {
            this.cow.setFrameOrder(this.cowFrameOrder2);
            effectImage = GameUtil.loadImage("/effectimg2.png");
            this.horizontalSpeed = 13;
            this.fallSpeed = 21;
            this.jumpSpeed = 21;
            this.smallJumpSpeed = 16;
            if (this.level == 8) {
                this.jumpSpeed = 23;
                this.smallJumpSpeed = 18;
            }
        }
        if (this.level >= 9 && this.level <= 10) {
            this.cow.setFrameOrder(this.cowFrameOrder3);
            effectImage = GameUtil.loadImage("/effectimg3.png");
            this.horizontalSpeed = 15;
            this.fallSpeed = 21;
            this.jumpSpeed = 28;
            this.smallJumpSpeed = 23;
        }
        if (this.level == 11) {
            this.cow.setFrameOrder(this.cowFrameOrder3);
            effectImage = GameUtil.loadImage("/effectimg3.png");
            this.horizontalSpeed = 15;
            this.fallSpeed = 21;
            this.jumpSpeed = 33;
            this.smallJumpSpeed = 28;
        }
        if (this.level == 12) {
            this.cow.setFrameOrder(this.cowFrameOrder3);
            effectImage = GameUtil.loadImage("/effectimg3.png");
            this.horizontalSpeed = 15;
            this.fallSpeed = 21;
            this.jumpSpeed = 38;
            this.smallJumpSpeed = 33;
        }
        if (this.level != 10 && this.level != 11 && this.level != 12) {
            this.barrierExtraGap = 0;
        } else {
            this.barrierExtraGap = barrierImage.getHeight() / 5;
        }
        this.timerPaused = 0L;
        this.timerStart = System.currentTimeMillis();
    }

    /**
     * Picks a barrier type for the current level from roll = nextInt() % 5, which is one of -4..4
     * (nine values); roll >= 0 covers 5 of 9 and roll == 0 covers 1 of 9. Frames 0 and 2 bounce,
     * frame 1 bounces only from its top band, frame 3 breaks after two bounces, and frame 4 gives
     * a small bounce and then vanishes.
     */
    private void chooseBarrierFrame(int index) {
        int roll = this.random.nextInt() % 5;
        // Level 1 gives frame 1 for 5 of 9 rolls and frame 3 otherwise.
        if (this.level == 1) {
            if (roll >= 0) {
                this.barriers[index].setFrame(1);
            } else {
                this.barriers[index].setFrame(3);
            }
        } else if (this.level == 2) {
            // Level 2 gives frame 1 for 0, frame 0 for negative rolls and frame 3 for positive
            // ones (1, 4 and 4 of 9).
            if (roll == 0) {
                this.barriers[index].setFrame(1);
            } else if (roll < 0) {
                this.barriers[index].setFrame(0);
            } else if (roll > 0) {
                this.barriers[index].setFrame(3);
            }
        } else if (this.level == 3) {
            if (roll >= 0) {
                this.barriers[index].setFrame(0);
            } else {
                this.barriers[index].setFrame(3);
            }
        } else if (this.level == 4) {
            // Level 4 gives frame 4 for 0, frame 2 for ±1, frame 3 for ±2 and frame 0 for ±3 or ±4
            // (1, 2, 2 and 4 of 9). Level 9 uses the same split with frame 1 in place of frame 2.
            if (roll == 0) {
                this.barriers[index].setFrame(4);
            } else if (roll == 1 || roll == -1) {
                this.barriers[index].setFrame(2);
            } else if (roll == 2 || roll == -2) {
                this.barriers[index].setFrame(3);
            } else {
                this.barriers[index].setFrame(0);
            }
        } else if (this.level == 5) {
            if (roll == 0) {
                this.barriers[index].setFrame(4);
            } else if (roll < 0) {
                this.barriers[index].setFrame(0);
            } else if (roll > 0) {
                this.barriers[index].setFrame(3);
            }
        } else if (this.level == 6) {
            if (roll == 0) {
                this.barriers[index].setFrame(4);
            } else if (roll < 0) {
                this.barriers[index].setFrame(2);
            } else if (roll > 0) {
                this.barriers[index].setFrame(3);
            }
        } else if (this.level == 7) {
            if (roll == 0) {
                this.barriers[index].setFrame(4);
            } else if (roll < 0) {
                this.barriers[index].setFrame(1);
            } else if (roll > 0) {
                this.barriers[index].setFrame(3);
            }
        } else if (this.level == 8) {
            // Level 8 gives frame 3 for 5 of 9 rolls and frame 4 otherwise.
            if (roll >= 0) {
                this.barriers[index].setFrame(3);
            } else {
                this.barriers[index].setFrame(4);
            }
        } else if (this.level == 9) {
            if (roll == 0) {
                this.barriers[index].setFrame(4);
            } else if (roll == 1 || roll == -1) {
                this.barriers[index].setFrame(1);
            } else if (roll == 2 || roll == -2) {
                this.barriers[index].setFrame(3);
            } else {
                this.barriers[index].setFrame(0);
            }
        } else if (this.level >= 10) {
            // From level 10, every barrier is frame 4.
            this.barriers[index].setFrame(4);
        }
    }

    /**
     * Game loop on its own thread while running is true. Each pass keeps the backlight set, shows
     * a message in landscape, and otherwise updates the current gameState and paints. It then
     * sleeps 30 ms on menus or 40 ms elsewhere before flushing. All game logic and drawing happen
     * here, so the event callbacks only set fields.
     */
    public final void run() {
        Graphics graphics = this.getGraphics();
        long lightsTime = System.currentTimeMillis();
        while (this.running) {
            // The cast comes before the division, so once more than 3 whole seconds have passed,
            // display light 0 is set again to level 50.
            if (Math.abs((int)(System.currentTimeMillis() - lightsTime) / 1000) > 3) {
                DeviceControl.setLights(0, 50);
                lightsTime = System.currentTimeMillis();
                System.out.println("12333333333333333");
            }
            if (this.getWidth() > this.getHeight()) {
                graphics.setColor(0, 0, 0);
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                graphics.setColor(255, 255, 255);
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                this.textLines = GameUtil.wrapText(this.notSupportedText, graphics.getFont(), this.getWidth() / 4 * 3, " ");
                int lineY = this.getHeight() / 5;
                int lineHeight = graphics.getFont().getHeight();
                graphics.setClip(0, lineY, this.getWidth(), this.getHeight());
                for (int i = 0; i < this.textLines.size(); ++i) {
                    GameUtil.drawOutlinedString((String)this.textLines.elementAt(i), (this.getWidth() - GameConfig.font.stringWidth((String)this.textLines.elementAt(i))) / 2, lineY, 0, graphics);
                    lineY += lineHeight * 3 / 2;
                }
                this.flushGraphics();
            } else {
                // Key states are read every frame, but only GameView uses them; play input comes
                // from the callbacks.
                int keyStates = this.getKeyStates();
                // Loads a level over several frames so the bar can move between image loads.
                // Progress 20 picks the level and loads the core images, 40 loads the interface
                // images, and 60 loads the hazard images, builds the level and applies its
                // settings. Play starts when the bar reaches full width.
                if (this.gameState == 12) {
                    this.loadProgress += 10;
                    if (this.loadProgress == 20) {
                        // The level comes from GameView's selection when GameView is in state 2,
                        // and is 1 otherwise.
                        this.level = 1;
                        if (this.gameView.state == 2) {
                            this.level = this.gameView.selectedLevel + 1;
                        }
                        // Images from any previous game are released before the new ones load.
                        CowGameCanvas.freeGameImages();
                        if (this.level == 1 || this.level == 2) {
                            backgroundImage = GameUtil.loadImage("/gameback1.png");
                        }
                        if (this.level == 3 || this.level == 4 || this.level == 5) {
                            backgroundImage = GameUtil.loadImage("/gameback2.png");
                        }
                        if (this.level == 6 || this.level == 7) {
                            backgroundImage = GameUtil.loadImage("/gameback3.png");
                        }
                        if (this.level == 8 || this.level == 9 || this.level == 10) {
                            backgroundImage = GameUtil.loadImage("/gameback4.png");
                        }
                        if (this.level == 11 || this.level == 12) {
                            backgroundImage = GameUtil.loadImage("/gameback5.png");
                        }
                        if (this.level > 4) {
                            scrollImage = GameUtil.loadImage("/gamebackground_" + (this.level - 1) / 3 + ".png");
                        }
                        cowImage = GameUtil.loadImage("/cowimg.png");
                        barrierImage = GameUtil.loadImage("/barriersimg.png");
                        itemImage = GameUtil.loadImage("/itemimg.png");
                        softLeftImage = GameUtil.loadImage("/softl.png");
                        softRightImage = GameUtil.loadImage("/softr.png");
                        backImage = GameUtil.loadImage("/back.png");
                        this.gameView.releaseImages();
                    }
                    if (this.loadProgress == 40) {
                        effectImage = GameUtil.loadImage("/effectimg.png");
                        levelImage = GameUtil.loadImage("/levelimg.png");
                        levelNumbersImage = GameUtil.loadImage("/levelnummimg.png");
                        gameMenuImage = GameUtil.loadImage("/gamemenu.png");
                        menuCowImage = GameUtil.loadImage("/menucow.png");
                        gameOverImage = GameUtil.loadImage("/gameover.png");
                        fireImage = GameUtil.loadImage("/huo.png");
                        progressFullImage = GameUtil.loadImage("/jindu1.png");
                        progressEmptyImage = GameUtil.loadImage("/jindu2.png");
                    }
                    if (this.loadProgress == 60) {
                        itemSheetImage = GameUtil.loadImage("/item.png");
                        stoneImage = GameUtil.loadImage("/shitou.png");
                        cloudImage = GameUtil.loadImage("/yunxiao.png");
                        shadowImage = GameUtil.loadImage("/shixiao.png");
                        windImage = GameUtil.loadImage("/feng.png");
                        // TRANS_MIRROR produces the copy of the wind image used for rightward
                        // gusts.
                        windImageFlipped = Image.createImage(windImage, 0, 0, windImage.getWidth(), windImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
                        this.gameOver = false;
                        // loadLevelSettings runs twice; the second run comes after the selected
                        // level is read again from GameView.
                        this.initLevel();
                        this.loadLevelSettings();
                        this.gameOver = false;
                        if (this.gameView.state == 2) {
                            this.level = this.gameView.selectedLevel + 1;
                        }
                        this.loadLevelSettings();
                    }
                    // Play begins once the bar is full. Timers and soft-key hiding restart and
                    // music starts. The loading images are released, so loadLoadingImages must run
                    // before the next loading screen.
                    if (this.loadProgress >= loadingImage.getWidth()) {
                        AccelerometerListener.stopListening();
                        this.accelerometer.resumeListening();
                        this.softKeyDelay = 3;
                        this.softKeySecondsLeft = 3;
                        this.softKeyShowTime = System.currentTimeMillis();
                        this.levelStartTime = System.currentTimeMillis();
                        this.pausedTime = 0L;
                        this.softKeyHidden = false;
                        this.softKeyOffset = 0;
                        this.timerPaused = 0L;
                        this.timerStart = System.currentTimeMillis();
                        this.gameView.music.play(-1, this.gameView.volumeLevel * 100 / 8);
                        this.loadProgress = 0;
                        this.gameState = 1;
                        CowGameCanvas.freeLoadingImages();
                        System.gc();
                    }
                } else if (this.gameState == 13) {
                    // Loading back to the menu: at progress 30 GameView loads its images, at 50
                    // the game images are freed, and at full width GameView takes over in state 0.
                    this.loadProgress += 10;
                    if (this.loadProgress == 30) {
                        this.gameView.loadGameImages();
                        System.out.println("qqqqqqqqqq");
                    }
                    if (this.loadProgress == 50) {
                        System.out.println("aaaaaaaaa");
                        CowGameCanvas.freeGameImages();
                        System.out.println("wwwwwwwwww");
                    }
                    if (this.loadProgress >= loadingImage.getWidth()) {
                        this.gameView.state = 0;
                        this.gameState = 0;
                        this.loadProgress = 0;
                        CowGameCanvas.freeLoadingImages();
                    }
                } else if (this.gameState == 1) {
                    if (!this.paused) {
                        // The cast comes before the division, giving whole seconds since the soft
                        // key was shown, subtracted from softKeyDelay. Once the result is
                        // negative, the key slides away 2 pixels per frame until it is one image
                        // height down.
                        this.softKeySecondsLeft = this.softKeyDelay - (int)(System.currentTimeMillis() - this.softKeyShowTime) / 1000;
                        if (this.softKeySecondsLeft < 0) {
                            this.softKeyHidden = true;
                        }
                        if (this.softKeyHidden) {
                            this.softKeyOffset += 2;
                            if (this.softKeyOffset >= softRightImage.getHeight()) {
                                this.softKeyOffset = softRightImage.getHeight();
                            }
                        }
                        if (!this.softKeyHidden) {
                            this.softKeyOffset -= 2;
                            if (this.softKeyOffset <= 0) {
                                this.softKeyOffset = 0;
                            }
                        }
                        // While a level finishes the player has no control. Barriers keep
                        // recycling with new types, and hazards keep falling with the wind, but
                        // there are no collisions.
                        if (this.levelComplete) {
                            for (int i = 0; i < this.barriers.length; ++i) {
                                this.barriers[i].variant = 0;
                                if (this.barriers[i].y >= this.screenHeight + barrierImage.getHeight() / 5) {
                                    if (i == 0) {
                                        this.barriers[i].setPosition(this.barrierX, this.barriers[this.barriers.length - 1].y - (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                                    } else {
                                        this.barriers[i].setPosition(this.barrierX, this.barriers[i - 1].y - (Math.abs(this.random.nextInt() % (barrierImage.getHeight() / 5)) + this.barrierExtraGap + barrierImage.getHeight() / 5));
                                    }
                                    this.chooseBarrierFrame(i);
                                    this.barriers[i].variant = 0;
                                    this.barriers[i].visible = true;
                                }
                            }
                            // In this branch, falling items respawn at their start height on
                            // levels 3, 6 and 10-12, only move on levels 4, 5 and 7-9, and stay
                            // still below level 3.
                            if (this.level >= 3 && this.level != 4 && this.level != 5 && this.level != 7 && this.level != 8 && this.level != 9) {
                                for (int i = 0; i < this.fallingItems.length; ++i) {
                                    this.fallingItems[i].move(this.windForce, this.fallingItems[i].state);
                                    if (this.fallingItems[i].x < 0) {
                                        this.fallingItems[i].x = this.screenWidth;
                                    }
                                    if (this.fallingItems[i].x > this.screenWidth) {
                                        this.fallingItems[i].x = 0;
                                    }
                                    if (this.fallingItems[i].y >= this.screenHeight + this.fallingItemFrames[0][3]) {
                                        this.fallingItems[i].y = this.fallingItemStartY[i];
                                        this.fallingItems[i].setFrame(Math.abs(this.random.nextInt() % this.fallingItemFrameIds.length));
                                        this.fallingItems[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.fallingItemFrames[0][2] << 1)) + this.fallingItemFrames[0][2]);
                                        this.fallingItems[i].state = Math.abs(this.random.nextInt() % 10) + 10;
                                    }
                                }
                            } else if (this.level >= 3) {
                                for (int i = 0; i < this.fallingItems.length; ++i) {
                                    this.fallingItems[i].move(this.windForce, this.fallingItems[i].state);
                                    if (this.fallingItems[i].x < 0) {
                                        this.fallingItems[i].x = this.screenWidth;
                                    }
                                    if (this.fallingItems[i].x > this.screenWidth) {
                                        this.fallingItems[i].x = 0;
                                    }
                                }
                            }
                            // Stones on levels 7, 8 and 10-12 respawn with a random animation; on
                            // levels 3-6 and 9 they only move.
                            if (this.level != 7 && this.level != 8 && this.level != 10 && this.level != 11 && this.level != 12) {
                                if (this.level >= 3) {
                                    for (int i = 0; i < this.stones.length; ++i) {
                                        this.stones[i].move(this.windForce, this.stones[i].state);
                                        if (this.stones[i].x < 0) {
                                            this.stones[i].x = this.screenWidth;
                                        }
                                        if (this.stones[i].x > this.screenWidth) {
                                            this.stones[i].x = 0;
                                        }
                                        this.stones[i].nextFrame();
                                    }
                                }
                            } else {
                                for (int i = 0; i < this.stones.length; ++i) {
                                    this.stones[i].move(this.windForce, this.stones[i].state);
                                    if (this.stones[i].x < 0) {
                                        this.stones[i].x = this.screenWidth;
                                    }
                                    if (this.stones[i].x > this.screenWidth) {
                                        this.stones[i].x = 0;
                                    }
                                    this.stones[i].nextFrame();
                                    if (this.stones[i].y >= this.screenHeight + this.stoneFrames[0][3]) {
                                        this.stones[i].y = this.stoneStartY[i];
                                        this.stones[i].setFrameOrder(this.stoneFrameOrders[Math.abs(this.random.nextInt() % this.stoneFrameOrders.length)]);
                                        this.stones[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.stoneFrames[0][2] << 1)) + this.stoneFrames[0][2]);
                                        this.stones[i].state = Math.abs(this.random.nextInt() % 10) + 10;
                                    }
                                }
                            }
                        } else {
                            // Normal play runs the player physics, then the hazards in phase 2,
                            // then the level-progress step, which runs in both branches.
                            this.updateCow();
                            if (this.phase == 2) {
                                // On levels 3, 6 and 7 and up, hazards move with the wind and wrap
                                // horizontally; on levels 1, 2, 4 and 5 the else branch moves
                                // falling items straight down.
                                if (this.level >= 3 && this.level != 4 && this.level != 5) {
                                    if (this.level != 7 && this.level != 8 && this.level != 9) {
                                        for (int i = 0; i < this.fallingItems.length; ++i) {
                                            this.fallingItems[i].move(this.windForce, this.fallingItems[i].state);
                                            if (this.fallingItems[i].x < 0) {
                                                this.fallingItems[i].x = this.screenWidth;
                                            }
                                            if (this.fallingItems[i].x > this.screenWidth) {
                                                this.fallingItems[i].x = 0;
                                            }
                                            // A hazard that has passed the bottom restarts from
                                            // its stored start height with a new frame, x and
                                            // speed, and can hit again.
                                            if (this.fallingItems[i].y >= this.screenHeight + this.fallingItemFrames[0][3]) {
                                                this.fallingItems[i].y = this.fallingItemStartY[i];
                                                this.fallingItems[i].setFrame(Math.abs(this.random.nextInt() % this.fallingItemFrameIds.length));
                                                this.fallingItems[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.fallingItemFrames[0][2] << 1)) + this.fallingItemFrames[0][2]);
                                                this.fallingItems[i].state = Math.abs(this.random.nextInt() % 10) + 10;
                                                this.fallingItems[i].visible = true;
                                            }
                                            // A hit counts only when the player is neither
                                            // shielded nor boosting. The hazard moved by state
                                            // this frame, so y - state is its previous y. If that
                                            // was at or above the player's y, it struck from
                                            // above: the player is pushed down jumpSpeed * 3 / 2
                                            // (30 at 20) and loses one unit. Otherwise the player
                                            // fell onto it and bounces.
                                            if (this.cow.collidesWith(this.fallingItems[i]) && this.fallingItems[i].visible && !this.shieldActive && !this.boosting) {
                                                int previousScore = this.score;
                                                if (this.fallingItems[i].y - this.fallingItems[i].state <= this.cow.y) {
                                                    this.cow.y += this.jumpSpeed * 3 / 2;
                                                    --this.score;
                                                    this.effectRow = 6;
                                                    this.effectTicks = 0;
                                                    this.effectActive = true;
                                                } else {
                                                    this.verticalSpeed = this.jumpSpeed;
                                                    this.jumpState = 0;
                                                }
                                                if (this.score <= 0) {
                                                    if (previousScore != 0) {
                                                        this.timerPaused = 0L;
                                                        this.timerStart = System.currentTimeMillis();
                                                    }
                                                    this.score = 0;
                                                }
                                                // Each hazard hits at most once until it respawns.
                                                this.fallingItems[i].visible = false;
                                            }
                                        }
                                    } else {
                                        // On levels 7-9, falling items move only while they are
                                        // within one frame size of the screen, and they do not
                                        // respawn.
                                        for (int i = 0; i < this.fallingItems.length; ++i) {
                                            if (this.fallingItems[i].x - this.fallingItemFrames[0][2] < this.screenWidth && this.fallingItems[i].x + this.fallingItemFrames[0][2] > 0 && this.fallingItems[i].y + this.fallingItemFrames[0][3] > 0 && this.fallingItems[i].y - this.fallingItemFrames[0][3] < this.screenHeight) {
                                                this.fallingItems[i].move(this.windForce, this.fallingItems[i].state);
                                                if (this.fallingItems[i].x < 0) {
                                                    this.fallingItems[i].x = this.screenWidth;
                                                }
                                                if (this.fallingItems[i].x > this.screenWidth) {
                                                    this.fallingItems[i].x = 0;
                                                }
                                                if (this.cow.collidesWith(this.fallingItems[i]) && this.fallingItems[i].visible && !this.shieldActive && !this.boosting) {
                                                    int previousScore = this.score;
                                                    if (this.fallingItems[i].y - this.fallingItems[i].state <= this.cow.y) {
                                                        this.cow.y += this.jumpSpeed * 3 / 2;
                                                        --this.score;
                                                        this.effectRow = 6;
                                                        this.effectTicks = 0;
                                                        this.effectActive = true;
                                                    } else {
                                                        this.verticalSpeed = this.jumpSpeed;
                                                        this.jumpState = 0;
                                                    }
                                                    if (this.score <= 0) {
                                                        if (previousScore != 0) {
                                                            this.timerPaused = 0L;
                                                            this.timerStart = System.currentTimeMillis();
                                                        }
                                                        this.score = 0;
                                                    }
                                                    this.fallingItems[i].visible = false;
                                                }
                                            }
                                        }
                                    }
                                    // Stones on levels 3, 6 and 9 move and hit only while they are
                                    // near the screen, and they never respawn; on levels 7, 8 and
                                    // 10-12 they always move and do respawn.
                                    if (this.level != 7 && this.level != 8 && this.level != 10 && this.level != 11 && this.level != 12) {
                                        for (int i = 0; i < this.stones.length; ++i) {
                                            if (this.stones[i].x - this.stoneFrames[0][2] < this.screenWidth && this.stones[i].x + this.stoneFrames[0][2] > 0 && this.stones[i].y + this.stoneFrames[0][3] > 0 && this.stones[i].y - this.stoneFrames[0][3] < this.screenHeight) {
                                                this.stones[i].move(this.windForce, this.stones[i].state);
                                                if (this.stones[i].x < 0) {
                                                    this.stones[i].x = this.screenWidth;
                                                }
                                                if (this.stones[i].x > this.screenWidth) {
                                                    this.stones[i].x = 0;
                                                }
                                                this.stones[i].nextFrame();
                                                if (this.cow.collidesWith(this.stones[i]) && this.stones[i].visible && !this.shieldActive && !this.boosting) {
                                                    int previousScore = this.score;
                                                    if (this.stones[i].y - this.stones[i].state <= this.cow.y) {
                                                        this.cow.y += this.jumpSpeed * 3 / 2;
                                                        --this.score;
                                                        this.effectRow = 6;
                                                        this.effectTicks = 0;
                                                        this.effectActive = true;
                                                    } else {
                                                        this.verticalSpeed = this.jumpSpeed;
                                                        this.jumpState = 0;
                                                    }
                                                    if (this.score <= 0) {
                                                        if (previousScore != 0) {
                                                            this.timerPaused = 0L;
                                                            this.timerStart = System.currentTimeMillis();
                                                        }
                                                        this.score = 0;
                                                    }
                                                    this.stones[i].visible = false;
                                                }
                                            }
                                        }
                                    } else {
                                        for (int i = 0; i < this.stones.length; ++i) {
                                            this.stones[i].move(this.windForce, this.stones[i].state);
                                            if (this.stones[i].x < 0) {
                                                this.stones[i].x = this.screenWidth;
                                            }
                                            if (this.stones[i].x > this.screenWidth) {
                                                this.stones[i].x = 0;
                                            }
                                            this.stones[i].nextFrame();
                                            if (this.stones[i].y >= this.screenHeight + this.stoneFrames[0][3]) {
                                                this.stones[i].y = this.stoneStartY[i];
                                                this.stones[i].setFrameOrder(this.stoneFrameOrders[Math.abs(this.random.nextInt() % this.stoneFrameOrders.length)]);
                                                this.stones[i].x = Math.abs(this.random.nextInt() % (this.screenWidth - (this.stoneFrames[0][2] << 1)) + this.stoneFrames[0][2]);
                                                this.stones[i].state = Math.abs(this.random.nextInt() % 10) + 10;
                                                this.stones[i].visible = true;
                                            }
                                            if (this.cow.collidesWith(this.stones[i]) && this.stones[i].visible && !this.shieldActive && !this.boosting) {
                                                int previousScore = this.score;
                                                if (this.stones[i].y - this.stones[i].state <= this.cow.y) {
                                                    this.cow.y += this.jumpSpeed * 3 / 2;
                                                    --this.score;
                                                    this.effectRow = 6;
                                                    this.effectTicks = 0;
                                                    this.effectActive = true;
                                                } else {
                                                    this.verticalSpeed = this.jumpSpeed;
                                                    this.jumpState = 0;
                                                }
                                                if (this.score <= 0) {
                                                    if (previousScore != 0) {
                                                        this.timerPaused = 0L;
                                                        this.timerStart = System.currentTimeMillis();
                                                    }
                                                    this.score = 0;
                                                }
                                                this.stones[i].visible = false;
                                            }
                                        }
                                    }
                                } else {
                                    // On levels 1, 2, 4 and 5, falling items drop without wind and
                                    // can still hit.
                                    for (int i = 0; i < this.fallingItems.length; ++i) {
                                        this.fallingItems[i].move(0, this.fallingItems[i].state);
                                        if (this.cow.collidesWith(this.fallingItems[i]) && this.fallingItems[i].visible && !this.shieldActive && !this.boosting) {
                                            int previousScore = this.score;
                                            if (this.fallingItems[i].y - this.fallingItems[i].state <= this.cow.y) {
                                                this.cow.y += this.jumpSpeed * 3 / 2;
                                                --this.score;
                                                this.effectRow = 6;
                                                this.effectTicks = 0;
                                                this.effectActive = true;
                                            } else {
                                                this.verticalSpeed = this.jumpSpeed;
                                                this.jumpState = 0;
                                            }
                                            if (this.score <= 0) {
                                                if (previousScore != 0) {
                                                    this.timerPaused = 0L;
                                                    this.timerStart = System.currentTimeMillis();
                                                }
                                                this.score = 0;
                                            }
                                            this.fallingItems[i].visible = false;
                                        }
                                    }
                                    if (this.level == 7 || this.level == 8 || this.level == 10 || this.level == 11 || this.level == 12) {
                                        for (int i = 0; i < this.stones.length; ++i) {
                                            this.stones[i].move(0, this.stones[i].state);
                                            this.stones[i].nextFrame();
                                            if (this.cow.collidesWith(this.stones[i]) && this.stones[i].visible && !this.shieldActive && !this.boosting) {
                                                int previousScore = this.score;
                                                if (this.stones[i].y - this.stones[i].state <= this.cow.y) {
                                                    this.cow.y += this.jumpSpeed * 3 / 2;
                                                    --this.score;
                                                    this.effectRow = 6;
                                                    this.effectTicks = 0;
                                                    this.effectActive = true;
                                                } else {
                                                    this.verticalSpeed = this.jumpSpeed;
                                                    this.jumpState = 0;
                                                }
                                                if (this.score <= 0) {
                                                    if (previousScore != 0) {
                                                        this.timerPaused = 0L;
                                                        this.timerStart = System.currentTimeMillis();
                                                    }
                                                    this.score = 0;
                                                }
                                                this.stones[i].visible = false;
                                            }
                                        }
                                    }
                                    // Shield items are not allowed on these levels. On every
                                    // frame, any frame-12 item becomes frame 13 on level 2 and
                                    // frame 6 elsewhere.
                                    if (this.level == 2) {
                                        for (int i = 0; i < this.items.length; ++i) {
                                            if (this.items[i].frameIndex == 12) {
                                                this.items[i].setFrame(13);
                                            }
                                        }
                                    } else {
                                        for (int i = 0; i < this.items.length; ++i) {
                                            if (this.items[i].frameIndex == 12) {
                                                this.items[i].setFrame(6);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs whether or not the level is finishing, because it both detects
                        // completion and drives the drain.
                        this.updateLevelProgress();
                    }
                } else if (this.gameState != 10 && this.gameState == 0) {
                    this.gameView.update(keyStates);
                }
                // GameView draws the menu screens; in every other state the canvas draws itself
                // after a 40 ms sleep.
                if (this.gameState == 0) {
                    this.gameView.paint(graphics);
                    this.gameView.paintScreenContent(graphics);
                    this.gameView.paintSoftKeys(graphics);
                    GameUtil.sleep(30L);
                } else {
                    GameUtil.sleep(40L);
                    if (!this.endingShown) {
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        switch (this.gameState) {
                            case 1: {
                                if (!this.paused) {
                                    // Draws the background and the side strips behind the sprites;
                                    // onGameFrame draws the strips again in front.
                                    graphics.drawImage(backgroundImage, 0, 0, 0);
                                    if (this.level > 4 && this.level != 11 && this.level != 12) {
                                        // Each side draws two copies of the strip, one at
                                        // scrollOffset and one a full image height above it, so
                                        // any offset from 0 to screenHeight keeps the edge
                                        // covered. Each strip sits half off-screen, so half of it
                                        // is visible at each edge.
                                        graphics.setClip(-scrollImage.getWidth() / 2, 0, scrollImage.getWidth(), scrollImage.getHeight());
                                        graphics.drawImage(scrollImage, -scrollImage.getWidth() / 2, this.scrollOffset, 0);
                                        graphics.setClip(-scrollImage.getWidth() / 2, -scrollImage.getHeight() + this.scrollOffset, scrollImage.getWidth(), scrollImage.getHeight());
                                        graphics.drawImage(scrollImage, -scrollImage.getWidth() / 2, -scrollImage.getHeight() + this.scrollOffset, 0);
                                        graphics.setClip(this.screenWidth - scrollImage.getWidth() / 2, 0, scrollImage.getWidth() / 2, scrollImage.getHeight());
                                        graphics.drawImage(scrollImage, this.screenWidth - scrollImage.getWidth() / 2, this.scrollOffset, 0);
                                        graphics.setClip(this.screenWidth - scrollImage.getWidth() / 2, -scrollImage.getHeight() + this.scrollOffset, scrollImage.getWidth() / 2, scrollImage.getHeight());
                                        graphics.drawImage(scrollImage, this.screenWidth - scrollImage.getWidth() / 2, -scrollImage.getHeight() + this.scrollOffset, 0);
                                    }
                                    break;
                                }
                                // While paused, the pause backdrop replaces the scene.
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                graphics.drawImage(backImage, 0, 0, 0);
                                break;
                            }
                            case 12: 
                            case 13: {
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                graphics.drawImage(loadBackImage, (this.screenWidth - loadBackImage.getWidth()) / 2, (this.screenHeight - loadBackImage.getHeight()) / 2, 0);
                                graphics.setClip((this.screenWidth - loadFrameImage.getWidth()) / 2, (this.screenHeight - loadFrameImage.getHeight()) / 2, loadFrameImage.getWidth(), loadFrameImage.getHeight());
                                graphics.drawImage(loadFrameImage, (this.screenWidth - loadFrameImage.getWidth()) / 2, (this.screenHeight - loadFrameImage.getHeight()) / 2, 0);
                                // A clip width of loadProgress reveals loadingImage from the left
                                // as progress grows.
                                graphics.setClip((this.screenWidth - loadingImage.getWidth()) / 2, (this.screenHeight - loadingImage.getHeight()) / 2, this.loadProgress, loadingImage.getHeight());
                                graphics.drawImage(loadingImage, (this.screenWidth - loadingImage.getWidth()) / 2, (this.screenHeight - loadingImage.getHeight()) / 2, 0);
                                graphics.setClip((this.screenWidth - loadingBarImage.getWidth()) / 2, this.screenHeight / 3 << 1, loadingBarImage.getWidth(), loadingBarImage.getHeight());
                                graphics.drawImage(loadingBarImage, (this.screenWidth - loadingBarImage.getWidth()) / 2, this.screenHeight / 3 << 1, 0);
                                break;
                            }
                        }
                        // onGameFrame draws the sprites, bar, overlays and pause menu, and it also
                        // updates the timers and the game-over state.
                        this.onGameFrame(graphics);
                        int width = softRightImage.getWidth();
                        int height = softRightImage.getHeight();
                        int keyY = this.screenHeight - height;
                        if (this.paused) {
                            keyY = this.screenHeight - height;
                        }
                        int leftX;
                        // In the paused layouts the left key shifts outward by an eighth of its
                        // width.
                        if (swapSoftKeys) {
                            leftX = this.screenWidth - width - width / 4 / 2;
                            if (this.paused) {
                                leftX = this.screenWidth - width + width / 4 / 2;
                            }
                        } else {
                            leftX = width / 4 / 2;
                            if (this.paused) {
                                leftX = -width / 4 / 2;
                            }
                        }
                        graphics.setClip(leftX, keyY, width, height);
                        switch (this.gameState) {
                            case 1: 
                            case 10: {
                                if (!this.paused) {
                                    // The left key is drawn for up to three seconds after it
                                    // starts hiding. The image is placed one key height above its
                                    // clip, so a lower band of softLeftImage shows, and
                                    // softKeyOffset slides it down out of view.
                                    if (this.softKeySecondsLeft >= -3) {
                                        if (this.softKeyOffset == softRightImage.getHeight() && this.softKeyHidden) {
                                            graphics.setClip(leftX, keyY, width, height);
                                            graphics.drawImage(softLeftImage, leftX, keyY - (height << 1), 0);
                                            break;
                                        }
                                        graphics.setClip(leftX, keyY + this.softKeyOffset, width, height);
                                        graphics.drawImage(softLeftImage, leftX, keyY - height + this.softKeyOffset, 0);
                                    }
                                    break;
                                }
                                graphics.setClip(leftX, keyY, width, height);
                                graphics.drawImage(softLeftImage, leftX, keyY, 0);
                                break;
                            }
                        }
                        int rightX;
                        if (swapSoftKeys) {
                            rightX = width / 4 / 2;
                        } else {
                            rightX = this.screenWidth - width - width / 4 / 2;
                            if (this.paused) {
                                rightX = this.screenWidth - width - width / 4 / 2;
                            }
                        }
                        graphics.setClip(rightX, keyY, width, height);
                        switch (this.gameState) {
                            case 1: 
                            case 10: {
                                // The right soft key, which resumes play, is drawn only while
                                // paused.
                                if (this.paused) {
                                    graphics.drawImage(softRightImage, rightX, keyY, 0);
                                }
                                break;
                            }
                        }
                    } else {
                        // Ending: the background scrolls left one pixel per frame, and the bird
                        // switches between its two half-height frames every five frames. When the
                        // background's right edge reaches the screen's right edge, music stops and
                        // GameView takes over at state 0 with menu item 1.
                        ++this.endingTicks;
                        --this.endingScrollX;
                        if (this.endingTicks > 4) {
                            ++this.endingFrame;
                            if (this.endingFrame > 1) {
                                this.endingFrame = 0;
                            }
                            this.endingTicks = 0;
                        }
                        if (this.endingScrollX <= -(overBackImage.getWidth() - this.screenWidth)) {
                            System.out.println("21111111111111");
                            this.endingScrollX = 0;
                            this.endingFrame = 0;
                            this.gameView.music.stop();
                            this.endingShown = false;
                            this.gameView.menuItem = 1;
                            this.gameView.state = 0;
                            this.gameView.loadGameImages();
                            this.gameState = 0;
                        }
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawImage(overBackImage, this.endingScrollX, 0, 0);
                        graphics.setClip((this.screenWidth - overBirdImage.getWidth()) / 2, (this.screenHeight - overBirdImage.getHeight() / 2) / 2, overBirdImage.getWidth(), overBirdImage.getHeight() / 2);
                        graphics.drawImage(overBirdImage, (this.screenWidth - overBirdImage.getWidth()) / 2, (this.screenHeight - overBirdImage.getHeight() / 2) / 2 - overBirdImage.getHeight() / 2 * this.endingFrame, 0);
                    }
                }
            }
            this.flushGraphics();
        }
    }

    /**
     * Draws a play frame in layers: barriers, their cloud and shadow overlays, items, the pickup
     * popup, effect overlays, hazards, the energy bar, the player, the front strips, the countdown
     * and wind. When paused it draws the pause menu instead. It also changes state: overlays
     * follow their barriers, effects and the shield expire, elapsedSeconds updates and the
     * countdown can set gameOver. It must therefore run on every play frame.
     */
    private void onGameFrame(Graphics graphics) {
        switch (this.gameState) {
            case 1: 
            case 10: {
                if (!this.paused) {
                    for (int i = 0; i < this.barriers.length; ++i) {
                        this.barriers[i].paint(graphics);
                    }
                    for (int i = 0; i < this.cloudSprites.length; ++i) {
                        this.cloudSprites[i].nextFrame();
                        this.cloudSprites[i].paint(graphics);
                        // Overlays are repositioned after painting, so they follow a sliding
                        // barrier one frame late.
                        this.cloudSprites[i].setPosition(this.barriers[i].x, this.barriers[i].y);
                        // Each overlay is hidden once its frameIndex reaches 7, the last step of
                        // the eight-step order.
                        if (this.cloudSprites[i].frameIndex >= this.cloudFrameOrder.length - 1) {
                            this.cloudSprites[i].visible = false;
                        }
                    }
                    for (int i = 0; i < this.shadowSprites.length; ++i) {
                        this.shadowSprites[i].nextFrame();
                        this.shadowSprites[i].paint(graphics);
                        this.shadowSprites[i].setPosition(this.barriers[i].x, this.barriers[i].y + shadowImage.getHeight() / 4 / 4);
                        if (this.shadowSprites[i].frameIndex >= this.shadowFrameOrder.length - 1) {
                            this.shadowSprites[i].visible = false;
                        }
                    }
                    for (int i = 0; i < this.items.length; ++i) {
                        this.items[i].paint(graphics);
                    }
                    // For four effect ticks after a frame 7-10 pickup, cell 11 of the 17-cell
                    // strip is drawn one strip height above the pickup point. The draw x is
                    // shifted left by 11 cells so that cell lands in the clip.
                    if (this.effectTicks < 4) {
                        if (this.pickupX != -100 && this.pickupY != -100) {
                            graphics.setClip(this.pickupX - itemImage.getWidth() / 17 / 2, this.pickupY - itemImage.getHeight(), itemImage.getWidth() / 17, itemImage.getHeight());
                            graphics.drawImage(itemImage, this.pickupX - itemImage.getWidth() / 17 / 2 - itemImage.getWidth() / 17 * 11, this.pickupY - itemImage.getHeight(), 0);
                        }
                    } else {
                        this.pickupY = -100;
                        this.pickupX = -100;
                    }
                    int effectOffset;
                    // Rows other than 0 and 1 are drawn a third of a row lower.
                    if (this.effectRow != 0 && this.effectRow != 1) {
                        effectOffset = effectImage.getHeight() / 10 / 3;
                    } else {
                        effectOffset = 0;
                    }
                    // Without the shield, an effect shows row effectRow for ticks 0-3 and row
                    // effectRow + 1 for ticks 4-6, and it ends at tick 7.
                    if (!this.shieldActive) {
                        if (this.effectActive) {
                            if (this.effectTicks < 4) {
                                graphics.setClip(this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset, effectImage.getWidth(), effectImage.getHeight() / 10);
                                graphics.drawImage(effectImage, this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset - effectImage.getHeight() / 10 * this.effectRow, 0);
                            } else if (this.effectTicks >= 4 && this.effectTicks <= 6) {
                                graphics.setClip(this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset, effectImage.getWidth(), effectImage.getHeight() / 10);
                                graphics.drawImage(effectImage, this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset - effectImage.getHeight() / 10 * (this.effectRow + 1), 0);
                            } else {
                                this.effectActive = false;
                            }
                        }
                    } else {
                        // the shield from item frame 12 lasts five seconds
                        if ((int)(System.currentTimeMillis() - this.boostStartTime) / 1000 > 5) {
                            // The comparison is in whole seconds, so the shield ends once 6000 ms
                            // have passed.
                            this.shieldActive = false;
                        } else {
                            // While shielded, the overlay is forced to the row-4 pair and drawn in
                            // reverse order, row 5 before row 4.
                            this.effectRow = 4;
                            effectOffset = effectImage.getHeight() / 10 / 3;
                        }
                        if (this.effectTicks >= 4) {
                            graphics.setClip(this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset, effectImage.getWidth(), effectImage.getHeight() / 10);
                            graphics.drawImage(effectImage, this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset - effectImage.getHeight() / 10 * this.effectRow, 0);
                        } else if (this.effectTicks < 4) {
                            graphics.setClip(this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset, effectImage.getWidth(), effectImage.getHeight() / 10);
                            graphics.drawImage(effectImage, this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset - effectImage.getHeight() / 10 * (this.effectRow + 1), 0);
                        }
                    }
                    // Boosting and finishing a level draw the same reversed pair.
                    if (this.boosting) {
                        if (this.effectTicks >= 4) {
                            graphics.setClip(this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset, effectImage.getWidth(), effectImage.getHeight() / 10);
                            graphics.drawImage(effectImage, this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset - effectImage.getHeight() / 10 * this.effectRow, 0);
                        } else if (this.effectTicks < 4) {
                            graphics.setClip(this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset, effectImage.getWidth(), effectImage.getHeight() / 10);
                            graphics.drawImage(effectImage, this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset - effectImage.getHeight() / 10 * (this.effectRow + 1), 0);
                        }
                    }
                    if (this.levelComplete) {
                        if (this.effectTicks >= 4) {
                            graphics.setClip(this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset, effectImage.getWidth(), effectImage.getHeight() / 10);
                            graphics.drawImage(effectImage, this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset - effectImage.getHeight() / 10 * this.effectRow, 0);
                        } else if (this.effectTicks < 4) {
                            graphics.setClip(this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset, effectImage.getWidth(), effectImage.getHeight() / 10);
                            graphics.drawImage(effectImage, this.cow.x - effectImage.getWidth() / 2, this.cow.y - effectImage.getHeight() / 10 + effectOffset - effectImage.getHeight() / 10 * (this.effectRow + 1), 0);
                        }
                    }
                    // Hazards are drawn only while within one frame size of the screen, and stones
                    // only from level 7.
                    for (int i = 0; i < this.fallingItems.length; ++i) {
                        if (this.fallingItems[i].x - this.fallingItemFrames[0][2] < this.screenWidth && this.fallingItems[i].x + this.fallingItemFrames[0][2] > 0 && this.fallingItems[i].y + this.fallingItemFrames[0][3] > 0 && this.fallingItems[i].y - this.fallingItemFrames[0][3] < this.screenHeight) {
                            this.fallingItems[i].paint(graphics);
                        }
                        if (this.level >= 7 && this.stones[i].x - this.stoneFrames[0][2] < this.screenWidth && this.stones[i].x + this.stoneFrames[0][2] > 0 && this.stones[i].y + this.stoneFrames[0][3] > 0 && this.stones[i].y - this.stoneFrames[0][3] < this.screenHeight) {
                            this.stones[i].paint(graphics);
                        }
                    }
                    // With an empty bar, blinkTicks counts 0-7 and the bar is skipped on ticks
                    // 4-7, so it blinks.
                    if (this.score == 0) {
                        ++this.blinkTicks;
                        if (this.blinkTicks >= 8) {
                            this.blinkTicks = 0;
                        }
                    } else {
                        this.blinkTicks = 0;
                    }
                    if (this.blinkTicks <= 3) {
                        // The bar is centred on the screen. energyMax empty units are drawn first,
                        // then score full units from the same left edge, then the fire marker
                        // centred on the end of the filled part.
                        for (int i = 0; i < this.energyMax; ++i) {
                            graphics.setClip((this.screenWidth - progressEmptyImage.getWidth() * this.energyMax) / 2 + progressEmptyImage.getWidth() * i, this.screenHeight - (progressEmptyImage.getHeight() << 1), progressEmptyImage.getWidth(), progressEmptyImage.getHeight());
                            graphics.drawImage(progressEmptyImage, (this.screenWidth - progressEmptyImage.getWidth() * this.energyMax) / 2 + progressEmptyImage.getWidth() * i, this.screenHeight - (progressEmptyImage.getHeight() << 1), 0);
                        }
                        for (int i = 0; i < this.score; ++i) {
                            graphics.setClip((this.screenWidth - progressFullImage.getWidth() * this.energyMax) / 2 + progressFullImage.getWidth() * i, this.screenHeight - (progressFullImage.getHeight() << 1), progressFullImage.getWidth(), progressFullImage.getHeight());
                            graphics.drawImage(progressFullImage, (this.screenWidth - progressFullImage.getWidth() * this.energyMax) / 2 + progressFullImage.getWidth() * i, this.screenHeight - (progressFullImage.getHeight() << 1), 0);
                        }
                        graphics.setClip((this.screenWidth - progressFullImage.getWidth() * this.energyMax) / 2 + progressFullImage.getWidth() * this.score - fireImage.getWidth() / 2, this.screenHeight - (progressFullImage.getHeight() << 1) + progressFullImage.getHeight() - fireImage.getHeight(), fireImage.getWidth(), fireImage.getHeight());
                        graphics.drawImage(fireImage, (this.screenWidth - progressFullImage.getWidth() * this.energyMax) / 2 + progressFullImage.getWidth() * this.score - fireImage.getWidth() / 2, this.screenHeight - (progressFullImage.getHeight() << 1) + progressFullImage.getHeight() - fireImage.getHeight(), 0);
                    }
                    // The player is drawn over the bar, and the front strips over the player.
                    this.cow.paint(graphics);
                    if (this.level > 4 && this.level != 11 && this.level != 12) {
                        graphics.setClip(-scrollImage.getWidth() / 2, 0, scrollImage.getWidth(), scrollImage.getHeight());
                        graphics.drawImage(scrollImage, -scrollImage.getWidth() / 2, this.scrollOffset, 0);
                        graphics.setClip(-scrollImage.getWidth() / 2, -scrollImage.getHeight() + this.scrollOffset, scrollImage.getWidth(), scrollImage.getHeight());
                        graphics.drawImage(scrollImage, -scrollImage.getWidth() / 2, -scrollImage.getHeight() + this.scrollOffset, 0);
                        graphics.setClip(this.screenWidth - scrollImage.getWidth() / 2, 0, scrollImage.getWidth() / 2, scrollImage.getHeight());
                        graphics.drawImage(scrollImage, this.screenWidth - scrollImage.getWidth() / 2, this.scrollOffset, 0);
                        graphics.setClip(this.screenWidth - scrollImage.getWidth() / 2, -scrollImage.getHeight() + this.scrollOffset, scrollImage.getWidth() / 2, scrollImage.getHeight());
                        graphics.drawImage(scrollImage, this.screenWidth - scrollImage.getWidth() / 2, -scrollImage.getHeight() + this.scrollOffset, 0);
                    }
                    if (!this.gameOver && this.phase == 2) {
                        // The countdown digits sit one cell past the right end of the bar,
                        // vertically centred on it.
                        int digitWidth = levelNumbersImage.getWidth() / 11;
                        int digitHeight = levelNumbersImage.getHeight();
                        int digitX = (this.screenWidth - progressEmptyImage.getWidth() * this.energyMax) / 2 + progressEmptyImage.getWidth() * this.energyMax + 1 + digitWidth;
                        int digitY = this.screenHeight - (progressFullImage.getHeight() << 1) - (digitHeight - progressFullImage.getHeight()) / 2;
                        // fifteen-second countdown while the energy bar is empty
                        int secondsLeft = 15 - (int)(System.currentTimeMillis() - (this.timerStart + this.timerPaused)) / 1000;
                        // Shown only while the bar is empty and the level is not finishing. The
                        // tens digit uses cell secondsLeft / 10 and the ones digit uses cell
                        // secondsLeft % 10 - 1; for example, 15 seconds uses cells 1 and 4.
                        if (secondsLeft >= 0 && this.score == 0 && !this.levelComplete) {
                            graphics.setClip(digitX, digitY, digitWidth, digitHeight);
                            graphics.drawImage(levelNumbersImage, digitX - digitWidth * (secondsLeft / 10), digitY, 0);
                            graphics.setClip(digitX + digitWidth, digitY, digitWidth, digitHeight);
                            graphics.drawImage(levelNumbersImage, digitX - digitWidth * (secondsLeft % 10 - 1), digitY, 0);
                        }
                        // At 0 with an empty bar in play, the game is over; gameOver then blocks
                        // steering, boosting and swipes.
                        if (secondsLeft <= 0 && this.score == 0 && !this.levelComplete && this.phase == 2) {
                            this.gameOver = true;
                        }
                    }
                    if (!this.paused) {
                        // Paused time is excluded because pausedTime holds the total pause length
                        // after each resume.
                        this.elapsedSeconds = (int)(System.currentTimeMillis() - (this.levelStartTime + this.pausedTime)) / 1000;
                    }
                } else {
                    // Pause menu: gameMenuImage holds five bands, each a fifth of its height,
                    // drawn in slots two band heights apart in a vertically centred block. For
                    // example, an image 100 high on a 320 screen gives a top of 60, and entry 2 is
                    // clipped at 140 with the image drawn from 100, so its third band shows there.
                    for (int i = 0; i < 5; ++i) {
                        graphics.setClip((this.screenWidth - gameMenuImage.getWidth()) / 2, (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + i * (gameMenuImage.getHeight() / 5 << 1), gameMenuImage.getWidth(), gameMenuImage.getHeight() / 5);
                        graphics.drawImage(gameMenuImage, (this.screenWidth - gameMenuImage.getWidth()) / 2, (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + (i * gameMenuImage.getHeight() / 5 << 1) - i * gameMenuImage.getHeight() / 5, 0);
                    }
                    // The marker sits to the left of the menu at the highlighted slot.
                    graphics.setClip((this.screenWidth - gameMenuImage.getWidth()) / 2 - menuCowImage.getWidth(), (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + this.menuIndex * (gameMenuImage.getHeight() / 5 << 1), menuCowImage.getWidth(), menuCowImage.getHeight());
                    graphics.drawImage(menuCowImage, (this.screenWidth - gameMenuImage.getWidth()) / 2 - menuCowImage.getWidth(), (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + this.menuIndex * (gameMenuImage.getHeight() / 5 << 1), 0);
                }
                if (this.gameOver && !this.paused) {
                    graphics.setClip((this.screenWidth - gameOverImage.getWidth()) / 2, (this.screenHeight - gameOverImage.getHeight()) / 2, gameOverImage.getWidth(), gameOverImage.getHeight());
                    graphics.drawImage(gameOverImage, (this.screenWidth - gameOverImage.getWidth()) / 2, (this.screenHeight - gameOverImage.getHeight()) / 2, 0);
                }
                // During the drain, once score is at most half the target, the banner shows the
                // next level number (level + 1) as two digits.
                if (!this.paused && this.levelComplete && this.score <= this.energyMax / 2 && this.level < 12) {
                    graphics.setClip((this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2, (this.screenHeight - levelImage.getHeight()) / 2, levelImage.getWidth(), levelImage.getHeight());
                    graphics.drawImage(levelImage, (this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2, (this.screenHeight - levelImage.getHeight()) / 2, 0);
                    graphics.setClip((this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2 + levelImage.getWidth() + levelNumbersImage.getWidth() / 11, (this.screenHeight - levelNumbersImage.getHeight()) / 2, levelNumbersImage.getWidth() / 11, levelNumbersImage.getHeight());
                    graphics.drawImage(levelNumbersImage, (this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2 + levelImage.getWidth() + levelNumbersImage.getWidth() / 11 - levelNumbersImage.getWidth() / 11 * ((this.level + 1) / 10), (this.screenHeight - levelNumbersImage.getHeight()) / 2, 0);
                    graphics.setClip((this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2 + levelImage.getWidth() + (levelNumbersImage.getWidth() / 11 << 1), (this.screenHeight - levelNumbersImage.getHeight()) / 2, levelNumbersImage.getWidth() / 11, levelNumbersImage.getHeight());
                    graphics.drawImage(levelNumbersImage, (this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2 + levelImage.getWidth() + (levelNumbersImage.getWidth() / 11 << 1) - levelNumbersImage.getWidth() / 11 * ((this.level + 1) % 10), (this.screenHeight - levelNumbersImage.getHeight()) / 2, 0);
                }
                // During phase 1 the banner shows the current level.
                if (!this.paused && this.phase == 1) {
                    graphics.setClip((this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2, (this.screenHeight - levelImage.getHeight()) / 2, levelImage.getWidth(), levelImage.getHeight());
                    graphics.drawImage(levelImage, (this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2, (this.screenHeight - levelImage.getHeight()) / 2, 0);
                    graphics.setClip((this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2 + levelImage.getWidth() + levelNumbersImage.getWidth() / 11, (this.screenHeight - levelNumbersImage.getHeight()) / 2, levelNumbersImage.getWidth() / 11, levelNumbersImage.getHeight());
                    graphics.drawImage(levelNumbersImage, (this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2 + levelImage.getWidth() + levelNumbersImage.getWidth() / 11 - levelNumbersImage.getWidth() / 11 * (this.level / 10), (this.screenHeight - levelNumbersImage.getHeight()) / 2, 0);
                    graphics.setClip((this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2 + levelImage.getWidth() + (levelNumbersImage.getWidth() / 11 << 1), (this.screenHeight - levelNumbersImage.getHeight()) / 2, levelNumbersImage.getWidth() / 11, levelNumbersImage.getHeight());
                    graphics.drawImage(levelNumbersImage, (this.screenWidth - levelImage.getWidth() - levelNumbersImage.getWidth() / 11 * 3) / 2 + levelImage.getWidth() + (levelNumbersImage.getWidth() / 11 << 1) - levelNumbersImage.getWidth() / 11 * (this.level % 10), (this.screenHeight - levelNumbersImage.getHeight()) / 2, 0);
                }
                // Wind overlay while a gust is pushing. One animated frame (windFrame of 5 bands)
                // is centred on the player, and a second copy, offset by windOffsetX/Y, drifts
                // with the gust. Rightward gusts use the mirrored image.
                if (!this.paused && !this.gameOver && !this.levelComplete && this.phase == 2 && this.windForce != 0) {
                    if (this.windDirection == 1) {
                        graphics.setClip(this.cow.x - windImageFlipped.getWidth() / 2, this.cow.y - this.cowFrames[0][3] / 2 - windImageFlipped.getHeight() / 5 / 2, windImageFlipped.getWidth(), windImageFlipped.getHeight() / 5);
                        graphics.drawImage(windImageFlipped, this.cow.x - windImageFlipped.getWidth() / 2, this.cow.y - this.cowFrames[0][3] / 2 - windImageFlipped.getHeight() / 5 / 2 - windImageFlipped.getHeight() / 5 * this.windFrame, 0);
                        graphics.setClip(this.cow.x - windImageFlipped.getWidth() / 2 + this.windOffsetX, this.cow.y - this.cowFrames[0][3] / 2 - windImageFlipped.getHeight() / 5 / 2 + this.windOffsetY, windImageFlipped.getWidth(), windImageFlipped.getHeight() / 5);
                        graphics.drawImage(windImageFlipped, this.cow.x - windImageFlipped.getWidth() / 2 + this.windOffsetX, this.cow.y - this.cowFrames[0][3] / 2 - windImageFlipped.getHeight() / 5 / 2 + this.windOffsetY, 0);
                        return;
                    }
                    if (this.windDirection == -1) {
                        graphics.setClip(this.cow.x - windImage.getWidth() / 2, this.cow.y - this.cowFrames[0][3] / 2 - windImage.getHeight() / 5 / 2, windImage.getWidth(), windImage.getHeight() / 5);
                        graphics.drawImage(windImage, this.cow.x - windImage.getWidth() / 2, this.cow.y - this.cowFrames[0][3] / 2 - windImage.getHeight() / 5 / 2 - windImage.getHeight() / 5 * this.windFrame, 0);
                        graphics.setClip(this.cow.x - windImage.getWidth() / 2 + this.windOffsetX, this.cow.y - this.cowFrames[0][3] / 2 - windImage.getHeight() / 5 / 2 + this.windOffsetY, windImage.getWidth(), windImage.getHeight() / 5);
                        graphics.drawImage(windImage, this.cow.x - windImage.getWidth() / 2 + this.windOffsetX, this.cow.y - this.cowFrames[0][3] / 2 - windImage.getHeight() / 5 / 2 + this.windOffsetY, 0);
                    }
                }
                break;
            }
        }
    }

    /**
     * Touch input. The bottom corners, 1.5 soft keys wide and tall, act as -6 and -7, and
     * elsewhere in active play the left and right halves steer like -3 and -4. While paused, a tap
     * on a menu slot (with half a band of slack above and below) first highlights it. A second tap
     * on the same slot activates it through -5, counted by menuTapCount.
     */
    protected final void pointerPressed(int x, int y) {
        switch (this.gameState) {
            case 0: {
                this.gameView.handlePress(x, y);
                return;
            }
            case 1: {
                if (x > 0 && x < softRightImage.getWidth() * 3 / 2 && y > this.screenHeight - softRightImage.getHeight() * 3 / 2 && y < this.screenHeight) {
                    this.keyPressed(-6);
                } else if (x > this.screenWidth - softRightImage.getWidth() * 3 / 2 && x < this.screenWidth && y > this.screenHeight - softRightImage.getHeight() * 3 / 2 && y < this.screenHeight) {
                    this.keyPressed(-7);
                } else if (this.gameState == 1 && !this.levelComplete && !this.paused && !this.gameOver && this.phase == 2 && y > 0 && y < this.screenHeight) {
                    if (x > 0 && x < this.screenWidth / 2) {
                        this.keyPressed(-3);
                    }
                    if (x > this.screenWidth / 2 && x < this.screenWidth) {
                        this.keyPressed(-4);
                    }
                }
                if (this.paused) {
                    if (x > (this.screenWidth - gameMenuImage.getWidth()) / 2 && x < (this.screenWidth - gameMenuImage.getWidth()) / 2 + gameMenuImage.getWidth()) {
                        // Tapping a slot other than the highlighted one resets the tap count, so
                        // that tap only highlights.
                        for (int i = 0; i < 5; ++i) {
                            if (y > (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + i * (gameMenuImage.getHeight() / 5 << 1) - gameMenuImage.getHeight() / 5 / 2 && y < (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + i * (gameMenuImage.getHeight() / 5 << 1) + gameMenuImage.getHeight() / 5 + gameMenuImage.getHeight() / 5 / 2 && this.menuIndex != i) {
                                this.menuTapCount = 0;
                            }
                        }
                    }
                    if (this.menuTapCount == 0 && x > (this.screenWidth - gameMenuImage.getWidth()) / 2 && x < (this.screenWidth - gameMenuImage.getWidth()) / 2 + gameMenuImage.getWidth()) {
                        for (int i = 0; i < 5; ++i) {
                            if (y > (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + i * (gameMenuImage.getHeight() / 5 << 1) - gameMenuImage.getHeight() / 5 / 2 && y < (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + i * (gameMenuImage.getHeight() / 5 << 1) + gameMenuImage.getHeight() / 5 + gameMenuImage.getHeight() / 5 / 2) {
                                this.menuIndex = i;
                            }
                        }
                    }
                    // A second tap on the slot confirms it, as if -5 were pressed.
                    if (this.menuTapCount == 1 && x > (this.screenWidth - gameMenuImage.getWidth()) / 2 && x < (this.screenWidth - gameMenuImage.getWidth()) / 2 + gameMenuImage.getWidth()) {
                        for (int i = 0; i < 5; ++i) {
                            if (y > (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + i * (gameMenuImage.getHeight() / 5 << 1) - gameMenuImage.getHeight() / 5 / 2 && y < (this.screenHeight - gameMenuImage.getHeight() - gameMenuImage.getHeight() / 5 * 5) / 2 + i * (gameMenuImage.getHeight() / 5 << 1) + gameMenuImage.getHeight() / 5 + gameMenuImage.getHeight() / 5 / 2) {
                                this.keyPressed(-5);
                            }
                        }
                    }
                }
                // Records the start point for the swipe check on release.
                if (!this.paused && !this.levelComplete && this.phase == 2) {
                    this.touchStartY = y;
                }
                break;
            }
        }
    }

    /**
     * Stops steering when the finger lifts in the left or right half, and advances the menu tap
     * count while paused. An upward swipe of more than 30 pixels counts as a boosted jump.
     */
    protected final void pointerReleased(int x, int y) {
        switch (this.gameState) {
            case 0: {
                this.gameView.handleRelease(x, y);
                return;
            }
            case 1: {
                if (y > 0 && y < this.screenHeight && this.gameState == 1 && !this.levelComplete && !this.paused && !this.gameOver && this.phase == 2) {
                    if (x > 0 && x < this.screenWidth / 2) {
                        this.onKeyRelease(-3);
                    }
                    if (x > this.screenWidth / 2 && x < this.screenWidth) {
                        this.onKeyRelease(-4);
                    }
                }
                // The count wraps 0, 1, 0, so taps alternate between highlighting and activating.
                if (this.paused) {
                    ++this.menuTapCount;
                    if (this.menuTapCount == 2) {
                        this.menuTapCount = 0;
                    }
                }
                // an upward swipe spends one energy unit for an extra jump
                if (!this.paused && !this.gameOver && !this.levelComplete && this.phase == 2 && y < this.touchStartY - 30 && this.score > 0) {
                    // Boost protection lasts until the rise ends, and the jump restarts at full
                    // speed even in the middle of a fall. Emptying the bar here always restarts
                    // the countdown.
                    this.boosting = true;
                    this.effectRow = 4;
                    this.verticalSpeed = this.jumpSpeed;
                    this.jumpState = 0;
                    --this.score;
                    if (this.score <= 0) {
                        this.timerPaused = 0L;
                        this.timerStart = System.currentTimeMillis();
                        this.score = 0;
                    }
                }
                break;
            }
        }
    }

    /**
     * Dragging steers toward whichever half is under the finger and switches direction when the
     * finger crosses the middle; lifting the finger is handled by pointerReleased.
     */
    protected final void pointerDragged(int x, int y) {
        switch (this.gameState) {
            case 0: {
                this.gameView.handleDrag(y);
                return;
            }
            case 1: {
                if (this.gameState == 1 && !this.levelComplete && !this.paused && !this.gameOver && this.phase == 2 && y > 0 && y < this.screenHeight) {
                    if (x > 0 && x < this.screenWidth / 2) {
                        this.movingLeft = true;
                        this.movingRight = false;
                    }
                    if (x > this.screenWidth / 2 && x < this.screenWidth) {
                        this.movingRight = true;
                        this.movingLeft = false;
                    }
                }
                break;
            }
        }
    }

    /**
     * Steers from the accelerometer in active play. The reading is truncated to an int, so values
     * strictly between -1 and 1 are ignored. The sprite moves opposite the reading's sign at 6
     * pixels per unit, capped at screenWidth / 40. For example, a reading of 2 on a 240-wide
     * screen asks for -12, which is capped to -6, and the sprite faces left.
     */
    public final void applyTilt() {
        if (Math.abs((int)this.accelerometer.accelX) >= 1 && this.gameState == 1 && !this.levelComplete && !this.paused && !this.gameOver && this.phase == 2) {
            if (-(int)this.accelerometer.accelX < 0) {
                this.cow.drawMode = 1;
                if (-(int)this.accelerometer.accelX * 6 < -(this.screenWidth / 40)) {
                    this.cow.move(-(this.screenWidth / 40), 0);
                } else {
                    this.cow.move(-(int)this.accelerometer.accelX * 6, 0);
                }
            }
            if (-(int)this.accelerometer.accelX > 0) {
                this.cow.drawMode = 0;
                if (-(int)this.accelerometer.accelX * 6 > this.screenWidth / 40) {
                    this.cow.move(this.screenWidth / 40, 0);
                    return;
                }
                this.cow.move(-(int)this.accelerometer.accelX * 6, 0);
            }
        }
    }

    /**
     * Must be called before entering gameState 12 or 13, because finishing either loading screen
     * nulls these images.
     */
    static void loadLoadingImages() {
        loadBackImage = GameUtil.loadImage("/loadbackimg.png");
        loadingImage = GameUtil.loadImage("/loadingimg.png");
        loadFrameImage = GameUtil.loadImage("/loadkuang.png");
        loadingBarImage = GameUtil.loadImage("/loading.png");
    }

    /**
     * Releases the loading-screen images once loading is done.
     */
    private static void freeLoadingImages() {
        loadBackImage = null;
        loadingImage = null;
        loadFrameImage = null;
        loadingBarImage = null;
        System.gc();
    }

    /**
     * Nulls the play images so they can be collected. scrollImage, the soft keys, the ending
     * images and the loading images are left as they are.
     */
    private static void freeGameImages() {
        backgroundImage = null;
        backImage = null;
        cowImage = null;
        barrierImage = null;
        itemImage = null;
        effectImage = null;
        levelImage = null;
        levelNumbersImage = null;
        gameMenuImage = null;
        menuCowImage = null;
        gameOverImage = null;
        fireImage = null;
        progressFullImage = null;
        progressEmptyImage = null;
        itemSheetImage = null;
        stoneImage = null;
        cloudImage = null;
        shadowImage = null;
        windImage = null;
        windImageFlipped = null;
        System.gc();
    }

    /**
     * Nothing happens when the canvas is shown again; play stays paused until -7 resumes it.
     */
    public final void showNotify() {
    }

    /**
     * Pauses when the canvas is hidden. Held inputs are cleared so nothing stays pressed, the
     * pause stamps are taken the same way as for a -6 pause, and music and tilt stop. A game that
     * is already paused is left as it is.
     */
    public final void hideNotify() {
        if (!this.paused) {
            this.movingLeft = false;
            this.movingRight = false;
            this.boosting = false;
            this.pausedTime = System.currentTimeMillis() - this.pausedTime;
            this.timerPaused = System.currentTimeMillis() - this.timerPaused;
            this.paused = true;
            this.gameView.music.stop();
            AccelerometerListener.stopListening();
        }
    }
}
