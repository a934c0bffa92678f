package Main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

// Game view class handling all UI screens, menus, and animations
public final class GameView {

    private Image backImage;                 // General background image (used for menus)
    private Image selectImage;               // Selector (left/right arrows)
    private Image mainBackImage;             // Main menu background
    private Image softRightImage;            // Soft key right
    private Image softLeftImage;             // Soft key left
    private Image menuStrImage;              // Menu strip image
    private Image titleImage;                // Title image for menu headers
    private Image stageBackImage;            // Stage selection background
    private Image volumeImage;               // Volume bar
    private Image logo1Image;
    private Image logo2Image;
    private Image exitImage;
    private Image stageLightImage;           // Frames of the stage nodes
    private Image levelImage;               
    private Image levelNumImage;             // Digits for the level number
    private Image levelNumImage2;            // Digits for the level time

    // About and description text
    
    String aboutText = "Abduction 2 v1.0.0\n" + "Mobile Application\n" + "Copyright, 2011\n" + "Sample Games Ltd\n" + "Example Studio\n" + "All rights reserved.\n";

    String descriptionText = "Abduction 2! "
    + "- A fun game that was on Android, now and in the java. \n"
    + "Your friends have been abducted by aliens. \n"
    + "To save them, you have to hunt for UFOs, jumping from site to site and picking up bonuses.\n"
    + " Control of the game by tilting the phone.";

    Vector lines = new Vector(); // Wrapped text lines
    int scrollY = 0;                        // Scroll offset for long text
    private int scrollStep = GameConfig.scrollStep;   // Scroll speed
    final int wrapWidth = GameConfig.wrapWidth;        // Text wrapping width
    private int viewHeight = GameConfig.viewHeight;   // Height of scrollable area
    private int screenWidth = GameConfig.screenWidth;  // Cached screen width
    private int screenHeight = GameConfig.screenHeight; // Cached screen height
    private static boolean swapSoftKeys = false; // Whether the soft keys swap sides
    static Font textFont = GameConfig.font; // Font used for text rendering

    /**
     * Codes: 0 main menu, 1 hand-off to the game, 2 level select, 3 volume, 4 description, 5
     * about, 6 exit prompt, 21 and 22 the logo splashes, 20 the step between the logos and the
     * menu. State 400 paints like 3 to 6 but adds no content.
     */
    int state;                              // Current screen state
    
    
    
    // Grid for fade transition (logo splash)
    private int gridCols = GameConfig.gridCols;
    private int gridRows = GameConfig.gridRows;
    /**
     * One fade threshold per cell, indexed [row][column] and compared against fadeLevel when a
     * logo is painted.
     */
    private int[][] gridValues = new int[gridRows][gridCols];

    // Menu state
    int menuItem = 1;
    /**
     * Set to plus or minus the strip width when the entry changes, then eased back to 0 by update.
     */
    private int slideOffset = 0;           // Current horizontal slide offset
    private int slideStep = 20;            // Speed of slide animation
    private int menuY = GameConfig.menuY;            // Menu vertical position
    private int menuItemHeight;

    /**
     * Also the index of the first node not yet completed.
     */
    private static int challengePoints = 0; // Progress read from the progress store

    // Volume control
    int volumeLevel = 3;
    private int maxVolume = 8;
    SoundPlayer music = new SoundPlayer();

    /**
     * Only indices 0 to 11 are selected by keys or touch. The array holds 13.
     */
    private static Sprite[] nodes = new Sprite[13]; // Level nodes on map

    /**
     * Index into nodes. The level number shown and the bestTimes index are both one higher.
     */
    int selectedLevel = 0;                 // Currently selected level

    private static CowGameCanvas game;
    private static RecordManager progressStore;
    private static RecordManager levelStore;

    private static int tick = 0;
    /**
     * 0 when opened from menu entry 1, 1 when opened from entry 2.
     */
    private int challengeMode = 0;        // Which menu entry opened the level selection

    /**
     * 0 means the next touch on a node previews it. 1 means the next touch on the same node starts
     * it.
     */
    private int tapCount = 0;
    private int descriptionTapCount = 0;         // Taps on the description screen
    private int aboutTapCount = 0;         // Taps on the about screen
    private int lastDragY;                // Last Y position during drag scroll

    private boolean fadingIn = true;      // Logo fade state
    /**
     * Climbs from 1 to 15 and falls back to 0 for each logo.
     */
    private int fadeLevel = 1;            // Logo fade intensity

    // Constructor
    GameView(CowGameCanvas canvas) {
        game = canvas;

        // Randomize the fade grid for logo transition
        for (int j = gridCols - 1; j >= 0; j--) {
            for (int k = gridRows - 1; k >= 0; k--) {
                // Each cell gets its own threshold, which gives the splash its scattered reveal
                // order.
                gridValues[k][j] = GameUtil.randomOffset(0, 15);
            }
        }

        initLayout(); // Load and set up all UI elements

        // Load sound resource for this view
        String s = "/sound.mid";
        try {
            InputStream inputstream;
            if ((inputstream = music.getClass().getResourceAsStream(s)) == null)
                System.out.println("Error happens: InputStream not found " + s);
            
            if (music.player == null) {
                if (GameConfig.soundEnabled == true) {
                    // soundEnabled selects the MIDI content type, otherwise MPEG. The same stream
                    // is passed either way.
                    music.player = Manager.createPlayer(inputstream, "audio/midi");
                } else {
                    music.player = Manager.createPlayer(inputstream, "audio/mpeg");
                }
            } else {				
                // An existing player is stopped and closed before it is replaced, so its resources
                // are released first.
                music.player.stop();
                music.player.close();
                music.player = null;
                if (GameConfig.soundEnabled == true) {	
                    music.player = Manager.createPlayer(inputstream, "audio/midi");
                } else {
                    music.player = Manager.createPlayer(inputstream, "audio/mpeg");	
                }
            }
            if (music.player == null) {
                System.out.println("Error handler happens: InputStream " + s);
            }
            else {
                music.player.addPlayerListener(music);
                // realize and prefetch acquire the media resources now, so later start calls begin
                // with less delay.
                music.player.realize();
                music.player.prefetch();
                System.out.println("Realized Player: " + s);
            }
            // getControl returns null if the player offers no VolumeControl.
            music.volumeControl = (VolumeControl)music.player.getControl("VolumeControl");
        } catch (IOException iOException) {
            iOException.printStackTrace();
            System.out.println(iOException);
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
            System.out.println(mediaException);
        }

        music.setVolume(50);  // Set default music volume
		music.stop();         // Stop music initially
        state = 0;            // Start in main menu
    }
    

