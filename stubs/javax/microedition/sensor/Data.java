/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator lacks: only the members the game calls.
 * The values of one channel, one per sample.
 */
package javax.microedition.sensor;

public interface Data {

    double[] getDoubleValues();
}
