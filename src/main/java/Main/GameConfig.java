/*
 * Static settings shared by the game: the text font, screen size, text scrolling and wrapping
 * sizes, menu position, grid size and flags.
 */
package Main;

import javax.microedition.lcdui.Font;

public final class GameConfig 
{
	//全局的一些固定常量值设置处
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
    static int screenWidth = 360;
    static int screenHeight = 640;
     
    //文字滚动的步长
	static int scrollStep = 8;
	
	//文字换行的宽度
	static int	wrapWidth = 250;
	//文字显示区域的高度
	static int	viewHeight = 460;
	//主菜单条目的位置y
	static int	menuY = 580;
	
	//标志渐变网格的列数
	static int gridCols = 19;
	//标志渐变网格的行数
	static int gridRows = 15;
	
	static boolean soundEnabled = true;
	
	static boolean debugMode = false;
	
	/**
	 * Milliseconds per step of the polling loop in GameUtil.sleep.
	 */
	static int	frameDelay = 10;
}