    // Saves player progress to persistent storage
    public static void saveProgress() {
        if (progressStore == null) {
            progressStore = new RecordManager("iecphoenixRMS0");
        }

        // Every save opens and closes the store, so nothing stays open between calls.
        progressStore.store = progressStore.openStore();	
		if (progressStore.hasRecords()) {
			System.out.println("  ChallengePoints  " + challengePoints);
            // Record 1 holds the furthest level reached. It only moves when the current level is
            // at least the stored progress, and level 1 never overwrites it.
            if (game.level >= challengePoints && game.level != 1) {
                progressStore.setIntRecord(game.level, 1);
            }
			progressStore.setIntRecord(game.elapsedSeconds, 2);
			progressStore.setIntRecord(game.score, 3);
			progressStore.setIntRecord(game.bonusA, 4);
			progressStore.setIntRecord(game.bonusB, 5);
		} else {
			// A new store gets its five records appended in the order the update branch addresses
			// as records 1 to 5: level, elapsed seconds, score, bonusA, bonusB.
			progressStore.addIntRecord(game.level);
			progressStore.addIntRecord(game.elapsedSeconds);
			progressStore.addIntRecord(game.score);
			progressStore.addIntRecord(game.bonusA);
			progressStore.addIntRecord(game.bonusB);
		}
		progressStore.closeStore();	
	}


    // Saves levelScores array to persistent storage
    public static void saveLevels() { 
        if (levelStore == null) {
            levelStore = new RecordManager("iecphoenixRMS11");
        }

        levelStore.store = levelStore.openStore();	
		if (levelStore.hasRecords()) {
			for(int i=0;i<CowGameCanvas.bestTimes.length;i++) {
				// bestTimes[i] lives in record i + 1, the same mapping loadLevels reads back.
				levelStore.setIntRecord(CowGameCanvas.bestTimes[i],i+1);
			}
		} else {
			for(int i=0;i<CowGameCanvas.bestTimes.length;i++) {
				levelStore.addIntRecord(CowGameCanvas.bestTimes[i]);
			}
		}
		levelStore.closeStore();		
	}


    // Loads levelScores from persistent storage
    public static void loadLevels() { 

        if (levelStore == null) {
            levelStore = new RecordManager("iecphoenixRMS11");
        }

        levelStore.store = levelStore.openStore();		
        if (levelStore.hasRecords()) {
            // Index 0 is not read and keeps its in-memory value. Levels 1 and up come from record
            // i + 1.
            for (int i = 1; i < CowGameCanvas.bestTimes.length; i++) {
                CowGameCanvas.bestTimes[i] = levelStore.readIntRecord(i + 1);
            }
        }
        System.out.println("gametime " + 0);
		levelStore.closeStore();
	}


    // Loads the saved progress from storage
    private static void loadProgress() {
        if (progressStore == null) {
            progressStore = new RecordManager("iecphoenixRMS0");
        }

        progressStore.store = progressStore.openStore();
		if (progressStore.hasRecords()) {
			// Of the records read here, only record 1, the progress level, is kept.
			challengePoints = progressStore.readIntRecord(1);
			progressStore.readIntRecord(3);
			progressStore.readIntRecord(4);
			progressStore.readIntRecord(5);
		}
		progressStore.closeStore();	
    }


