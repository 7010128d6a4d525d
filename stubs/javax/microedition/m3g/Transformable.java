// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    float[] translation = new float[3];
    /** Angle in degrees, then the axis. */
    float[] orientation = {0, 0, 0, 1};
    Transform transform = new Transform();

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    /**
     * A zero axis with a nonzero angle is accepted here and later treated as no rotation; M3G
     * instead throws IllegalArgumentException.
     */
    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = new float[] {angle, ax, ay, az};
    }

    public void setTransform(Transform t) {
        transform = new Transform();
        if (t != null) {
            transform.set(t.m);
        }
    }

    /** Translation, then rotation, then the general transform: T R M. */
    public void getCompositeTransform(Transform t) {
        // The stub has no scale, so no S term sits between R and M, unlike M3G's T R S M.
        float[] tr = {1, 0, 0, translation[0], 0, 1, 0, translation[1], 0, 0, 1, translation[2], 0, 0, 0, 1};
        t.set(Transform.multiply(Transform.multiply(tr, rotation()), transform.m));
    }

    private float[] rotation() {
        float len = (float) Math.sqrt(orientation[1] * orientation[1] + orientation[2] * orientation[2]
                + orientation[3] * orientation[3]);
        if (orientation[0] == 0 || len == 0) {
            return new Transform().m;
        }
        double a = Math.toRadians(orientation[0]);
        float x = orientation[1] / len, y = orientation[2] / len, z = orientation[3] / len;
        float c = (float) Math.cos(a), s = (float) Math.sin(a), k = 1 - c;
        return new float[] {
            x * x * k + c, x * y * k - z * s, x * z * k + y * s, 0,
            y * x * k + z * s, y * y * k + c, y * z * k - x * s, 0,
            z * x * k - y * s, z * y * k + x * s, z * z * k + c, 0,
            0, 0, 0, 1};
    }
}
