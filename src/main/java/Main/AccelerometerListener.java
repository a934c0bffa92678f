package Main;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * Receives accelerometer data and keeps the averaged first channel in accelX, then asks the game
 * canvas to react to the tilt.
 */
public final class AccelerometerListener implements DataListener {

	public double accelX = 0;
	private static SensorConnection m_connection = null;
	private static SensorInfo[] m_sensorInfos; 
	private static boolean connectionExists = false;
	/**
	 * Constructor.
	 */
	public AccelerometerListener() 
	{
	    initSensor();
	}

	/**
	 * A callback method called when sensor data has arrived.
	 * 
	 * @see DataListener#dataReceived(SensorConnection, Data[], boolean)
	 */
	public final void dataReceived(SensorConnection sensor, Data[] sensorData,
			boolean isDataLost) 
	{
	    //3x3 matrix. rows are Data packages, and columns are values of Data packages.
		double[][] a = new double[3][3];	
		// With a listener buffer of 3, each Data holds three samples, so ave[i] is the mean of
		// channel i. For example, 0.3, 0.6 and 0.9 give 0.6.
		double[] ave = new double[3];
		// Needs at least three Data entries, each with at least three double values, or the array
		// access throws.
		for (int i = 0; i < 3; i++) {
		    a[i] = sensorData[i].getDoubleValues();
		    ave[i] = 0.0;
		    for (int j = 0; j < 3; j++) {
		    	ave[i] += a[i][j];
		    }
		    ave[i] /= 3;
		}
		accelX = ave[0];
		// Runs on every delivery, on the thread that delivers sensor data.
		GameMID.canvas.applyTilt();
	}

	/**
	 * Initializes accelerometer sensor listener.
	 */
	private synchronized void initSensor() {
	    // When no connection opens, m_connection stays null and no listener is registered, so
	    // resumeListening and stopListening do nothing.
	    if ((m_connection = openAccelerometer()) == null) {
	    	connectionExists = true;
	    	return;
	    }
	    // A buffer size of 3 matches the three samples averaged per channel in dataReceived.
	    m_connection.setDataListener(this, 3);
	}
	
	/*
	//////////////////////////////////////////////////////
	 * 重新监听重力传感器
	//////////////////////////////////////////////////////
*/
	public final void resumeListening()
	{
		if(m_connection != null)
			m_connection.setDataListener(this, 3);

	}
	
	/*
	//////////////////////////////////////////////////////
	 * 此静态方法用于取消监听重力传感器
	//////////////////////////////////////////////////////
*/
	public static void stopListening()
	{
		// The listener is removed only while the connection reports state 2; in any other state
		// the call does nothing.
		if(m_connection != null
				&& m_connection.getState() == 2 
				)
		{
			m_connection.removeDataListener();
		}
	}

	/**
	 * Finds accelerometer sensor and opens connection.
	 * 
	 * @return the connection to the sensor or <code>null</code>.
	 */
	private static SensorConnection openAccelerometer() {
	    SensorConnection connection = null;
	
	    // Find sensors which supports acceleration data 
	    if (m_sensorInfos == null || m_sensorInfos.length <= 0) {
	        // The sensor list is cached in a static field and queried again only while it is
	        // empty.
	        m_sensorInfos = SensorManager.findSensors("acceleration", null);
	    }
	
	    // If no sensors, return null
	    if (m_sensorInfos.length == 0) {
	        return null;
	    }
	
	    // The search stops at the first sensor whose first channel has data type 1. The continue
	    // skips i++, and the loop then ends on the flag.
	    int i = 0;
	    int dataType[] = new int[m_sensorInfos.length];
	    String url = "";
	
	    // Loop until a sensor with double data is found
	    while (!connectionExists && i < m_sensorInfos.length) {
	        // Get channel info 
	        ChannelInfo[] channelInfos = m_sensorInfos[i].getChannelInfos();
	
	        // Get value type of the first channel
	        dataType[i] = channelInfos[0].getDataType();
	
	        // 1: value type is double
	        if (dataType[i] == 1) {
	            // Get connection url
	            url = m_sensorInfos[i].getUrl();
	            connectionExists = true;
	            continue;
	        }
	        i++;
	    }
	
	    // If no sensor with double data, return null
	    if (!connectionExists) {
	        return null;
	    }
	
	    // An IOException is printed and null is returned.
	    try {
	        // Open connection to the url we got
	        connection = (SensorConnection) Connector.open(url);
	    } catch (IOException ioe) {
	        ioe.printStackTrace();
	    }
	
	    return connection;
	}
}
