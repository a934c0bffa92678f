/*
 * Stand-in for the "sensor:" connection of JSR-256 (Mobile Sensor API), which MicroEmulator lacks.
 * MicroEmulator's Connector.open("sensor:...") loads this class. The accelerometer's samples come
 * from standard input, one "x y z" line a sample; a listener gets them bufferSize at a time.
 */
package com.sun.cdc.io.j2me.sensor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connection;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import com.sun.cdc.io.ConnectionBaseInterface;

public class Protocol implements ConnectionBaseInterface, SensorConnection, Runnable {

    private DataListener listener;
    private int bufferSize;
    private double[][] samples = new double[3][];
    private int count;
    private Thread reader;

    public Connection openPrim(String name, int mode, boolean timeouts) {
        return this;
    }

    /**
     * No check is made on the arguments, whereas JSR-256 throws IllegalArgumentException when the
     * listener is null or bufferSize is below 1.
     */
    public synchronized void setDataListener(DataListener listener, int bufferSize) {
        this.listener = listener;
        this.bufferSize = bufferSize;
        samples = new double[3][bufferSize];
        count = 0;
        if (reader == null) {
            reader = new Thread(this, "accelerometer");
            reader.setDaemon(true);
            reader.start();
        }
    }

    public synchronized void removeDataListener() {
        listener = null;
    }

    public synchronized int getState() {
        return listener != null ? 2 : 1;
    }

    /**
     * Only the listener is dropped, so the connection never reaches a closed state as it does in
     * JSR-256, and the reader thread keeps consuming standard input.
     */
    public void close() {
        removeDataListener();
    }

    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                String[] xyz = line.trim().split("\\s+");
                if (xyz.length == 3) {
                    try {
                        add(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
                    } catch (NumberFormatException e) {
                        System.out.println("accelerometer: not a sample: " + line);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void add(double x, double y, double z) {
        DataListener target;
        Data[] data;
        synchronized (this) {
            if (listener == null) {
                return;
            }
            samples[0][count] = x;
            samples[1][count] = y;
            samples[2][count] = z;
            if (++count < bufferSize) {
                return;
            }
            target = listener;
            data = new Data[] {data(samples[0]), data(samples[1]), data(samples[2])};
            samples = new double[3][bufferSize];
            count = 0;
        }
        target.dataReceived(this, data, false);
    }

    private static Data data(final double[] values) {
        return new Data() {
            public double[] getDoubleValues() {
                return values;
            }
        };
    }
}
