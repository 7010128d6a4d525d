/*
 * Full-screen canvas that starts two endless threads: its run method requests a repaint every 50
 * ms, and a GameLoop thread updates the current screen. Key events are normalized and forwarded to
 * GameLoop, and paint passes the Graphics to GameLoop.renderState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas extends Canvas implements Runnable {

    GameMIDlet midlet;
    GameLoop gameLoop; // second thread
    long lastFrameTime = 0L;
    static String infoText = "";
    /**
     * Set by GameLoop.run to the duration in milliseconds of the last update that took a nonzero
     * time.
     */
    static String frameTimeText = "";

    GameCanvas(GameMIDlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        (new Thread(this)).start();
        gameLoop = new GameLoop(this);
        (new Thread(gameLoop)).start();
    }

    // repaint loop
    public void run() {
        while (true) {
            // repaint only queues a request and the platform calls paint later, so the sleep
            // limits how often requests are made rather than fixing a frame rate.
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException intex) {}
            Thread.yield();
        }
    }

    public void keyPressed(int mapKey) {
        // Codes -6 and -7 pass through unchanged. Otherwise a game action or the keys 2, 8, 4, 6
        // and 5 become Canvas.UP, DOWN, LEFT, RIGHT and FIRE, so key 4 reaches the screen as
        // Canvas.LEFT, and any other code is forwarded as is.
        int action = getGameAction(mapKey);

        if (mapKey == -6) {
            mapKey = -6;
        } else if (mapKey == -7) {
            mapKey = -7;
        } else if (action == Canvas.UP || mapKey == Canvas.KEY_NUM2) {
            // game action UP - key "2"
            mapKey = Canvas.UP;
        } else if (action == Canvas.DOWN || mapKey == Canvas.KEY_NUM8) {
            // game action DOWN - key "8"
            mapKey = Canvas.DOWN;
        } else if (action == Canvas.LEFT || mapKey == Canvas.KEY_NUM4) {
            // game action LEFT - key "4"
            mapKey = Canvas.LEFT;
        } else if (action == Canvas.RIGHT || mapKey == Canvas.KEY_NUM6) {
            // game action RIGHT - key "6"
            mapKey = Canvas.RIGHT;
        } else if (action == Canvas.FIRE || mapKey == Canvas.KEY_NUM5) {
            // game action FIRE - key "5"
            mapKey = Canvas.FIRE;
        }

        gameLoop.keyPressed(mapKey);
    }

    public void keyReleased(int mapKey) {
        // Uses the same mapping as keyPressed, so a key's press and its release reach the screen
        // as the same value.
        int action = getGameAction(mapKey);

        if (mapKey == -6) {
            mapKey = -6;
        } else if (mapKey == -7) {
            mapKey = -7;
        } else if (action == Canvas.UP || mapKey == Canvas.KEY_NUM2) {
            // game action UP - key "2"
            mapKey = Canvas.UP;
        } else if (action == Canvas.DOWN || mapKey == Canvas.KEY_NUM8) {
            // game action DOWN - key "8"
            mapKey = Canvas.DOWN;
        } else if (action == Canvas.LEFT || mapKey == Canvas.KEY_NUM4) {
            // game action LEFT - key "4"
            mapKey = Canvas.LEFT;
        } else if (action == Canvas.RIGHT || mapKey == Canvas.KEY_NUM6) {
            // game action RIGHT - key "6"
            mapKey = Canvas.RIGHT;
        } else if (action == Canvas.FIRE || mapKey == Canvas.KEY_NUM5) {
            // game action FIRE - key "5"
            mapKey = Canvas.FIRE;
        }

        gameLoop.keyReleased(mapKey);
    }

    public void paint(Graphics g) {
        gameLoop.renderState(g);
    }

    public void hideNotify() {
        // When the canvas is hidden, the volume drops to zero and in the game state a -7 press is
        // injected. ignoreNextKey then makes the menu swallow one key press and show its muted
        // notice until then.
        MusicPlayer.setVolumeLevel(0);
        MusicPlayer.volume = 0;
        if (GameLoop.currentState == 2) {
            gameLoop.keyPressed(-7);
        }
        GameLoop.ignoreNextKey = true;
    }

    public void showNotify() {
    }

    public void exitApp() {
        midlet.destroyApp(true);
    }
}
