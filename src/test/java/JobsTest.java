/*
 * Runs the game's jobs as one ordered sequence against a single running MIDlet, driving it through
 * Phone's key presses and waits and checking screen fields, the tune being played and pixels of
 * the drawn screen. NAME_ASCENDING ordering is what makes the sequence work: job01 launches the
 * emulator and reaches the title, each later job picks up on main menu mode 3 and leaves it there,
 * and job99 sorts last because it ends the MIDlet. MusicPlayer.volume, MusicPlayer.player and the
 * in-memory record store carry over from one job to the next. A job that stops midway leaves the
 * screens elsewhere, so the following jobs' menuOn waits give up after 30 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test for each job of the game, in one run of the MIDlet: each starts and ends on the main
 * menu, but for the first, which starts the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @Test
    public void job01_startShowsSplashThenLoadsThenTitle() {
        // Only this first call launches the host; "--rms memory" keeps the record store in memory,
        // whereas SavedSettingsTest uses files.
        MenuScreen menu = Phone.start("--rms", "memory");
        assertEquals(0, menu.mode);
        Phone.shows(menu, 88, 103, "/mbouncebg.png");
        // A smaller frame delay makes the game loop run faster, so the many waits below finish
        // sooner.
        Phone.canvas.gameLoop.frameDelay = 5;

        // By the time mode 2 is reached, loading has gone through to stage 10 and the 3D scene is
        // set up.
        Phone.menuOn(2);
        assertEquals(10, GameAssets.loadStage);
        assertTrue(Scene3D.initialized);
        Phone.shows(menu, 10, 57, "/fp.png");
        Phone.shows(menu, 86, 126, "/copyright.png");
        // Track 2 is "/mid/fp.mid"; Phone.playing needs the "2 started" status that playMusic sets
        // only when it builds a new player.
        Phone.waitFor(() -> Phone.playing(2));
    }

    @Test
    public void job02_mainMenuGridWithSlides() {
        // FIRE leaves the title for the main menu, whose tune is track 3, "/mid/menu.mid".
        Phone.press(Canvas.FIRE);
        MenuScreen menu = Phone.menuOn(3);
        Phone.waitFor(() -> Phone.playing(3));
        // Traced pair by pair: RIGHT 0→1, DOWN 1→3, RIGHT stays on 3, UP 3→1, LEFT 1→0, then LEFT
        // and UP both stay on 0 at the edges.
        int[] keys = {Canvas.RIGHT, Canvas.DOWN, Canvas.RIGHT, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.UP};
        int[] selections = {1, 3, 3, 1, 0, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            assertEquals(selections[i], menu.selection);
        }
        Phone.press(Canvas.RIGHT);
        // Sent with no release or pause, so slideOffset is read while the new page is still
        // sliding in.
        Phone.canvas.keyPressed(-6);
        assertTrue(menu.slideOffset > 0);
        Phone.menuOn(8);
        Phone.press(-7);
        Phone.menuOn(3);
    }

    @Test
    public void job03_newGameSetupGoesBackFromEachChoice() {
        // Each of the three paths below goes back from a different choice page, and every one of
        // them lands on the main menu rather than on mode 4.
        MenuScreen menu = Phone.menuOn(3);
        Phone.press(-6);
        Phone.menuOn(4);
        Phone.press(-7);
        Phone.menuOn(3);

        // RIGHT on mode 4 picks versus, which leads on to mode 5; the default choice goes straight
        // to the location page, mode 11.
        Phone.press(-6);
        Phone.menuOn(4);
        Phone.press(Canvas.RIGHT);
        Phone.press(-6);
        Phone.menuOn(5);
        Phone.press(-7);
        Phone.menuOn(3);

        Phone.press(-6);
        Phone.menuOn(4);
        Phone.press(-6);
        Phone.menuOn(11);
        // The four locations are shown in selection order; the fourth RIGHT finds no fifth
        // location, and the left-right hint is still drawn.
        String[] countries = {"/Amazon.png", "/Rome.png", "/Egypt.png", "/EasterIsland.png"};
        for (int i = 0; i < 4; i++) {
            assertEquals(i, menu.selection);
            Phone.shows(menu, 26, 66, countries[i]);
            Phone.press(Canvas.RIGHT);
        }
        Phone.shows(menu, 16, 108, "/leftright.png");
        Phone.press(-7);
        Phone.menuOn(3);
    }

    @Test
    public void job04_gameStartsWithTheChoices() {
        // Versus mode, computer level 2, and the fourth location.
        BallGame game = Phone.newGame(1, 2, 3);
        assertEquals(1, BallGame.playerMode);
        assertEquals(2, BallGame.difficulty);
        assertEquals(3, BallGame.levelIndex);
        // background04 is the 128 px placeholder
        assertEquals(128, Scene3D.backgroundTexture2.getImage().getWidth());
        // an id past the four locations loads nothing and leaves the game out of its loading state
        Scene3D.loadBackground(5);
        assertFalse(GameAssets.loading);
        // Track 0 is the in-game tune, "/mid/bg.mid", and every game starts in round 0.
        Phone.waitFor(() -> Phone.playing(0));
        assertEquals(0, game.currentRound);
        Phone.quitGame();
    }

    @Test
    public void job05_shotFromPowerAimAndFlight() {
        // A shot goes state 0 → 2, where the power gauge swings, and the second FIRE fixes the
        // power.
        BallGame game = Phone.newGame(0, 0, 0);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> game.state == 2 && game.holdCnt == 0);
        int power = game.powerCnt;
        Phone.waitFor(() -> game.powerCnt != power);
        Phone.press(Canvas.FIRE);
        int fixedPower = game.powerCnt;
        // Aiming (state 4) keeps the power that was fixed; with aimPhase 0 only the across cursor
        // moves.
        Phone.waitFor(() -> game.state == 4 && game.aimPhase == 0);
        assertEquals(fixedPower, game.powerCnt);

        int across = game.shotPos[0];
        Phone.waitFor(() -> game.shotPos[0] != across);
        // The first FIRE here locks the across cursor, after which only the up cursor moves; the
        // next FIRE releases the shot.
        Phone.press(Canvas.FIRE);
        int lockedAcross = game.shotPos[0];
        int up = game.shotPos[1];
        Phone.waitFor(() -> game.shotPos[1] != up);
        assertEquals(lockedAcross, game.shotPos[0]);
        Phone.press(Canvas.FIRE);

        // In flight (state 6) the aim camera moves off x 0; state 15 shows the score, kept in
        // shotScores[0][0] for the first shot.
        Phone.waitFor(() -> game.state == 6);
        float[] eye = new float[3];
        Phone.waitFor(() -> {
            Scene3D.aimCamera.getTranslation(eye);
            return eye[0] != 0;
        });
        Phone.waitFor(() -> game.state == 15);
        assertTrue(game.numScore >= 0 && game.numScore <= 10);
        assertEquals(game.numScore, BallGame.shotScores[0][0]);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> game.state == 0);
        assertEquals(1, game.numShot);
        Phone.quitGame();
    }

    @Test
    public void job06_singleGameHasFourRoundsOfThreeShots() {
        BallGame game = Phone.newGame(0, 0, 1);
        for (int round = 0; round < 4; round++) {
            Phone.playRound();
            assertEquals(round, game.currentRound);
            Phone.shows(game, 5, 45, "/resultable01.png");
            // Each round's figures sit in their own row of the result table: round 2 is drawn at x
            // 136, y 44 + 14 + 22 = 80.
            Phone.shows(game, 4 + 132, 44 + 14 + round * 11, "/nos02.png");
            Phone.press(Canvas.FIRE);
        }
        Phone.menuOn(3);
    }

    @Test
    public void job07_versusGameWithComputerTurnsAndResult() {
        // After the player's round, FIRE leads to state 11 and another FIRE to state 7 with
        // currentPlayer 1, once the computer's three shots are scored.
        BallGame game = Phone.newGame(1, 0, 2);
        for (int round = 0; round < 4; round++) {
            Phone.playRound();
            Phone.press(Canvas.FIRE);
            Phone.waitFor(() -> game.state == 11);
            Phone.press(Canvas.FIRE);
            Phone.waitFor(() -> game.state == 7);
            assertEquals(1, game.currentPlayer);
            for (int shot = 0; shot < 3; shot++) {
                // The computer's scores for a round sit at round*3 onward, e.g. slots 6 to 8 for
                // round 2.
                int score = BallGame.shotScores[1][round * 3 + shot];
                assertTrue(score >= 0 && score <= 10);
            }
            Phone.shows(game, 5, 119, "/resultable02.png");
            Phone.press(Canvas.FIRE);
        }
        Phone.waitFor(() -> game.state == 14);
        // winner is signum(computer - player) + 1, so 0 when the player leads, 1 on a tie and 2
        // when the computer leads; e.g. 30 against 25 gives signum(-5) + 1 = 0.
        assertEquals(Integer.signum(game.computerScore - game.playerScore) + 1, game.winner);
        // Only a player win plays track 4, "/mid/win.mid"; a tie or a loss plays track 1,
        // "/mid/gameover.mid".
        Phone.waitFor(() -> Phone.playing(game.winner == 0 ? 4 : 1));
        Phone.press(Canvas.FIRE);
        Phone.menuOn(3);
    }

    @Test
    public void job08_pauseMenuResumeSettingsAndExit() {
        BallGame game = Phone.newGame(0, 0, 0);
        // The volume is set directly, so the steps below are checked from a known 3.
        MusicPlayer.volume = 3;
        Phone.press(-7);
        assertTrue(game.selectMode);
        Phone.press(Canvas.FIRE);
        assertFalse(game.selectMode);

        Phone.press(-7);
        // Row 1 of the pause menu opens page 1, where RIGHT and LEFT step the volume through
        // adjustVolume.
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(1, game.selectPage);
        Phone.press(Canvas.RIGHT);
        assertEquals(4, MusicPlayer.volume);
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.LEFT);
        assertEquals(2, MusicPlayer.volume);
        Phone.press(-7);
        assertEquals(0, game.selectPage);

        // Row 2 opens the exit page with selectCnt 1 already chosen, and FIRE on that choice goes
        // back to page 0 with the game still running (state 2).
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(2, game.selectPage);
        assertEquals(1, game.selectCnt);
        Phone.press(Canvas.FIRE);
        assertEquals(0, game.selectPage);
        assertEquals(2, GameLoop.currentState);
        Phone.quitGame();
    }

    @Test
    public void job09_soundOptionsSetTheVolume() {
        MenuScreen menu = Phone.menuOn(3);
        MusicPlayer.volume = 5;
        Phone.press(Canvas.RIGHT);
        Phone.press(-6);
        Phone.menuOn(8);
        Player tune = MusicPlayer.player;
        int[] level = Phone.recordVolume();
        // From 5, the first UP reaches 6 and the second is clamped; setVolumeLevel passes 6 * 10 =
        // 60 to the recorded control.
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        assertEquals(6, MusicPlayer.volume);
        assertEquals(60, level[0]);
        Phone.press(Canvas.DOWN);
        assertEquals(5, MusicPlayer.volume);
        assertEquals(50, level[0]);
        MusicPlayer.player = tune;
        // Checks six positions, x 71 to 101, 6 px apart.
        for (int x = 71; x < 71 + 36; x += 6) {
            Phone.shows(menu, x, 134, "/level.png");
        }
        Phone.press(-7);
        Phone.menuOn(3);
    }

    @Test
    public void job10_creditsAndScrollingHelp() {
        MenuScreen menu = Phone.menuOn(3);
        // DOWN from button 0 and then OK opens mode 9, the credits page.
        Phone.press(Canvas.DOWN);
        Phone.press(-6);
        Phone.menuOn(9);
        Phone.shows(menu, 83, 143, "/mBounce.png");

        Phone.press(Canvas.RIGHT);
        assertEquals(1, menu.selection);
        assertEquals(0, menu.scrollOffset);
        // At the top of the help, the hint at y 164 is absent and the one at y 176 is drawn.
        int upHint = Phone.colour("/updown.png");
        assertNotEquals(upHint, Phone.pixel(menu, 158, 164));
        Phone.shows(menu, 158, 176, "/updown.png");
        // Thirty presses are more than the help can scroll, so the offset stops at
        // helpLines.length - 6 and the two hints swap over.
        for (int i = 0; i < 30; i++) {
            Phone.press(Canvas.DOWN);
        }
        assertEquals(MenuScreen.helpLines.length - 6, menu.scrollOffset);
        Phone.shows(menu, 158, 164, "/updown.png");
        assertNotEquals(upHint, Phone.pixel(menu, 158, 176));
        Phone.press(Canvas.UP);
        assertEquals(MenuScreen.helpLines.length - 7, menu.scrollOffset);
        Phone.press(-7);
        Phone.menuOn(3);
    }

    @Test
    public void job13_backgroundMutesAndPausesTheGame() {
        MenuScreen menu = Phone.menuOn(3);
        // hideNotify sets the volume to 0 and shows the infobg02 overlay on the menu.
        Phone.canvas.hideNotify();
        assertEquals(0, MusicPlayer.volume);
        Phone.shows(menu, 19, 70, "/infobg02.png");
        // The first key after hideNotify only takes the overlay away and clears ignoreNextKey; the
        // selection stays on 0.
        Phone.press(Canvas.RIGHT);
        assertEquals(0, menu.selection);
        assertFalse(GameLoop.ignoreNextKey);
        assertNotEquals(Phone.colour("/infobg02.png"), Phone.pixel(menu, 19, 70));

        BallGame game = Phone.newGame(0, 0, 0);
        MusicPlayer.volume = 4;
        // In a game, hideNotify also opens the pause menu, and the first DOWN is swallowed in the
        // same way: selectCnt is 0 after one press and 1 after two.
        Phone.canvas.hideNotify();
        assertEquals(0, MusicPlayer.volume);
        assertTrue(game.selectMode);
        Phone.press(Canvas.DOWN);
        assertEquals(0, game.selectCnt);
        Phone.press(Canvas.DOWN);
        assertEquals(1, game.selectCnt);
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        assertFalse(game.selectMode);
        Phone.quitGame();
    }

    @Test
    public void job14_tunePausesWhenTheArrowLandsAndGoesOn() {
        BallGame game = Phone.newGame(0, 0, 0);
        Phone.waitFor(() -> Phone.playing(0));

        // the shot is set dead centre, so the arrow lands without a push
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> game.state == 2 && game.holdCnt == 0);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> game.state == 4 && game.aimPhase == 0);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> game.aimPhase == 1);
        // A longer frame delay lets the wait below catch the tune while it is held, before the
        // loop moves on.
        Phone.canvas.gameLoop.frameDelay = 200;
        Phone.press(Canvas.FIRE);
        game.shotSpeed[0] = 0;
        game.shotSpeed[1] = 0;
        // The tune stops once the arrow lands, which the flight state reaches at stateCnt 14; it
        // is then started again.
        Phone.waitFor(() -> game.state == 6 && MusicPlayer.player.getState() != Player.STARTED);
        assertEquals(14, game.stateCnt);
        Phone.waitFor(() -> MusicPlayer.player.getState() == Player.STARTED);
        assertNotNull(MusicPlayer.player);
        Phone.canvas.gameLoop.frameDelay = 5;
        Phone.quitGame();
    }

    @Test
    public void job99_exitSavesTheSettingsAndEnds() {
        // job 11 last, as it ends the MIDlet
        Phone.menuOn(3);
        Phone.waitFor(() -> Phone.playing(3));
        // RIGHT then DOWN selects button 3, whose OK press closes the tune, saves the settings and
        // ends the MIDlet.
        MusicPlayer.volume = 2;
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.DOWN);
        Player tune = MusicPlayer.player;
        Phone.press(-6);
        assertEquals(Player.CLOSED, tune.getState());
        // Setting 0 is the volume; setting 1 reads "0" here with the music on, while RulesTest
        // shows that "1" reads back as off.
        assertEquals("2", new SaveStore().readSettings()[0]);
        assertEquals("0", new SaveStore().readSettings()[1]);
        assertNotEquals(GameMIDlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
