// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

public abstract class Object3D {

    int userID;

    /** Returns this object when its user ID matches, else null; World also searches its nodes. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    /** The stand-in holds no animation tracks, so nothing moves. */
    public int animate(int time) {
        return 0;
    }
}
