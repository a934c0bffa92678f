/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator lacks: only the members the game calls.
 * Opened through Connector.open with a "sensor:" URL (see com.sun.cdc.io.j2me.sensor.Protocol).
 */
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {

    /** Delivers the samples to the listener, bufferSize samples a call. */
    void setDataListener(DataListener listener, int bufferSize);

    void removeDataListener();

    /** 2 while a listener is set, else 1. */
    int getState();
}
