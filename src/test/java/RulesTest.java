/*
 * Checks single rules behind the jobs on screens that the loop does not drive: tests build a
 * MenuScreen or BallGame themselves, or swap a screen into GameLoop.states, and then call
 * handleKeyPressed and update by hand. Keys passed this way are the game's codes after mapping (1
 * up, 6 down, 2 left, 5 right, 8 fire, -6 and -7 the soft keys), as the first test establishes.
 * The class start waits for loading to finish first; Phone.start launches only once per JVM, so
 * these tests share the running emulator with any other test class in the same JVM.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked on screens of the running game that the loop does not drive.
 */
public class RulesTest {

    @BeforeClass
    public static void start() {
        Phone.start("--rms", "memory");
        Phone.canvas.gameLoop.frameDelay = 5;
        Phone.menuOn(2);
        // Screens built by the tests need the assets, so nothing runs until loading is over.
        Phone.waitFor(() -> !GameAssets.loading);
    }

    @Test
    public void keysAreMappedAlikeOnPressAndRelease() {
        int[] seen = new int[2];
        GameScreen menu = GameLoop.states[1];
        // A recording screen stands in for the menu; the finally block puts the menu back, so the
        // loop and later tests see the real one again.
        GameLoop.states[1] = new GameScreen() {
            public void update() {}
            public void render(Graphics g) {}
            public void handleKeyPressed(int key) { seen[0] = key; }
            public void handleKeyReleased(int key) { seen[1] = key; }
        };
        try {
            // Arrow game actions and the number keys 2, 8, 4, 6, 5 both map to 1, 6, 2, 5, 8,
            // while the soft keys and KEY_NUM0 pass through unchanged.
            int[] phone = {Phone.canvas.getKeyCode(Canvas.UP), Phone.canvas.getKeyCode(Canvas.DOWN),
                Phone.canvas.getKeyCode(Canvas.LEFT), Phone.canvas.getKeyCode(Canvas.RIGHT),
                Phone.canvas.getKeyCode(Canvas.FIRE), Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4,
                Canvas.KEY_NUM6, Canvas.KEY_NUM5, -6, -7, Canvas.KEY_NUM0};
            int[] game = {1, 6, 2, 5, 8, 1, 6, 2, 5, 8, -6, -7, Canvas.KEY_NUM0};
            for (int i = 0; i < phone.length; i++) {
                Phone.canvas.keyPressed(phone[i]);
                Phone.canvas.keyReleased(phone[i]);
                assertArrayEquals(new int[] {game[i], game[i]}, seen);
            }
        } finally {
            GameLoop.states[1] = menu;
        }
    }

