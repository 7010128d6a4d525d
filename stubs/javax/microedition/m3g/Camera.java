// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int PERSPECTIVE = 1;

    /** Field of view, aspect ratio, near and far plane; the placeholder's own until the game sets them. */
    float[] perspective = {60, 1, 1, 1000};

    public int getProjection(float[] params) {
        System.arraycopy(perspective, 0, params, 0, 4);
        return PERSPECTIVE;
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        perspective = new float[] {fovy, aspectRatio, near, far};
    }
}
