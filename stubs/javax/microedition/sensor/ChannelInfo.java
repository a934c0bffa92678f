/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator lacks: only the members the game calls.
 */
package javax.microedition.sensor;

public interface ChannelInfo {

    /** 1 for double values. */
    int getDataType();
}