    /** The selection after each key, on a menu page that stands still. */
    private static int[] selections(int mode, int selection, int... keys) {
        MenuScreen menu = new MenuScreen(Phone.canvas);
        // The offset is set to 0 so that the page counts as having finished sliding in.
        menu.slideOffset = 0;
        menu.mode = (short) mode;
        menu.selection = (short) selection;
        int[] seen = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            menu.handleKeyPressed(keys[i]);
            seen[i] = menu.selection;
        }
        return seen;
    }

    @Test
    public void menuMovesStayOnTheirButtons() {
        // On the main menu from 0, up and left stay put and right goes to 1; from 3, down and
        // right stay put and left goes to 2.
        assertArrayEquals(new int[] {0, 0, 1}, selections(3, 0, 1, 2, 5));
        assertArrayEquals(new int[] {3, 3, 2}, selections(3, 3, 6, 5, 2));
        // The last steps show each page's button count: two on modes 4 and 8, three on mode 5,
        // four on mode 11.
        assertArrayEquals(new int[] {0, 1, 1}, selections(4, 0, 2, 5, 5));
        assertArrayEquals(new int[] {0, 1, 2, 2}, selections(5, 0, 2, 5, 5, 5));
        assertArrayEquals(new int[] {0, 1, 1}, selections(8, 0, 2, 5, 5));
        assertArrayEquals(new int[] {0, 1, 2, 3, 3}, selections(11, 0, 2, 5, 5, 5, 5));
    }

    @Test
    public void helpScrollsWithinItsLines() {
        MenuScreen menu = new MenuScreen(Phone.canvas);
        menu.slideOffset = 0;
        menu.mode = 9;
        // RIGHT selects the help, and UP at the top keeps the offset at 0.
        menu.handleKeyPressed(5);
        menu.handleKeyPressed(1);
        assertEquals(0, menu.scrollOffset);
        // Twenty DOWN presses stop at 18, which fixes the help's last reachable offset.
        for (int i = 0; i < 20; i++) {
            menu.handleKeyPressed(6);
        }
        assertEquals(18, menu.scrollOffset);
        menu.handleKeyPressed(5);
        assertEquals(18, menu.scrollOffset);
        // Going LEFT and back RIGHT starts the help again from offset 0.
        menu.handleKeyPressed(2);
        menu.handleKeyPressed(5);
        assertEquals(0, menu.scrollOffset);
    }

    @Test
    public void volumeStaysWithinZeroToSix() {
        MusicPlayer.volume = 6;
        MusicPlayer.adjustVolume(true);
        assertEquals(6, MusicPlayer.volume);
        MusicPlayer.volume = 0;
        MusicPlayer.adjustVolume(false);
        assertEquals(0, MusicPlayer.volume);
    }

    /** A game of the player's own, outside the loop; it leaves the tunes to the menu. */
    private static BallGame game(int state) {
        BallGame game = new BallGame();
        game.resultStarted = true;
        game.state = (short) state;
        return game;
    }

    @Test
    public void powerGaugeSwingsBetweenZeroAndFull() {
        // Traced: the gauge goes up 1500 each update to 9000, is capped at 10000, falls 1500 each
        // update to 2500, then reads 0 and climbs again.
        BallGame game = game(2);
        int[] expected = {1500, 3000, 4500, 6000, 7500, 9000, 10000, 8500, 7000, 5500, 4000, 2500, 0, 1500};
        for (int i = 0; i < expected.length; i++) {
            game.update();
            assertEquals(expected[i], game.powerCnt);
        }
    }

    @Test
    public void aimCursorsBounceAndTheStopwatchLocksThem() {
        BallGame game = game(4);
        game.timeStamp = System.currentTimeMillis();
        game.shotPos[0] = 100;
        // The across cursor moves 23 each update: 100 → 123, capped at 140, down to 2, then 0,
        // then back up to 23.
        int[] expected = {123, 140, 117, 94, 71, 48, 25, 2, 0, 23};
        for (int i = 0; i < expected.length; i++) {
            game.update();
            assertEquals(expected[i], game.shotPos[0]);
            // speed = 200 * (pos - 20), e.g. 123 gives 20600 and 0 gives -4000.
            assertEquals(200 * (expected[i] - 20), game.shotSpeed[0]);
        }
        // seven seconds in the pause menu do not run the stopwatch down
        game.handleKeyPressed(-7);
        game.timeStamp -= game.hitTime + 1;
        game.update();
        game.handleKeyPressed(8);
        game.update();
        // The stopwatch time passed while the menu was open did not count, so the cursors are
        // still unlocked.
        assertEquals(0, game.aimPhase);
        // Each further lapse of hitTime + 1 ms locks the next cursor, moving aimPhase from 0 to 1
        // and then to 2.
        game.timeStamp -= game.hitTime + 1;
        game.update();
        assertEquals(1, game.aimPhase);
        game.timeStamp -= game.hitTime + 1;
        game.update();
        assertEquals(2, game.aimPhase);
    }

    /** The score of a shot whose cursors gave these speeds, with that wind and power. */
    private static int score(int across, int up, int windDirection, int windSpeed, int power) {
        BallGame game = game(4);
        // In aimPhase 1 with both speeds given, FIRE ends the aiming, and updates run the flight
        // until the score state 15.
        game.aimPhase = 1;
        game.shotSpeed[0] = across;
        game.shotSpeed[1] = up;
        game.windDirection = windDirection;
        game.windSpeed = windSpeed;
        game.powerCnt = power;
        game.handleKeyPressed(8);
        while (game.state != 15) {
            game.update();
        }
        assertEquals(game.numScore, BallGame.shotScores[0][0]);
        return game.numScore;
    }

    @Test
    public void shotScoreFollowsAimWindAndPower() {
        // Traced scores: full speeds with no wind at full power give 10, the same speeds with wind
        // 2 of strength 3 at power 4000 give 8, and both cursors at 0 (speed -4000) give 0.
        assertEquals(8, score(10000, 10000, 2, 3, 4000));
        assertEquals(10, score(10000, 10000, 0, 0, 10000));
        assertEquals(0, score(-4000, -4000, 0, 0, 10000));
        // the upward push is capped, so a wild shot still scores 1
        assertEquals(1, score(10000, 24000, 4, 4, 10000));
    }

    /** The computer's three scores at a level, with coin flips that come up heads as given. */
    private static int[] computerScores(int level, boolean[] heads) {
        BallGame game = game(12);
        BallGame.difficulty = level;
        // nextInt returns 1 for heads and 0 for tails, cycling through the given flips.
        game.rand = new Random() {
            int flip = 0;

            public int nextInt(int bound) {
                return heads[flip++ % heads.length] ? 1 : 0;
            }
        };
        // With stateCnt at the full length of state 12, one update finishes it, moving to 13 and
        // writing the computer's first three scores.
        game.stateCnt = game.stateLength[12];
        game.update();
        assertEquals(13, game.state);
        int[] scores = new int[3];
        System.arraycopy(BallGame.shotScores[1], 0, scores, 0, 3);
        return scores;
    }

    @Test
    public void computerScoresGrowWithTheLevelUpToTen() {
        // Alternating flips give 5, 7 and 9 at levels 0, 1 and 2, and all heads at level 2 gives
        // 10.
        boolean[] half = {true, false};
        assertArrayEquals(new int[] {5, 5, 5}, computerScores(0, half));
        assertArrayEquals(new int[] {7, 7, 7}, computerScores(1, half));
        assertArrayEquals(new int[] {9, 9, 9}, computerScores(2, half));
        assertArrayEquals(new int[] {10, 10, 10}, computerScores(2, new boolean[] {true}));
    }

    private static int winner(int player, int computer) {
        BallGame game = game(7);
        // Versus, the computer's turn in round 3, the last; FIRE on the score table ends the game
        // in state 14.
        BallGame.playerMode = 1;
        game.currentPlayer = 1;
        game.currentRound = 3;
        BallGame.shotScores[0][5] = player;
        BallGame.shotScores[1][7] = computer;
        game.handleKeyPressed(8);
        assertEquals(14, game.state);
        return game.winner;
    }

    @Test
    public void winnerComesFromTheTotals() {
        // 9 against 8 gives winner 0, equal values give 1, and 7 against 8 gives 2.
        assertEquals(0, winner(9, 8));
        assertEquals(1, winner(8, 8));
        assertEquals(2, winner(7, 8));
    }

    @Test
    public void pauseMenuRowsStayAndExitOpensOnNo() {
        BallGame game = game(0);
        // In the pause menu, UP on row 0 stays, three DOWNs stop on row 2, and FIRE there opens
        // the exit page on selectCnt 1.
        game.handleKeyPressed(-7);
        game.handleKeyPressed(1);
        assertEquals(0, game.selectCnt);
        game.handleKeyPressed(6);
        game.handleKeyPressed(6);
        game.handleKeyPressed(6);
        assertEquals(2, game.selectCnt);
        game.handleKeyPressed(8);
        assertEquals(2, game.selectPage);
        assertEquals(1, game.selectCnt);
        // RIGHT keeps selectCnt at 1, and FIRE on it goes back to page 0 with the game still in
        // state 0.
        game.handleKeyPressed(5);
        assertEquals(1, game.selectCnt);
        game.handleKeyPressed(8);
        assertEquals(0, game.selectPage);
        assertEquals(0, game.state);
    }

    @Test
    public void savedSettingsFallBackToSixAndOn() {
        SaveStore store = new SaveStore();
        // A fresh store reads "6" and "0"; records 1 and 2 hold the volume and the music flag.
        assertArrayEquals(new String[] {"6", "0"}, store.readSettings());
        store.writeRecord("3", 1);
        store.writeRecord("1", 2);
        Phone.canvas.gameLoop.loadProgress();
        assertEquals(3, MusicPlayer.volume);
        assertFalse(MusicPlayer.enabled);
        // An unreadable volume sets both settings back to the defaults, 6 and on, even though
        // record 2 still holds "1".
        store.writeRecord("loud", 1);
        Phone.canvas.gameLoop.loadProgress();
        assertEquals(6, MusicPlayer.volume);
        assertEquals(true, MusicPlayer.enabled);
    }
}
