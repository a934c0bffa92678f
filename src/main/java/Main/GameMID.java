/*
 * MIDlet entry point: the constructor publishes itself and a new CowGameCanvas through static
 * fields and shows the canvas, and pause and start are forwarded to the canvas.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class  GameMID extends MIDlet 
{
    private Display display;
	static GameMID instance;//游戏实例
	static CowGameCanvas canvas;//画布,游戏的主体
	
	public GameMID()
	{
		instance = this;
		display = Display.getDisplay(this);
		canvas = new CowGameCanvas(false);
		display.setCurrent(canvas);
	}
	
	protected void destroyApp(boolean unconditional) 
	{
	}

	protected void pauseApp()
	{
		canvas.hideNotify();
	}

	protected void startApp()
	{
		canvas.showNotify();
	}
	

}
