/*
 * Owns the table of screens and runs the update thread, where each tick calls update on the screen
 * at index currentState and then sleeps out the rest of a 50 ms frame. setState swaps image and
 * music resources between the menu (1) and the game (2) before the new screen runs. Settings are
 * read from SaveStore at construction and written back by saveProgress.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

class GameLoop implements Runnable {

    long frameDelay = 50L;
    long frameStart = 0L;
    int counter = 0;
    long frameTime = 0L;
    /**
     * Only slots 1 and 2 are filled and slot 0 stays null, so currentState must be 1 or 2 whenever
     * a key, update or render is dispatched.
     */
    static GameScreen states[] = new GameScreen[3];
    static short currentState = 1;
    static boolean ignoreNextKey = false;
    public static Random random = new Random();
    SaveStore saveStore = new SaveStore();

    public GameLoop(GameCanvas canvas) {
        try {
            GameAssets.loadMbounceBg();
	}
	catch (IOException ex) {
            ex.printStackTrace();
	}
        ignoreNextKey = false;
        states[1] = new MenuScreen(canvas);
        states[2] = new BallGame();
        loadProgress();
    }

    // 2nd thread
    public void run() {
        while (true) {
            frameStart = System.currentTimeMillis();
            updateState();
            frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime != 0L) {
                GameCanvas.frameTimeText = frameTime+"";
            }
            // An update that takes 12 ms is followed by a 38 ms sleep. One that takes 50 ms or
            // more starts the next tick at once.
            if (frameTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - frameTime);
                } catch (InterruptedException intex) {}
            }
        }
    }

    public static void setState(short state) {
        currentState = state;
        // Garbage collection is requested before the new state's resources load. Failures in
        // either case are swallowed, so the switch still completes.
        System.gc();
        switch (currentState) {
        // menu state
        case 1:
            ((MenuScreen) states[1]).setMode((short) 3);
            try {
                GameAssets.releaseLevelImages();
                MusicPlayer.stopMusic();
                GameAssets.releaseBackgroundTexture();
                GameAssets.loadTitleImages();
            } catch (Exception ex) {}
            break;
        // game state
        case 2:
            try {
                GameAssets.unloadTitleImages();
                GameAssets.loadResultImages();
                // This reads BallGame.levelIndex, so MenuScreen copies its choices into BallGame
                // before it calls setState(2).
                GameAssets.loadBackgroundTexture(BallGame.levelIndex);
            } catch(Exception ex) {}
            Scene3D.resetView();
            ((BallGame) states[2]).startRound();
            break;
        }
    }

    public void keyReleased(int mapKey) {
        states[currentState].handleKeyReleased(mapKey);
    }

    public void keyPressed(int mapKey) {
        states[currentState].handleKeyPressed(mapKey);
    }

    private void updateState() {
        states[currentState].update();
    }

    public void renderState(Graphics g) {
        states[currentState].render(g);
    }

    public void saveProgress() {
        saveStore.writeRecord(MusicPlayer.volume+"", 1);
        // The flag is stored inverted: enabled music is saved as "0", which matches loadProgress
        // treating 0 as enabled.
        saveStore.writeRecord(MusicPlayer.enabled ? "0" : "1", 2);
        saveStore.close();
    }

    public void loadProgress() {
        String arr[] = saveStore.readSettings();
        try {
            // A missing entry comes back null and becomes the text "null", which fails to parse.
            // Any failure resets the volume to 6 and enables music, even if the volume had parsed.
            MusicPlayer.volume = Integer.parseInt(arr[0]+"");
            if(Integer.parseInt(arr[1]+"") == 0)
                    MusicPlayer.enabled = true;
            else
                    MusicPlayer.enabled = false;
        } catch(java.lang.NumberFormatException e) {
            MusicPlayer.volume = 6;
            MusicPlayer.enabled = true;
        }
    }

}
