// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {

    public static final int RGB = 1;

    int format;
    Image image;

    /** Keeps the lcdui Image it is made from. */
    public Image2D(int format, Object image) {
        this.format = format;
        this.image = (Image) image;
    }

    public int getWidth() {
        return image.getWidth();
    }
}
