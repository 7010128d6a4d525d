/*
 * Runs the game twice in child JVMs that share a temporary user.home, so the file record store
 * written when the first run exits is read back by the second. Each child runs main, which prints
 * the settings read at start, lowers the volume two steps and exits through the main menu; the
 * test expects 6 true and then 4 true.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 12: two starts of the game, each in its own JVM, share the record store that MicroEmulator
 * keeps under the user's home folder.
 */
public class SavedSettingsTest {

    /** One start: prints the settings read, lowers the volume two steps and exits. */
    public static void main(String[] args) {
        Phone.start("--rms", "file");
        System.out.println("settings " + MusicPlayer.volume + " " + MusicPlayer.enabled);
        Phone.canvas.gameLoop.frameDelay = 5;
        Phone.menuOn(2);
        Phone.press(Canvas.FIRE);
        Phone.menuOn(3);
        Phone.press(Canvas.RIGHT);
        Phone.press(-6);
        Phone.menuOn(8);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.press(-7);
        Phone.menuOn(3);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.DOWN);
        Phone.press(-6);
        // Ends the child JVM with code 0, which the parent checks.
        System.exit(0);
    }

    @Test
    public void job12_nextStartReadsTheSavedSettings() throws Exception {
        // A new folder for each test run, so the first start finds no saved settings.
        File home = Files.createTempDirectory(Paths.get("target"), "home").toFile();
        assertEquals("settings 6 true", start(home));
        assertEquals("settings 4 true", start(home));
    }

    private static String start(File home) throws Exception {
        // Same java and class path, headless; stderr is merged in, and the whole output is read,
        // so the child cannot block on a full pipe.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "SavedSettingsTest")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(run.getInputStream()));
        String settings = null;
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            // The last "settings " line is kept, or null if none was printed.
            if (line.startsWith("settings ")) {
                settings = line;
            }
        }
        assertEquals(0, run.waitFor());
        return settings;
    }
}
