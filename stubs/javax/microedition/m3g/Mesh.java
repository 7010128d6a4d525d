// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {

    Appearance[] appearances = {new Appearance()};

    public Appearance getAppearance(int index) {
        return appearances[index];
    }
}
