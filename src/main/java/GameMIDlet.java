/*
 * Creates the game canvas and music display once, shows the canvas on each start or resume, and on
 * destroy releases music and saves progress before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private static boolean started = false;
    GameCanvas canvas = null;
    static GameMIDlet instance = null;

    public void startApp() {
        // startApp also runs after each resume, so this guard keeps a single canvas.
        if (!started) {
            MusicPlayer.setDisplay(Display.getDisplay(this));
            canvas = new GameCanvas(this);
            started = true;
            instance = this;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
       	MusicPlayer.releasePlayer();
       	canvas.gameLoop.saveProgress(); 
       	Display.getDisplay(this).setCurrent(null);
       	notifyDestroyed();
    }
}
