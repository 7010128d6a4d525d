/*
 * Contract each game state implements: per-tick update, drawing and key events.
 */
import javax.microedition.lcdui.Graphics;

interface GameScreen {
    void update();
    void render(Graphics g);
    void handleKeyPressed(int key);
    void handleKeyReleased(int key);
};
