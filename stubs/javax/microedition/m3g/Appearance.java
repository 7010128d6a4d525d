// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {

    Texture2D[] textures = new Texture2D[2];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
