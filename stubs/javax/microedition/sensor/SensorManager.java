/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator lacks: only the members the game calls.
 * This device has one sensor: an accelerometer with three double channels (x, y, z).
 */
package javax.microedition.sensor;

public class SensorManager {

    private static final ChannelInfo DOUBLE_CHANNEL = new ChannelInfo() {
        public int getDataType() {
            return 1;
        }
    };

    private static final SensorInfo ACCELEROMETER = new SensorInfo() {
        public ChannelInfo[] getChannelInfos() {
            return new ChannelInfo[] {DOUBLE_CHANNEL, DOUBLE_CHANNEL, DOUBLE_CHANNEL};
        }

        public String getUrl() {
            return "sensor:acceleration";
        }
    };

    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if ("acceleration".equals(quantity)) {
            return new SensorInfo[] {ACCELEROMETER};
        }
        return new SensorInfo[0];
    }
}
