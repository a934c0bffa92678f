/*
 * Stand-in for the Nokia UI API's DeviceControl, which MicroEmulator lacks.
 * There is no backlight here, so setLights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
