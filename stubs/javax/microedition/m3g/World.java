// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Node {

    Vector nodes = new Vector();
    Camera activeCamera;

    void addChild(Node node) {
        nodes.addElement(node);
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < nodes.size(); i++) {
            found = ((Node) nodes.elementAt(i)).find(userID);
        }
        return found;
    }

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }
}