    // Main paint method — chooses the background based on current state
    final void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        switch (state) {
            case 0: // Main menu
                g.drawImage(mainBackImage, 0, 0, 0);
                return;

            case 1: // Nothing drawn
                return;

            case 2: // Stage selection screen
                g.drawImage(stageBackImage, 0, 0, 0);
                break;

            case 400:
            case 3:   // Volume settings
            case 4:   // Game description
            case 5:   // About
            case 6:   // Exit confirmation
                g.drawImage(backImage, 0, 0, 0);
                return;

            case 20: // Between the logos and the main menu
                return;

            default:
                break;
        }
    }
    

    // Paints the left and right soft key image buttons at the bottom of the screen
    final void paintSoftKeys(Graphics g) {

        int width = softRightImage.getWidth();
        int height = softRightImage.getHeight();

        // Draw left soft key
        int keyY = screenHeight - height;
        int leftX;
        if (swapSoftKeys) {
            // The key image sits an eighth of its width past the screen edge. A 40 px key on a 240
            // px screen goes at x = -5, or at 205 when swapped.
            leftX = screenWidth - width + (width / 4) / 2; 
        } else{
            leftX = -(width / 4) / 2;																			
        }

        g.setClip(leftX, keyY, width, height);

        switch (state) {
            case 6:   // Exit menu
            case 400:
            case 2:   // Stage select
            case 3:   // Volume
                // Falls through to the break. States 1, 4 and 5 show no left key.
                g.drawImage(softLeftImage, leftX, keyY, 0);

            case 1: 
            case 4: 
            case 5: 
            default:
                break;
        }

        // Draw right soft key
        int rightX;
        if (swapSoftKeys) {
            rightX = width / 4 / 2;
        } else {
            // Mirror of the left key: a 40 px key on a 240 px screen gives x = 195.
            rightX = screenWidth - width - width / 4 / 2;
        }
        g.setClip(rightX, keyY, width, height);
        switch (state) {
        case 6:
        case 400:
        case 2:
        case 4:
        case 5:
        case 1:
            // Falls through to the return. The volume screen shows no right key.
            g.drawImage(softRightImage, rightX, keyY, 0);
        case 3: 
        default:
            return;
        }
    }


    final void paintScreenContent(Graphics g) { // Draws different UI parts depending on current screen state
        switch (state) {
        case 21: // Logo1 splash effect
        {
            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(0, 0, screenWidth, screenHeight);

            int xStart = (screenWidth - logo1Image.getWidth()) / 2;
            int yStart = (screenHeight - logo1Image.getHeight()) / 2;

            g.drawImage(logo1Image, xStart, yStart, 0);

            for (int x = gridCols - 1; x >= 0; x--) {
                for (int y = gridRows - 1; y >= 0; y--) {
                    // Cells whose threshold exceeds fadeLevel stay covered in white. As fadeLevel
                    // climbs toward 15 more of the logo shows, and as it falls to 0 the logo is
                    // covered again.
                    if (gridValues[y][x] > fadeLevel) {
                        // Multiplying before dividing keeps cell edges on the image. The extra
                        // pixel closes gaps left by integer division: a 100 px logo over 8 columns
                        // gives 12 px cells drawn 13 px wide.
                        g.fillRect(
                            xStart + (x * logo1Image.getWidth() / gridCols),
                            yStart + (y * logo1Image.getHeight() / gridRows),
                            (logo1Image.getWidth() / gridCols) + 1,
                            (logo1Image.getHeight() / gridRows) + 1
                        );
                    }
                }
            }
            return;
        }

        case 22: // Logo2 splash effect
        {
            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(0, 0, screenWidth, screenHeight);

            int xStart = (screenWidth - logo2Image.getWidth()) / 2;
            int yStart = (screenHeight - logo2Image.getHeight()) / 2;

            g.drawImage(logo2Image, xStart, yStart, 0);

            for (int x = gridCols - 1; x >= 0; x--) {
                for (int y = gridRows - 1; y >= 0; y--) {
                    if (gridValues[y][x] > fadeLevel) {
                        g.fillRect(
                            xStart + (x * logo2Image.getWidth() / gridCols),
                            yStart + (y * logo2Image.getHeight() / gridRows),
                            (logo2Image.getWidth() / gridCols) + 1,
                            (logo2Image.getHeight() / gridRows) + 1
                        );
                    }
                }
            }
            return;
        }

        case 0: // Main menu
        {
            int itemY = menuY;
            int itemW = menuStrImage.getWidth();
            int itemH = menuStrImage.getHeight() / 6;
            int itemX = (screenWidth - itemW) / 2;
            g.setClip(itemX, itemY, itemW, itemH);

            // Previous, current and next menu entries, shifted by the slide animation
            if (menuItem - 2 >= 0) {
                // menuStrImage stacks six entries vertically, each a sixth of its height. Drawing
                // it raised by (n - 1) rows shows entry n in the one-row clip. The entry before
                // entry 1 wraps to entry 6, five rows up.
                g.drawImage(menuStrImage, itemX - itemW - slideOffset, itemY - (menuItem - 2) * itemH, 0);
            } else {
                g.drawImage(menuStrImage, itemX - itemW - slideOffset, itemY - itemH * 5, 0);
            }
            // This is the current entry. slideOffset shifts all three entries, so the old one
            // slides out as its neighbour comes in.
            g.drawImage(menuStrImage, itemX - slideOffset, itemY - (menuItem - 1) * itemH, 0);
            if (menuItem < 6) {
                g.drawImage(menuStrImage, itemX + itemW - slideOffset, itemY - menuItem * itemH, 0);
            } else {
                // After entry 6 the next entry wraps to entry 1, which needs no raise.
                g.drawImage(menuStrImage, itemX + itemW - slideOffset, itemY, 0);
            }

            // Left and right arrows beside the menu entry
            int arrowW = selectImage.getWidth() / 2;
            int arrowH = selectImage.getHeight();
            int leftArrowX = itemX - (arrowW << 1);
            g.setClip(leftArrowX, itemY + (menuStrImage.getHeight() / 6 - selectImage.getHeight()) / 2, arrowW, arrowH);
            // selectImage holds both arrows side by side, and the left half is drawn here.
            // leftArrowX is two arrow widths left of the strip, which leaves a gap of one arrow
            // width.
            g.drawImage(selectImage, leftArrowX, itemY + (menuStrImage.getHeight() / 6 - selectImage.getHeight()) / 2, 0);

            int rightArrowX = leftArrowX + (menuStrImage.getWidth() + arrowW * 3);
            g.setClip(rightArrowX, itemY + (menuStrImage.getHeight() / 6 - selectImage.getHeight()) / 2, arrowW, arrowH);
            // Drawing one arrow width further left puts the image's right half under the clip.
            // rightArrowX works out to itemX + itemW + arrowW, mirroring the left gap.
            g.drawImage(selectImage, rightArrowX - arrowW, itemY + (menuStrImage.getHeight() / 6 - selectImage.getHeight()) / 2, 0);
            return;
        }

        case 1: // Nothing drawn
        {
            break;
        }

        case 2: // Level selection screen
        case 3: // Volume settings
        case 4: case 5: // Description / About
        case 6: // Do you want to exit?
        case 400: {
            int tW = titleImage.getWidth();
            int tH = titleImage.getHeight() / 5;
            int xStart = (screenWidth - tW) / 2;
            int yStart;

            if (state == 2) {
                yStart = tH;
                g.setClip(xStart, yStart, tW, yStart);
                g.drawImage(titleImage, xStart, yStart, 0);
            } else {
                yStart = tH + tH / 2;
                g.setClip(xStart, yStart, tW, tH);
                // titleImage has five rows. States 3 to 6 pick rows 1 to 4 through state - 2.
                // State 2 uses row 0, clipped to one row height, and sits half a row higher.
                g.drawImage(titleImage, xStart, yStart - (state - 2) * tH, 0);
            }

            if (state == 2) {
                // Draw connection lines between level nodes
                g.setColor(0xfcd622);
                // The main path joins nodes 0 to 6 in order. The lines below add the branches
                // 4-7-8 and 4-9-10-11.
                for(int i=0; i<6; i++) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawLine(nodes[i].x, nodes[i].y, nodes[i + 1].x, nodes[i + 1].y);
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawLine(nodes[4].x, nodes[4].y, nodes[7].x, nodes[7].y);

                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawLine(nodes[7].x, nodes[7].y, nodes[8].x, nodes[8].y);

                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawLine(nodes[4].x, nodes[4].y, nodes[9].x, nodes[9].y);

                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawLine(nodes[9].x, nodes[9].y, nodes[10].x, nodes[10].y);

                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawLine(nodes[10].x, nodes[10].y, nodes[11].x, nodes[11].y);

                // Draw stage nodes
                for (int i = 0; i < nodes.length; i++) {
                    nodes[i].paint(g);
                }

                // Draw selected level images and time
                int levelW = levelImage.getWidth();
                int levelH = levelImage.getHeight();
                int levelX = screenWidth / 3;
                int levelY = screenHeight / 4 * 3 + levelH * 3 / 2;

                g.setClip(levelX, levelY, levelW, levelH);
                g.drawImage(levelImage, levelX, levelY, 0);

                // Draw selected level number
                int digitX = levelX + levelW;
                int digitY = levelY + (levelH - levelNumImage.getHeight()) / 2;
                int digitW = levelNumImage.getWidth() / 11;
                int digitH = levelNumImage.getHeight();
                g.setClip(digitX, digitY, digitW, digitH);
                // levelNumImage holds 11 equal cells side by side. Shifting it left by digit ×
                // cell width puts that digit under the one-cell clip. The number shown is
                // selectedLevel + 1, so index 11 displays a tens digit of 1.
                g.drawImage(levelNumImage, digitX - digitW * Math.abs((selectedLevel + 1) / 10), digitY, 0);

                digitX += digitW;
                g.setClip(digitX, digitY, digitW, digitH);
                // Units digit of selectedLevel + 1: for 12 it is 12 - 12/10*10 = 2.
                g.drawImage(levelNumImage, digitX - Math.abs(selectedLevel + 1 - (selectedLevel + 1) / 10 * 10) * digitW, digitY, 0);

                // Draw best time
                int timeDigitW = levelNumImage2.getWidth() / 11;
                int timeDigitH = levelNumImage2.getHeight();
                int timeY = digitY + levelImage.getHeight() * 5 / 2;

                g.setClip(digitX, timeY, timeDigitW, timeDigitH);
                // Best times are seconds shown as MM:SS, and bestTimes is indexed by level number,
                // so selectedLevel 0 reads bestTimes[1]. For 125 s the minute digits are 125/60/10
                // = 0 and 125/60%10 = 2.
                g.drawImage(levelNumImage2, digitX - timeDigitW * (CowGameCanvas.bestTimes[selectedLevel + 1] / 60 / 10), timeY, 0);

                digitX += timeDigitW;
                g.setClip(digitX, timeY, timeDigitW, timeDigitH);
                g.drawImage(levelNumImage2, digitX - timeDigitW * (CowGameCanvas.bestTimes[selectedLevel + 1] / 60 % 10), timeY, 0);

                digitX += timeDigitW;
                g.setClip(digitX, timeY, timeDigitW, timeDigitH);
                // Cell 10, just past the ten digits, is drawn between minutes and seconds.
                g.drawImage(levelNumImage2, digitX - timeDigitW * 10, timeY, 0);

                digitX += timeDigitW;
                g.setClip(digitX, timeY, timeDigitW, timeDigitH);
                // Seconds tens digit: 125 % 60 / 10 = 0.
                g.drawImage(levelNumImage2, digitX - timeDigitW * (CowGameCanvas.bestTimes[selectedLevel + 1] % 60 / 10), timeY, 0);

                digitX += timeDigitW;
                g.setClip(digitX, timeY, timeDigitW, timeDigitH);
                // Seconds units take % 10 directly. Since 60 is a multiple of 10 this equals the
                // units of the seconds part: 125 % 10 = 5, so 125 s shows as 02:05.
                g.drawImage(levelNumImage2, digitX - timeDigitW * (CowGameCanvas.bestTimes[selectedLevel + 1] % 10), timeY, 0);

                // Draw node highlight for selected level
                g.setClip(nodes[selectedLevel].x - (stageLightImage.getWidth() / 5),
                          nodes[selectedLevel].y - stageLightImage.getHeight() + stageLightImage.getHeight() / 4,
                          stageLightImage.getWidth() / 4, stageLightImage.getHeight());
                // The highlight is the fourth quarter of stageLightImage. Shifting left by three
                // quarter-widths lines it up with the clip set just above.
                g.drawImage(stageLightImage,
                            nodes[selectedLevel].x - (stageLightImage.getWidth() / 5) - (stageLightImage.getWidth() / 4) * 3,
                            nodes[selectedLevel].y - stageLightImage.getHeight() + stageLightImage.getHeight() / 4,
                            0);
            } else if (state == 400) {
                // No extra UI
            } else if (state == 3) { // Volume slider and arrows
                int volW = volumeImage.getWidth();
                int volH = volumeImage.getHeight() / 2;
                int volX = (screenWidth - volumeImage.getWidth()) / 2;
                int volY = (screenHeight - volH) / 2;
                g.setClip(volX, volY, volW, volH);
                g.drawImage(volumeImage, volX, volY, 0);

                // volumeImage holds an empty bar on top and a filled bar below. The filled row is
                // revealed one step per level: a 160 px bar with maxVolume 8 gives 20 px per step,
                // so level 3 fills 60 px.
                g.setClip(volX, volY, volumeImage.getWidth() / maxVolume * volumeLevel, volH);
                g.drawImage(volumeImage, volX, volY - volH, 0);

                int arrowW = selectImage.getWidth() / 2;
                int arrowH = selectImage.getHeight();

                int leftArrowX = volX - (arrowW * 2);
                int arrowYLeft = volY + (volumeImage.getHeight() / 2 - arrowH) / 2;
                g.setClip(leftArrowX, arrowYLeft, arrowW, arrowH);
                g.drawImage(selectImage, leftArrowX, arrowYLeft, 0);

                int rightArrowX = leftArrowX + volumeImage.getWidth() + arrowW * 3;
                g.setClip(rightArrowX, arrowYLeft, arrowW, arrowH);
                g.drawImage(selectImage, rightArrowX - arrowW, arrowYLeft, 0);
            } else if (state == 5 || state == 4) {
                // Description or About screen
                int startY = yStart + tH * 3 / 2;
                int lineHeight = textFont.getHeight();
                g.setClip(0, startY, screenWidth, viewHeight);
                // Lines are spaced 1.5 font heights apart and shifted up by scrollY inside the
                // clipped view.
                int drawY = startY - scrollY;
                for (int i = 0; i < lines.size(); i++) {
                    GameUtil.drawOutlinedString((String) lines.elementAt(i), (GameConfig.screenWidth - textFont.stringWidth((String) lines.elementAt(i))) / 2 - 10, drawY, 0, g);
                    drawY += lineHeight * 3 / 2;
                }
            } else if (state == 6) { // Exit confirmation image
                int exitW = exitImage.getWidth();
                int exitH = exitImage.getHeight();
                int exitX = (screenWidth - exitW) / 2;
                int exitY = (screenHeight - exitH) / 2;
                g.setClip(exitX, exitY, exitW, exitH);
                g.drawImage(exitImage, exitX, exitY, 0);
            }
            break;
        }

        case 20: // Between the logos and the main menu
            break;

    }
    
}

        
        // Handles key press events depending on current state
