/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator lacks: only the members the game calls.
 */
package javax.microedition.sensor;

public interface DataListener {

    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
