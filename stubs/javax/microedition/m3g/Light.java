// Stand-in for the phone's 3D renderer (Mobile 3D Graphics API): keeps what the game sets, draws nothing.
package javax.microedition.m3g;

public class Light extends Node {

    float intensity = 1;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