final void handleKey(int key) {

    switch (state) {

        case 2: // Level selection screen
            switch (key) {
                case -7: // right soft key = back
                    state = 0;
                    break;

                case -6:
                case -5:
                case 53: // left soft key, fire or 5 = select level
                    // Frames 0 and 1 mark completed and open levels, so only those can be started.
                    // Locked nodes use frame 2.
                    if (nodes[selectedLevel].frameIndex == 0 ||
                        nodes[selectedLevel].frameIndex == 1) {

                        CowGameCanvas.loadLoadingImages();
                        game.gameState = 12;

                        if (challengeMode == 0)
                            state = 1;

                        if (challengeMode == 1)
                            state = 2;
                    }
                    break;

                case -4:
                case 54: // right arrow or 6 = move cursor right
                    selectedLevel++;
                    // Selection wraps over the twelve nodes 0 to 11.
                    if (selectedLevel > 11)
                        selectedLevel = 0;
                    break;

                case -3:
                case 52: // left arrow or 4 = move cursor left
                    selectedLevel--;
                    if (selectedLevel < 0)
                        selectedLevel = 11;
                    break;

                default:
                    break;
            }
            break;

        case 6: // Exit screen
            if (key == -6) {
                GameMID.instance.notifyDestroyed(); // quit game
            } else if (key == -7) {
                state = 0; // back to main menu
            }
            break;

        case 3: // Volume adjustment screen
            switch (key) {
                case -7:
                    break;

                case -6:
                case -5:
                case 53: // back to previous screen
                    if (game.gameState == 0) {
                        // Backing out when the game was paused with menu index 2 resumes it
                        // (gameState 1). This view's state is then left unchanged.
                        if (game.paused && game.menuIndex == 2) {
                            game.gameState = 1;
                        }
                    }
                    if (game.gameState == 0) // not when back to the paused game: its loop may still paint this screen
                        state = 0;
                    break;

                case -4:
                case 54: // right arrow
                    volumeLevel++;
                    if (volumeLevel > maxVolume)
                        volumeLevel = maxVolume;
                    // A level becomes a percentage: level 3 of 8 gives 3*100/8 = 37.
                    music.setVolume(volumeLevel * 100 / maxVolume);
                    break;

                case -3:
                case 52: // left arrow
                    volumeLevel--;
                    if (volumeLevel < 0)
                        volumeLevel = 0;
                    music.setVolume(volumeLevel * 100 / maxVolume);
                    break;

                default:
                    break;
            }
            break;

        case 4: // View screen 1
        case 5: // View screen 2
            if (key == -7) {
                if (game.gameState == 0) {
                    // Same resume rule as the volume screen, here for pause menu entries 3 and 4.
                    if (game.paused &&
                       (game.menuIndex == 4 || game.menuIndex == 3)) {
                        game.gameState = 1;
                    }
                }
                if (game.gameState == 0) // not when back to the paused game: its loop may still paint this screen
                    state = 0; // back to main menu
            }
            break;

        case 0: // Main menu
            switch (key) {
                case -7:
                    switch (state) {
                        case 4:
                        case 5:
                        case 6: // right soft key used to exit to main menu
                            state = 0;
                            break;
                    }
                    break;

                case -6: // only exit from menu
                    if (state == 6) {
                        GameMID.instance.notifyDestroyed();
                    }
                    break;

                case -1: // up arrow
                case 50:
                    break;

                case -3: // left arrow
                case 52:
                    menuItem--;
                    if (menuItem == 0)
                        menuItem = 6;
                    slideOffset = menuStrImage.getWidth();
                    break;

                case -4:
                case 54: // right arrow
                    menuItem++;
                    if (menuItem == 7)
                        menuItem = 1;
                    slideOffset = -menuStrImage.getWidth();
                    break;

                case -5: // select menu item
                case 53:
                    // The entry number becomes the screen state: 1 hands off to the game, 2 opens
                    // level select, 3 volume, 4 description, 5 about, 6 the exit prompt.
                    state = menuItem;

                    if (menuItem == 1) {
                        CowGameCanvas.loadLoadingImages();
                        game.gameState = 12;
                        challengeMode = 0;
                        loadLevels();
                        // Mode 0 starts at the stored progress index. Zero or below clamps to the
                        // first node.
                        selectedLevel = challengePoints;
                        if (selectedLevel <= 0)
                            selectedLevel = 0;

                        state = menuItem;
                    } else if (menuItem == 2) {
                        // Cleared before loading, so an empty store leaves it at 0.
                        challengePoints = 0;
                        challengeMode = 1;

                        loadProgress();
                        loadLevels();

                        for (int i = 0; i < CowGameCanvas.bestTimes.length; i++) {
                            // Negative stored times clamp to 0, so the time digits always index
                            // real cells.
                            if (CowGameCanvas.bestTimes[i] <= 0)
                                CowGameCanvas.bestTimes[i] = 0;
                        }

                        selectedLevel = game.level - 1;
                        if (selectedLevel <= 0)
                            selectedLevel = 0;

                        // Every node starts locked. Completed ones then get frame 0 and the next
                        // open one frame 1. With all 12 done, the last node is the open one.
                        for (int i = 0; i < nodes.length; i++) {
                            nodes[i].setFrame(2);
                            nodes[i].drawMode = 4;
                        }

                        System.out.println("bbbbbbbbbbbb");
                        for (int i = 0; i < challengePoints; i++) {
                            nodes[i].setFrame(0);
                        }

                        System.out.println("cccccccccccc");
                        if (challengePoints == 0) {
                            nodes[0].setFrame(1);
                        } else if (challengePoints == 12) {
                            nodes[challengePoints - 1].setFrame(1);
                        } else {
                            nodes[challengePoints].setFrame(1);
                        }

                        System.out.println("ddddddddd");
                        state = menuItem;

                    } else if (menuItem == 5) {
                        // Text is rewrapped on every visit, and scrolling restarts at the top.
                        lines = GameUtil.wrapText(aboutText, textFont, wrapWidth, " ");
                        scrollY = 0;
                        state = menuItem;
                    } else if (menuItem == 4) {
                        lines = GameUtil.wrapText(descriptionText, textFont, wrapWidth, " ");
                        scrollY = 0;
                        state = menuItem;
                    }
                    System.out.println("aaaaaaaaaa");
                    break;

                case -2: // down arrow
                case 56:
                    break;

                default:
                    break;
            }
            break;

        case 400:
            if (key == -7) {
                if (game.gameState == 0) {
                    // A paused game resumes on back as in states 3 to 5, but here the view state
                    // returns to 0 either way.
                    if (game.paused) {
                        game.gameState = 1;
                    }
                }
                state = 0; // back to main menu
            }
            break;
    }
}


    // Handles touch input on menu screen (based on screen coordinates)
    public final void handlePress(int x, int y) {
        // If in main menu and touch is near menu item area
        if (state == 0 && y > menuY - menuItemHeight && y < menuY + menuItemHeight * 2) {
            // Center touch = select menu item
            if (x > (screenWidth - menuStrImage.getWidth()) / 2 &&
                x < (screenWidth - (screenWidth - menuStrImage.getWidth()) / 2)) {
                // The touch band spans one menu row above menuY and two below. Touching over the
                // strip selects, and the zones beside it step left or right.
                handleKey(-5); // select
            }

            // Left side arrow
            if (x < (screenWidth - menuStrImage.getWidth()) / 2 &&
                x > (screenWidth - menuStrImage.getWidth()) / 2 - selectImage.getWidth() * 2) {
                handleKey(-3); // move left
            }

            // Right side arrow
            if (x > (screenWidth - menuStrImage.getWidth()) / 2 + menuStrImage.getWidth() &&
                x < (screenWidth - menuStrImage.getWidth()) / 2 + menuStrImage.getWidth() + selectImage.getWidth() * 2) {
                handleKey(-4); // move right
            }
        }

        // Bottom touch area for left or right soft key
        if (y > screenHeight - softRightImage.getHeight() * 3 / 2 && y < screenHeight) {
            // Soft key zones measure 1.5 times the key image in each direction from the bottom
            // corners.
            if (x > 0 && x < softRightImage.getWidth() * 3 / 2) {
                handleKey(-6); // left soft key
            }

            if (x < screenWidth && x > screenWidth - softRightImage.getWidth() * 3 / 2) {
                handleKey(-7); // right soft key
            }
        }

        // Level select screen touch
        if (state == 2) {
            // Only nodes 0 to 11 respond to touch.
            for (int i = 0; i < nodes.length - 1; i++) {
                // If player touches a node that isn't already selected
                if (x > nodes[i].x - stageLightImage.getWidth() / 4 / 2 &&
                    x < nodes[i].x + stageLightImage.getWidth() / 4 / 2 &&
                    y > nodes[i].y - stageLightImage.getHeight() / 2 &&
                    y < nodes[i].y + stageLightImage.getHeight() / 2 &&
                    selectedLevel != i) {
                    // Touching a different node resets the count, so this touch only previews that
                    // node.
                    tapCount = 0;
                }

                // First tap = preview selection
                if (tapCount == 0 &&
                    x > nodes[i].x - stageLightImage.getWidth() / 4 / 2 &&
                    x < nodes[i].x + stageLightImage.getWidth() / 4 / 2 &&
                    y > nodes[i].y - stageLightImage.getHeight() / 2 &&
                    y < nodes[i].y + stageLightImage.getHeight() / 2) {
                    selectedLevel = i;
                }

                // Second tap = enter level
                if (tapCount == 1 &&
                    x > nodes[i].x - stageLightImage.getWidth() / 4 / 2 &&
                    x < nodes[i].x + stageLightImage.getWidth() / 4 / 2 &&
                    y > nodes[i].y - stageLightImage.getHeight() / 2 &&
                    y < nodes[i].y + stageLightImage.getHeight() / 2) {
                    // A second touch on the same node starts the level as the left soft key would.
                    // The release after the first touch raised tapCount to 1.
                    handleKey(-6); // use as "enter" or "start"
                }
            }
        }

        // Save drag position for screens with scrolling
        if (state == 4 || state == 5) {
            // Starting point for the deltas in handleDrag.
            lastDragY = y;
        }

        // Volume bar touch
        if (state == 3) {
            int eW = volumeImage.getWidth() / maxVolume;         // width of each segment
            int eH = volumeImage.getHeight() / 2;        // height of the bar
            int xPos = (screenWidth - volumeImage.getWidth()) / 2;
            int yPos = (screenHeight - eH) / 2;

            // If within Y bounds of the volume bar
            if (y > yPos && y < yPos + eH) {
                // Left arrow click
                if (x > xPos - (selectImage.getWidth() / 2) * 3 && x < xPos) {
                    handleKey(-3); // decrease volume
                }

                // Right arrow click
                if (x > xPos + volumeImage.getWidth() &&
                    x < xPos + volumeImage.getWidth() + (selectImage.getWidth() / 2) * 3) {
                    handleKey(-4); // increase volume
                }
            }

            // Tap to jump to a specific volume level
            for (int segment = 0; segment < maxVolume; segment++) {
                if (x > xPos + segment * eW &&
                    x < xPos + segment * eW + eW &&
                    y > yPos &&
                    y < yPos + eH) {
                    // Tapping segment n (counting from 0) sets level n + 1. Segment 2 sets level 3
                    // and a volume of (3 - 1)*100/8 = 25.
                    volumeLevel = segment + 1;
                    music.setVolume((volumeLevel - 1) * 100 / maxVolume);
                }
            }
        }
    }


    // Handles release event (touch ended)
    public final void handleRelease(int x, int y) {
        switch (state) {
            case 2:
                // Increase tap count for selecting level
                tapCount++;
                // The release after the first touch sets the count to 1, arming the second touch.
                // The release after that wraps it back to 0.
                if (tapCount == 2) {
                    tapCount = 0; // reset after selecting
                }
                break;

            case 0:
                if (menuItem == 5) {
                    scrollY = 0; // reset scroll position
                } else if (menuItem == 4) {
                    scrollY = 0; // reset scroll position
                } else if (menuItem == 6) {
                    // Confirm exit if touched in menu item 6 region
                    if (x > (screenWidth - menuStrImage.getWidth()) / 2 &&
                        x < (screenWidth - menuStrImage.getWidth()) / 2 + menuStrImage.getWidth() &&
                        y > menuY - (menuStrImage.getHeight() / 6) &&
                        y < (menuY + (menuStrImage.getHeight() / 6) * 2)) {
                        handleKey(-5); // select
                    }
                }
                break;

            case 4:
                if (descriptionTapCount == 0) {
                    scrollY = 0; // reset scroll on first tap
                }
                descriptionTapCount++;
                break;

            case 5:
                if (aboutTapCount == 0) {
                    scrollY = 0; // reset scroll on first tap
                }
                aboutTapCount++;
                break;
        }
    }

    // Handles drag event for scrolling screens (About/Description)
    protected final void handleDrag(int currentY) {
        if (state == 5 || state == 4) {
            // Content follows the finger: dragging down by 30 px lowers scrollY by 30.
            scrollY -= currentY - lastDragY;
            lastDragY = currentY;

            if (scrollY < 0) {
                scrollY = 0; // can't scroll above top
            }

            // The scroll limit is text height minus view height, at 1.5 font heights per line. Ten
            // lines of a 16 px font give 240, so a 200 px view stops at 40. Text shorter than the
            // view pins scrolling at 0.
            if (scrollY > lines.size() * textFont.getHeight() * 3 / 2 - viewHeight) {
                // If text fills screen, cap scrolling
                int totalHeight = lines.size() * textFont.getHeight() * 3 / 2;
                if (totalHeight > viewHeight) {
                    scrollY = totalHeight - viewHeight;
                } else {
                    scrollY = 0;
                }
            }
        }
    }

    // Updates view state (called every frame)
    final void update(int pressedKeys) {
        switch (state) {
            case 21:
            case 22:
                // Logo fade animation
                if (fadeLevel == 15) {
                    // Blocks this update for 1.2 s with the logo fully shown, then the fade
                    // reverses toward 0.
                    GameUtil.sleep(1200L); // pause before fading out
                    fadingIn = false;
                } else if (fadeLevel == 0) {
                    fadingIn = true;
                }

                if (fadingIn) {
                    fadeLevel++;
                } else {
                    fadeLevel--;
                }

                // At 0 the logo is fully covered. The next update sees 0 and turns the fade back
                // in, so logo2 starts from 1 just as logo1 did.
                if (fadeLevel == 0) {
                    switch (state) {
                        case 21:
                            // Switch from logo1 to logo2
                            loadProgress();
                            // Progress is read during the splash, so challengePoints is set before
                            // the menu appears. Each logo image is dropped once its splash ends.
                            logo1Image = null;
                            state = 22;
                            break;

                        case 22:
                            // End logo sequence
                            state = 20;
                            logo2Image = null;
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 0:
                // Menu slide animation (left/right transition)
                if (slideOffset > 0) {
                    // The slide moves 20 px per update toward 0, so a 120 px strip settles in 6
                    // updates.
                    slideOffset -= slideStep;
                    if (slideOffset < 0) {
                        slideOffset = 0;
                    }
                    return;
                }

                if (slideOffset < 0) {
                    slideOffset += slideStep;
                    if (slideOffset > 0) {
                        slideOffset = 0;
                    }
                    return;
                }
                break;

            case 20:
                // Switch to the main menu
                state = 0;
                break;

            case 4:
            case 5:
                // Scroll With Arrows
                if ((pressedKeys & GameCanvas.UP_PRESSED) != 0) { // Up arrow
                    scrollY -= scrollStep;
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                }

                if ((pressedKeys & GameCanvas.DOWN_PRESSED) != 0) { // Down arrow
                    scrollY += scrollStep;
                    // Same limit as handleDrag: text height minus view height, or 0 when the text
                    // fits.
                    if (scrollY > lines.size() * textFont.getHeight() * 3 / 2 - viewHeight) {
                        int totalHeight = lines.size() * textFont.getHeight() * 3 / 2;
                        if (totalHeight > viewHeight) {
                            scrollY = totalHeight - viewHeight;
                        } else {
                            scrollY = 0;
                        }
                    }
                    return;
                }
                break;
        }
    }

    // Loads the menu images and places the level nodes on the map
    private void initLayout() {
        // Starts from an empty image set so nothing loaded earlier is kept.
        releaseImages();

        // Load UI and logo images
        logo1Image = GameUtil.loadImage("/logo1.png");
        logo2Image = GameUtil.loadImage("/logo2.png");
        backImage = GameUtil.loadImage("/back.png");
        selectImage = GameUtil.loadImage("/select.png");
        mainBackImage = GameUtil.loadImage("/mainback.png");
        softLeftImage = GameUtil.loadImage("/softl.png");
        softRightImage = GameUtil.loadImage("/softr.png");
        menuStrImage = GameUtil.loadImage("/menustr.png");
        volumeImage = GameUtil.loadImage("/volume.png");
        titleImage = GameUtil.loadImage("/title.png");
        stageBackImage = GameUtil.loadImage("/stagebackground.png");
        exitImage = GameUtil.loadImage("/exit.png");
        stageLightImage = GameUtil.loadImage("/stagelight.png");
        GameUtil.loadImage("/itemimg.png"); // Loaded but not kept
        levelImage = GameUtil.loadImage("/levelimg.png");
        levelNumImage = GameUtil.loadImage("/levelnummimg.png");
        levelNumImage2 = GameUtil.loadImage("/levelnummimg2.png");

        // One menu row is a sixth of the strip. handlePress uses it for the touch band.
        menuItemHeight = menuStrImage.getHeight() / 6;

        // Source regions of the three node frames in the stage light image
        final int[][] offsets = {
            {0, 0, stageLightImage.getWidth() / 4, stageLightImage.getHeight()},
            {stageLightImage.getWidth() / 4, 0, stageLightImage.getWidth() / 4, stageLightImage.getHeight()},
            {(stageLightImage.getWidth() / 4) << 1, 0, stageLightImage.getWidth() / 4, stageLightImage.getHeight()},
        };

        // Initialize level nodes using stage light image and frame data
        for (int i = 0; i < nodes.length; i++) {
            // All nodes share stageLightImage. Frames 0 to 2 are its first three quarters, used
            // for completed, open and locked levels.
            nodes[i] = new Sprite(stageLightImage, offsets);
            nodes[i].setFrame(2); // default frame
            nodes[i].drawMode = 4;
        }

        // Set node map positions on screen
        nodes[0].setPosition(screenWidth / 5, screenHeight / 5 * 3 + screenHeight / 20);

        nodes[1].setPosition(screenWidth / 3, screenHeight / 7 * 5);
        nodes[2].setPosition(screenWidth / 3 + screenWidth / 8, screenHeight / 2 + screenHeight / 8);
        nodes[3].setPosition(screenWidth / 3 + screenWidth / 5, screenHeight / 2 + screenHeight / 20);

        nodes[4].setPosition(screenWidth / 3 + screenWidth / 4 + screenWidth / 30, screenHeight / 2 - screenHeight / 40);
        nodes[5].setPosition(screenWidth / 3 + screenWidth / 6, screenHeight / 2 - screenHeight / 12);
        nodes[6].setPosition(screenWidth / 3 + screenWidth / 14, screenHeight / 2 - screenHeight / 5);

        nodes[7].setPosition((screenWidth / 3 << 1) + screenWidth / 9, screenHeight / 2);
        nodes[8].setPosition((screenWidth / 3 << 1) + screenWidth / 4, screenHeight / 2);

        nodes[9].setPosition((screenWidth / 3 << 1), screenHeight / 2 - screenHeight / 10);
        nodes[10].setPosition((screenWidth / 3 << 1) + screenWidth / 40, screenHeight / 2 - screenHeight / 5);
        nodes[11].setPosition((screenWidth / 3 << 1) + screenWidth / 10, screenHeight / 3 - screenHeight / 10);

        // Offset all nodes vertically by half image height to align action region
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].y -= stageLightImage.getHeight() / 2;
        }
    }


    // Drops all loaded menu images so their memory can be reclaimed
    final void releaseImages() {
        logo1Image     = null;
        logo2Image     = null;
        mainBackImage  = null;
        menuStrImage   = null;
        stageBackImage = null;
        stageLightImage= null;
        levelImage     = null;
        levelNumImage  = null;
        levelNumImage2 = null;

        backImage      = null;
        exitImage      = null;
        selectImage    = null;
        softLeftImage  = null;
        softRightImage = null;
        volumeImage    = null;
        titleImage     = null;
        // Nulling the references makes the images collectable. System.gc only requests a
        // collection.
        System.gc();
    }


    // Loads all UI images needed for the menu screens
    final void loadGameImages() {
        releaseImages(); // Clear previously loaded UI-related images

        mainBackImage   = GameUtil.loadImage("/mainback.png");        // Main menu background

        menuStrImage    = GameUtil.loadImage("/menustr.png");         // Menu string image

        stageBackImage  = GameUtil.loadImage("/stagebackground.png"); // Stage background

        exitImage           = GameUtil.loadImage("/exit.png");        // Exit image
        stageLightImage     = GameUtil.loadImage("/stagelight.png");  // Stage light image

        levelImage          = GameUtil.loadImage("/levelimg.png");        // Level number image


        levelNumImage     = GameUtil.loadImage("/levelnummimg.png");        // Level time number images
        levelNumImage2     = GameUtil.loadImage("/levelnummimg2.png");

        backImage       = GameUtil.loadImage("/back.png");            // Generic background

        selectImage         = GameUtil.loadImage("/select.png");      // Selector/cursor image
        softLeftImage       = GameUtil.loadImage("/softl.png");       // Left soft key image
        softRightImage      = GameUtil.loadImage("/softr.png");       // Right soft key image
        volumeImage         = GameUtil.loadImage("/volume.png");      // Volume slider image

        titleImage          = GameUtil.loadImage("/title.png");       // Game title image
    }


    // Loads mainly used menu images 
    final void loadMenuImages() {
        releaseImages();  // Clear previously used images

        // After this call mainBackImage, menuStrImage, stageBackImage, exitImage and the level
        // images are null. Only states 3, 4, 5 and 400 can then be painted.
        backImage       = GameUtil.loadImage("/back.png");            // Generic background
        selectImage     = GameUtil.loadImage("/select.png");          // Selector or cursor image
        softLeftImage   = GameUtil.loadImage("/softl.png");           // Left soft key
        softRightImage  = GameUtil.loadImage("/softr.png");           // Right soft key
        volumeImage     = GameUtil.loadImage("/volume.png");          // Volume slider
        titleImage      = GameUtil.loadImage("/title.png");           // Title/logo
    }

    // Loads the minimal set of images: background, soft keys and title
    final void loadTitleImages() {
        releaseImages();  // Clear previous images

        // After this call only states 4, 5 and 400 can be painted. Every other state needs images
        // left null here.
        backImage      = GameUtil.loadImage("/back.png");            // Generic background
        softLeftImage  = GameUtil.loadImage("/softl.png");           // Left soft key
        softRightImage = GameUtil.loadImage("/softr.png");           // Right soft key
        titleImage     = GameUtil.loadImage("/title.png");           // Title/logo
    }
}
