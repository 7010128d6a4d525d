// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {

    /**
     * Stands in for reading a scene file, which is not shipped: returns one World holding a
     * placeholder node under each user ID the game looks up.
     */
    public static Object3D[] load(String name) throws IOException {
        World world = new World();
        world.addChild(withID(new Light(), 2));
        int[] cameras = {154, 179, 180, 187};
        for (int i = 0; i < cameras.length; i++) {
            world.addChild(withID(new Camera(), cameras[i]));
        }
        int[] meshes = {67, 121, 139, 149, 157, 178};
        for (int i = 0; i < meshes.length; i++) {
            world.addChild(withID(new Mesh(), meshes[i]));
        }
        return new Object3D[] {world};
    }

    private static Node withID(Node node, int userID) {
        node.userID = userID;
        return node;
    }
}
