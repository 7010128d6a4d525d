// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

public class Graphics3D {

    private static Graphics3D instance;
    Object target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    /** Draws nothing: there is no renderer behind the stand-in. */
    public void render(World world) {
    }

    public void releaseTarget() {
        target = null;
    }
}
