package Main;

import javax.microedition.lcdui.Font;

public final class GameConfig 
{
	//全局的一些固定常量值设置处
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
    static int screenWidth = 360;
    static int screenHeight = 640;
     
    //点的间距(大)
	static int spacing = 8;
	
	//绘制地面的底线位置y
	static int	groundY = 250;
	//绘制脚的底线位置y
	static int	horizonY = 460;
	//人物绘制地面Y
	static int	bottomY = 580;
	
	//玩家绘制偏移量
	static int playerHeight = 19;
	//敌人绘制偏移量
	static int enemyHeight = 15;
	
	static boolean soundEnabled = true;
	
	static boolean debugMode = false;
	
	static int	frameDelay = 10;
}
