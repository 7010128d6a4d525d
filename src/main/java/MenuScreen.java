/*
 * Runs the front end as a state machine on mode: splash (0), loading (1), title (2), main menu
 * (3), two-way choice (4), three-way choice (5), sound (8), help and credits (9), location choice
 * (11) and hand-off to the game (10). A key press picks the next mode through startTransition.
 * update then runs slideOffset out to 12, switches mode, and slides back in from -12 to 0,
 * ignoring keys throughout. On each mode change, update releases the old mode's stage images and
 * loads the new one's, and render draws the current mode using the same slide offset.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MenuScreen implements GameScreen {

    final short maxSlide = 12;
    /**
     * Zero means idle and accepting keys. Positive values slide the current screen out, and
     * negative values slide the next one in.
     */
    int slideOffset = 0;
    short mode = 0;
    short returnMode = 0;
    /**
     * Set to -1 when leaving, so no button is highlighted during the slide, and reset to 0 when
     * the new mode appears.
     */
    short selection = 0;
    /**
     * Mode 0 lasts 21 idle updates: 20 increments, then the reset that moves it to loading.
     */
    short idleTicks = 0;
    static short selectedMode = 0;
    static short selectedLevel = 0;
    static short lastKey = 0;
    int scrollOffset = 0;
    final short spacing = 6;
    GameCanvas canvas;
    /**
     * Set even if loading threw, so resources are requested at most once per instance.
     */
    boolean loaded = false;
    short levelChoice = 0;
    short frameCount = 0;

    static final String helpLines[] = {
        "Be the best archer!",
        "",
        "Choose SINGLE mode for",
        "self practice or VS",
        "mode to compete with ",
        "3 levels of AI.",
        "",
        "You are also free to",
        "play in different",
        "ranges.",
        "",
        "To shoot on target,",
        "first you need to fix",
        "the power, then you",
        "need to aim the",
        "horizontal and vertical",
        "position at the target.",
        "",
        "Beware that the wind",
        "direction and speed",
        "may affect the final",
        "position of the arrow.",
        "",
        "Enjoy!"
    };

    MenuScreen(GameCanvas canvas) {
        reset();
        this.canvas = canvas;
    }

    public void reset() {
        // Starts in the slide-in phase, so the splash idle count only begins after 12 ticks.
        slideOffset = -maxSlide;
        mode = 0;
        returnMode = 0;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    /**
     * Only starts the slide-out; update performs the actual mode change once slideOffset reaches
     * maxSlide.
     */
    private void startTransition(short nextMode) {
        GameAssets.loading = true;
        slideOffset = 1;
        returnMode = nextMode;
        frameCount = 0;
        GameAssets.loading = false;
    }

    private void loadResources() {
        if (!loaded) {
            try {
                GameAssets.loadGameImages();
                GameAssets.loadTextureSet();
                Scene3D.initScene();
            } catch (IOException e) {
            }
            loaded = true;
        }
    }

    @Override
    public void update() {
        // Saved so that a mode change made anywhere in this tick triggers the image swap at the
        // end.
        short prevMode = mode;
        frameCount++;
        if (mode >= 3) {
            MusicPlayer.playMusic(3);
        }

        if (slideOffset < 0) {
            if (slideOffset < 0) {
                slideOffset++;
            } else {
                slideOffset = 0;
            }
        } else if (slideOffset > 0) {
            if (slideOffset < maxSlide) {
                slideOffset++;
            } else {
                slideOffset = -maxSlide;
                mode = returnMode;
                selection = 0;
                frameCount = 0;
            }
        } else {
            switch (mode) {
                case 0:
                    if (idleTicks < 20) {
                        idleTicks++;
                    } else {
                        idleTicks = 0;
                        mode = 1;
                    }
                    break;
                case 1:
                    loadResources();
                    // Mode 1 stays here until GameAssets.loadStage reaches 4.
                    if (GameAssets.loadStage >= 4) {
                        mode = 2;
                    }
                    break;
                case 2:
                    MusicPlayer.playMusic(2);
                    break;
                // Lasts one tick. The settings go to BallGame first because setState(2) reads
                // levelIndex and starts the round.
                case 10:
                    copySettings();
                    GameLoop.setState((short) 2);
                    mode = 3;
                    break;
            }
        }

        // The old mode's images are released before the new mode's load. A failed load is
        // swallowed and the mode still changes.
        if (prevMode != mode) {
            try {
                GameAssets.releaseStage(prevMode);
                GameAssets.loadStageImages(mode);
            } catch (IOException e) {
            }
        }
    }

    private void copySettings() {
        BallGame.levelIndex = levelChoice;
        BallGame.playerMode = selectedMode;
        BallGame.difficulty = selectedLevel;
    }

    @Override
    public void handleKeyPressed(int key) {
        // Keys are ignored for the whole slide. The first key after the canvas was hidden only
        // clears ignoreNextKey.
        if (slideOffset != 0) {
            return;
        }
        if (GameLoop.ignoreNextKey) {
            GameLoop.ignoreNextKey = false;
            return;
        }

        switch (mode) {
            case 0:
            case 1:
                return;
            case 2:
                startTransition((short) 3);
                return;
            case 3:
                // The four buttons form a 2x2 grid, 0 1 over 2 3. LEFT and RIGHT step through 0 to
                // 3 with clamping, while UP and DOWN move by 2 within a column, so DOWN from 1
                // gives 3.
                switch (key) {
                    case Canvas.LEFT:
                        --selection;
                        if (selection < 0) {
                            selection = 0;
                        }
                        break;
                    case Canvas.RIGHT:
                        ++selection;
                        if (selection > 3) {
                            selection = 3;
                        }
                        break;
                    // Key -6 confirms: buttons 0 to 2 lead to modes 4, 8 and 9, and button 3 exits
                    // through the canvas.
                    case -6:
                        switch (selection) {
                            case 0:
                                startTransition((short) 4);
                                break;
                            case 1:
                                startTransition((short) 8);
                                break;
                            case 2:
                                startTransition((short) 9);
                                break;
                            case 3:
                                canvas.exitApp();
                                break;
                        }
                        return;
                    case Canvas.UP:
                        if (selection >= 2 && selection <= 3) {
                            selection -= 2;
                        }
                        break;
                    case Canvas.DOWN:
                        if (selection < 2 && selection >= 0) {
                            selection += 2;
                        }
                        break;
                }
                return;
            case 4:
                switch (key) {
                    case Canvas.LEFT:
                        --selection;
                        if (selection < 0) {
                            selection = 0;
                        }
                        break;
                    case Canvas.RIGHT:
                        ++selection;
                        if (selection > 1) {
                            selection = 1;
                        }
                        break;
                    case -6:
                        // Option 0 skips the mode 5 choice and goes straight to the location
                        // choice. Option 1 asks the three-way choice first.
                        selectedMode = selection;
                        if (selection == 0) {
                            startTransition((short) 11);
                        } else if (selection == 1) {
                            startTransition((short) 5);
                        }
                        break;
                    // In each submenu, key -7 goes back to the main menu.
                    case -7:
                        selection = -1;
                        startTransition((short) 3);
                        break;
                }
                return;
            case 5:
                switch (key) {
                    case Canvas.LEFT:
                        --selection;
                        if (selection < 0) {
                            selection = 0;
                        }
                        break;
                    case Canvas.RIGHT:
                        ++selection;
                        if (selection > 2) {
                            selection = 2;
                        }
                        break;
                    case -6:
                        // The index, 0 to 2, becomes BallGame.difficulty when the game starts.
                        selectedLevel = selection;
                        startTransition((short) 11);
                        break;
                    case -7:
                        selection = -1;
                        startTransition((short) 3);
                        break;
                }
                return;
            case 8:
                switch (key) {
                    case Canvas.LEFT:
                        --selection;
                        if (selection < 0) {
                            selection = 0;
                        }
                        break;
                    case Canvas.RIGHT:
                        ++selection;
                        if (selection > 1) {
                            selection = 1;
                        }
                        break;
                    case Canvas.UP:
                        // Option 0 changes the volume by one step per press. Option 1 calls
                        // resumeMusic on UP, DOWN or -6.
                        if (selection == 0) {
                            MusicPlayer.adjustVolume(true);
                        } else if (selection == 1) {
                            MusicPlayer.resumeMusic();
                        }
                        break;
                    case Canvas.DOWN:
                        if (selection == 0) {
                            MusicPlayer.adjustVolume(false);
                        } else if (selection == 1) {
                            MusicPlayer.resumeMusic();
                        }
                        break;
                    case -6:
                        if (selection == 1) {
                            MusicPlayer.resumeMusic();
                        }
                        break;
                    case -7:
                        selection = -1;
                        startTransition((short) 3);
                        break;
                }
                return;
            case 9:
                switch (key) {
                    case Canvas.LEFT:
                        --selection;
                        if (selection < 0) {
                            selection = 0;
                        }
                        break;
                    case Canvas.RIGHT:
                        // Moving onto panel 1 restarts the help text at the top. Pressing RIGHT
                        // again while already on 1 breaks before the reset and keeps the scroll
                        // position.
                        ++selection;
                        if (selection > 1) {
                            selection = 1;
                            break;
                        }
                        scrollOffset = 0;
                        break;
                    case Canvas.UP:
                        --scrollOffset;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                        break;
                    case Canvas.DOWN:
                        ++scrollOffset;
                        // With 24 help lines and 6 shown, scrollOffset stays between 0 and 18.
                        if (scrollOffset > helpLines.length - 6) {
                            scrollOffset = helpLines.length - 6;
                        }
                        break;
                    case -7:
                        selection = -1;
                        startTransition((short) 3);
                        break;
                }
                return;
            case 11:
                switch (key) {
                    case Canvas.LEFT:
                        --selection;
                        if (selection < 0) {
                            selection = 0;
                        }
                        break;
                    case Canvas.RIGHT:
                        ++selection;
                        if (selection > 3) {
                            selection = 3;
                        }
                        break;
                    case -6:
                        // Indices 0 to 3 match the four labels drawn by drawLocationMenu and
                        // become BallGame.levelIndex.
                        levelChoice = selection;
                        startTransition((short) 10);
                        break;
                    case -7:
                        selection = -1;
                        startTransition((short) 3);
                        break;
                }
                return;
        }
        // Reached only by modes without a case above, such as 10. Any key pressed there returns to
        // the main menu.
        selection = -1;
        startTransition((short) 3);
    }

    @Override
    public void handleKeyReleased(int key) {
    }

    @Override
    public void render(Graphics g) {
        // The loading screen is drawn first and the mode's screen on top of it. Modes 1 and 10
        // have no case, so only the loading screen, if any, is drawn for them.
        if (GameAssets.loading) {
            GameAssets.drawLoadingScreen(g);
        }

        // A failure while drawing is swallowed, and the rest of this screen stays undrawn for that
        // frame.
        try {
            switch (mode) {
                case 0:
                    drawSplash(g);
                    break;
                case 2:
                    drawTitle(g);
                    break;
                case 3:
                    drawMainMenu(g);
                    break;
                case 4:
                    drawSubMenu(g);
                    break;
                case 5:
                    drawLevelMenu(g);
                    break;
                case 8:
                    drawSoundMenu(g);
                    break;
                case 9:
                    drawHelpScreen(g);
                    break;
                case 11:
                    drawLocationMenu(g);
                    break;
            }
        } catch (Exception e) {
        }

        // The notice stays until the next key press clears ignoreNextKey.
        if (GameLoop.ignoreNextKey) {
            GameAssets.drawMutedNotice(g);
        }
    }

    /**
     * Draws the shared menu backdrop: the tiled background, an image at (6,12), and a 106x40
     * window onto titleImage. sceneIndex picks the band by shifting that image up 40 pixels per
     * index.
     */
    private void drawScene(Graphics g, int sceneIndex) {
        short ax[] = {6, 12};
        short titlePos[] = {40, 4};
        short titleSize[] = {106, 40};

        int slideDist = 43;
        // During offsets -12 to -9 the header is shifted 4 down to 1 steps of 43 pixels left, and
        // during offsets 8 to 12 it is shifted 1 to 5 steps right. At -12 the image x is 6 - 172 =
        // -166.
        if (slideOffset < -(maxSlide - 4)) {
            int i = slideOffset + (maxSlide - 4);
            ax[0] += i * slideDist;
            titlePos[0] += i * slideDist;
        } else if (slideOffset > (maxSlide - 5)) {
            int i = slideOffset - (maxSlide - 5);
            ax[0] += i * slideDist;
            titlePos[0] += i * slideDist;
        }

        drawBackground(g);
        // Anchor 20 is Graphics.TOP | LEFT, as in the other drawImage calls that pass 20.
        g.drawImage(GameAssets.arrowImage, ax[0], ax[1], 20);
        g.setClip(titlePos[0], titlePos[1], titleSize[0], titleSize[1]);
        g.drawImage(GameAssets.titleImage, titlePos[0], titlePos[1] - titleSize[1] * sceneIndex, 20);
        g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);

        if (!GameAssets.loading) {
            GameAssets.drawNavButtons(g, mode);
        }
    }

    private void drawBackground(Graphics g) {
        // The extra column and row cover the remainder: a 50-pixel tile on a 120-pixel width gives
        // 120 / 50 + 1 = 3 columns, 150 pixels wide.
        for (short i = 0; i < GameAssets.CANVAS_WIDTH / GameAssets.background.getWidth() + 1; ++i) {
            for (short j = 0; j < GameAssets.CANVAS_HEIGHT / GameAssets.background.getHeight() + 1; ++j) {
                g.drawImage(GameAssets.background, i * GameAssets.background.getWidth(),
                        j * GameAssets.background.getHeight(), 20);
            }
        }
    }

    /**
     * buttonImage is a grid of 79x54 cells in which the column is the button index, row 0 is the
     * highlighted look and row 1 the normal one. The clip exposes one cell.
     */
    private void drawButton(Graphics g, short x, short y, int index, boolean selected) {
        short btnSize[] = {79, 54};
        int slideDist = 20;

        // While sliding in, buttons rise into place: at offset -12 they sit 240 pixels below y,
        // and at 0 they reach y.
        if (slideOffset < 0) {
            y = (short) (y - slideOffset * slideDist);
	}
	if (selected) {
            g.setClip(x, y, btnSize[0], btnSize[1]);
            // Only the outgoing slide animates the highlighted button: offset 7 gives rotateImage
            // frame 0 and 11 gives frame 4. Offsets 6 and 12, and every negative offset because
            // Java's remainder keeps the sign, show the plain highlighted cell.
            int anim = slideOffset % 6;
            if (anim > 0) {
                drawPanelIcon(g, x, y, anim - 1);
            } else {
                g.drawImage(GameAssets.buttonImage, (x - btnSize[0] * index), y, 20);
            }
        } else {
            g.setClip(x, y, btnSize[0], btnSize[1]);
            g.drawImage(GameAssets.buttonImage, (x - btnSize[0] * index), (y - btnSize[1]), 20);
        }
        g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
    }

    /**
     * Shows one 22x53 frame of rotateImage, chosen by index, 28 pixels in from the button's left
     * edge.
     */
    private void drawPanelIcon(Graphics g, short x, short y, int index) {
        short sz[] = {22, 53};
        short px = (short)(x + 28);
        g.setClip(px, y, sz[0], sz[1]);
        g.drawImage(GameAssets.rotateImage, px - sz[0] * index, y, 20);
        g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
    }

    private void drawMainMenu(Graphics g) {
        drawScene(g, 0);

        g.setColor(0xff, 0, 0);

        // Positions follow the grid used by the mode 3 keys: indices 0 and 1 on the top row, 2 and
        // 3 below.
        short btns[][] = {{9, 62}, {88, 62}, {8, 125}, {88, 125}};

        for (short i = 0; i < 4; ++i) {
            drawButton(g, btns[i][0], btns[i][1], i, i == selection);
        }
    }

    private void drawSubMenu(Graphics g) {
        drawScene(g, 1);

        short btns[][] = {{9, 62}, {88, 62}};

        for (short i = 0; i < 2; ++i) {
            drawButton(g, btns[i][0], btns[i][1], i, i == selection);
        }
    }

    private void drawLevelMenu(Graphics g) {
        short btns[][] = {{9, 62}, {88, 62}, {48, 125}};

        drawScene(g, 3);
        for (short i = 0; i < 3; ++i) {
            drawButton(g, btns[i][0], btns[i][1], i, i == selection);
        }
    }

    private void drawLocationMenu(Graphics g) {
        short imgPos[] = {25, 65};
        short arrowPos[][] = {{16, 108}, {152, 108}};
        int textY = 157;
        short textX[] = {67, 75, 71, 42};
        String label[] = {"AMAZON", "ROME", "EGYPT", "EASTER ISLAND"};

        drawScene(g, 2);
        // Side arrows appear only where the choice can still move, so index 0 hides the first
        // arrow and index 3 hides the second.
        if (selection > 0) {
            drawArrow(g, arrowPos[0][0], arrowPos[0][1], 2);
	}
	if (selection < 3) {
            drawArrow(g, arrowPos[1][0], arrowPos[1][1], 3);
	}
	// Skips -1, set while sliding out, which would otherwise index the label arrays. textX gives
	// each label its own x position.
	if (selection >= 0) {
            GameAssets.loadCountryImage(selection);
            g.drawImage(GameAssets.countryImage, imgPos[0], imgPos[1], 20);
            GameAssets.drawText(g, label[selection], textX[selection], textY, 0);
	}
    }

    private void drawSoundMenu(Graphics g) {
        drawScene(g, 4);

        short btns[][] = {{50, 77}};
        // levelY[0] is passed as the x of the volume bar, and levelY[1] is the y shared by the bar
        // and both arrows.
        short levelY[] = {71, 133};
        short levelX[] = {58, 107};

        for (short i = 0; i < 1; ++i) {
            drawButton(g, btns[i][0], btns[i][1], i, i == selection);
        }

        // The arrows and the six-tile volume bar are drawn only when no slide is running.
        if (slideOffset == 0) {
            drawArrow(g, levelX[0], levelY[1], 1);
            drawArrow(g, levelX[1], levelY[1], 0);
            drawTileRow(g, levelY[0], levelY[1], MusicPlayer.volume, 6);
        }
    }

    private void drawHelpScreen(Graphics g) {
        short btns[][] = {{9, 62}, {88, 62}};
        short infoPos[] = {3, 125};

        drawScene(g, 5);
        g.drawImage(GameAssets.infoBg, infoPos[0], infoPos[1], 20);
        for (short i = 0; i < 2; ++i) {
            drawButton(g, btns[i][0], btns[i][1], i, i == selection);
        }

        if (slideOffset == 0) {
            // Selection 0 shows the credits and 1 shows the scrolling help, both only once the
            // slide has finished.
            if (selection == 0)
                drawCredits(g);
            else
                drawHelpText(g);
        }
    }

    private void drawCredits(Graphics g) {
        String credits[] = {
            "GAME: 3D ARCHERY",
            "DEVELOPER: ",
            "VERSION: 1.0.0",
            "COPYRIGHT: NORTHWIND@2006"
        };
        short textPos[] = {9, 131};
        int lineHeight = 15;
        short logoPos[] = {82, 142};

        for (short i = 0; i < credits.length; ++i) {
            GameAssets.drawText(g, credits[i], textPos[0], textPos[1] + i * lineHeight,
                                3);
        }
        g.drawImage(GameAssets.mBounceImage, logoPos[0], logoPos[1], 20);
    }

    private void drawHelpText(Graphics g) {
        short textPos[] = {10, 133};
        int lineHeight = 8;
        short arrowPos[] = {157, 163};
        int arrowHeight = 12;

        // Six lines are drawn from scrollOffset on. The clamp in handleKeyPressed keeps i +
        // scrollOffset at most 23, the last index.
        for (short i = 0; i < 6; ++i) {
            GameAssets.drawText(g, helpLines[i + scrollOffset], textPos[0],
                                textPos[1] + i * lineHeight, 3);
        }

        // The first arrow frame shows when lines are hidden above. The second, 12 pixels lower,
        // shows when lines remain below.
        if (scrollOffset > 0) {
            drawArrow(g, arrowPos[0], arrowPos[1], 0);
        }
        if (scrollOffset < helpLines.length - 6) {
            drawArrow(g, arrowPos[0], arrowHeight + arrowPos[1], 1);
        }
    }

    /**
     * Clips to one frame at (x, y). Types 0 and 1 use 11x10 frames of updownImage and types 2 and
     * 3 use 6x7 frames of leftRightImage. Odd types draw the image one frame width further left,
     * so the clip shows the second frame, and any other type gives an empty clip that draws
     * nothing.
     */
    public static void drawArrow(Graphics g, short x, int y, int type) {
        short w = 0, h = 0;
        int ax = x;

        switch (type) {
            case 0:
                w = 11;
                h = 10;
                break;
            case 1:
                w = 11;
                h = 10;
                ax = x - w;
                break;
            case 2:
                w = 6;
                h = 7;
                break;
            case 3:
                w = 6;
                h = 7;
                ax = x - w;
                break;
        }
        g.setClip(x, y, w, h);
        g.drawImage(type < 2 ? GameAssets.updownImage : GameAssets.leftRightImage, ax, y, 20);
        g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
    }

    /**
     * Draws total tiles 6 pixels apart, each clipped to 4x10. Tiles whose index is below level
     * show levelImage's second 4-pixel cell and the rest its first, so level 4 of 6 gives four of
     * the second kind and two of the first.
     */
    public static void drawTileRow(Graphics g, short x, int y, int level, int total) {
        int tileSpacing = 6;
        short tileSize[] = {4, 10};
        short startX = x;

        for (short i = 0; i < total; ++i) {
            x = (short)(startX + i * tileSpacing);
            g.setClip(x, y, tileSize[0], tileSize[1]);
            g.drawImage(GameAssets.levelImage, x - ((i < level) ? tileSize[0] : 0), y, 20);
        }
        g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
    }

    private void drawSplash(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
        // Anchor 17 is HCENTER | TOP. Subtracting the height puts the image's bottom edge at y
        // 104, centred on x 88.
        g.drawImage(GameAssets.mbounceBg, 88, 104 - GameAssets.mbounceBg.getHeight(), 17);
        g.setColor(0);
        g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
    }

    private void drawTitle(Graphics g) {
        short logoPos[] = {9, 56};
        short cpPos[] = {85, 125};

        drawBackground(g);
        g.drawImage(GameAssets.fpImage, logoPos[0], logoPos[1], 20);
        g.drawImage(GameAssets.copyrightImage, cpPos[0], cpPos[1], 20);

        g.setColor(0x12a0e);
        // Shown on 7 of every 10 ticks (frameCount remainders 3 to 9), which makes the prompt
        // blink.
        if (frameCount % 10 > 2) {
            g.drawString("Press any key", 88, 160, 17);
        }
    }
}
