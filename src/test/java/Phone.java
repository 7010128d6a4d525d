import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's windowless host and drives it with keys as the phone sends
 * them.
 */
class Phone {

    static GameCanvas canvas;

    /** Starts the game once per JVM, waits until its loop runs, then speeds the loop up. */
    static MenuScreen start(String... hostArgs) {
        if (canvas == null) {
            String[] args = new String[hostArgs.length + 3];
            System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
            args[hostArgs.length] = "--appclassloader";
            args[hostArgs.length + 1] = "system";
            args[hostArgs.length + 2] = "GameMIDlet";
            Headless.main(args);
            waitFor(() -> GameMIDlet.instance != null && GameMIDlet.instance.canvas.gameLoop != null);
            canvas = GameMIDlet.instance.canvas;
        }
        return menu();
    }

    static MenuScreen menu() {
        return (MenuScreen) GameLoop.states[1];
    }

    static BallGame game() {
        return (BallGame) GameLoop.states[2];
    }

    /** A Canvas game action (UP, FIRE, ...) or a soft key code (-6 ok, -7 back). */
    static void press(int key) {
        int code = key < 0 ? key : canvas.getKeyCode(key);
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        pause(20);
    }

    /** Waits until the menu has slid in on the given mode. */
    static MenuScreen menuOn(int mode) {
        waitFor(() -> GameLoop.currentState == 1 && menu().mode == mode && menu().slideOffset == 0);
        return menu();
    }

    /** From the main menu: mode 0 single or 1 versus, the computer's level, the location. */
    static BallGame newGame(int mode, int level, int location) {
        menuOn(3);
        press(-6);
        menuOn(4);
        if (mode == 1) {
            press(Canvas.RIGHT);
            press(-6);
            menuOn(5);
            for (int i = 0; i < level; i++) {
                press(Canvas.RIGHT);
            }
        }
        press(-6);
        menuOn(11);
        for (int i = 0; i < location; i++) {
            press(Canvas.RIGHT);
        }
        press(-6);
        waitFor(() -> GameLoop.currentState == 2 && game().state == 0);
        return game();
    }

    /** One whole shot from state 0 up to the state after its score. */
    static void shoot() {
        BallGame g = game();
        waitFor(() -> g.state == 0);
        press(Canvas.FIRE);
        waitFor(() -> g.state == 2 && g.holdCnt == 0);
        press(Canvas.FIRE);
        waitFor(() -> g.state == 4 && g.aimPhase == 0);
        press(Canvas.FIRE);
        waitFor(() -> g.aimPhase == 1);
        press(Canvas.FIRE);
        waitFor(() -> g.state == 15);
        press(Canvas.FIRE);
        waitFor(() -> g.state != 15);
    }

    /** A round's three shots, up to the score table. */
    static void playRound() {
        for (int shot = 0; shot < 3; shot++) {
            shoot();
        }
        waitFor(() -> game().state == 7);
    }

    /** The pause menu's exit, answered YES. */
    static void quitGame() {
        press(-7);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.LEFT);
        press(Canvas.FIRE);
        menuOn(3);
    }

    /** The tune the player last started anew, still playing. */
    static boolean playing(int track) {
        Player p = MusicPlayer.player;
        return MusicPlayer.statusMessage.equals(track + " started") && p != null && p.getState() == Player.STARTED;
    }

    /**
     * Puts a recording player in place of the playing tune's (MicroEmulator's volume control keeps
     * no level) and returns the level its volume control was last set to.
     */
    static int[] recordVolume() {
        int[] level = {-1};
        VolumeControl control = (VolumeControl) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] {VolumeControl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setLevel")) {
                        level[0] = (Integer) args[0];
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        MusicPlayer.player = (Player) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] {Player.class}, (proxy, method, args) -> method.getName().equals("getControl")
                        ? control : method.getName().equals("getState") ? (Object) Player.STARTED : null);
        return level;
    }

    /** Waits until the screen, drawn anew, shows the placeholder image's colour at x, y. */
    static void shows(GameScreen screen, int x, int y, String png) {
        int colour = colour(png);
        waitFor(() -> pixel(screen, x, y) == colour);
    }

    /** The colour the screen shows at x, y. */
    static int pixel(GameScreen screen, int x, int y) {
        Image image = Image.createImage(176, 208);
        screen.render(image.getGraphics());
        return colour(image, x, y);
    }

    /** The flat colour of a placeholder image. */
    static int colour(String png) {
        try {
            return colour(Image.createImage(png), 0, 0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int colour(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pause(2);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
