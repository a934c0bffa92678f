/*
 * Draws one frame of a sprite sheet at a point and tests rough box overlap between sprites. Each
 * row of frameRects holds a frame's source x, y, width and height in the image. frameOrder lists
 * which rows the animation steps through, and frameIndex points into frameOrder, not into
 * frameRects. nextFrame advances and wraps that index, paint clips to the current frame and draws
 * it according to drawMode, and collidesWith compares boxes derived from each sprite's current
 * frame.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////
/**
 * sprite class
 */

public class Sprite 
{
	private Image image;
	private int frameRects[][];
	/**
	 * Starts as the identity order 0, 1, 2 and so on; entries must be valid rows of frameRects.
	 */
	private int frameOrder[];
	
	public int x, y;
	public int frameIndex;
	public int state = 0;
	
	public boolean visible = true;	
	
	/**
	 * 0 draws as is, 1 mirrored, 2 mirrored and rotated 180 degrees, 3 rotated 180 degrees, and 4
	 * vertically centred on y; other values draw nothing.
	 */
	int drawMode = 0;
	
	//////////////////////////////////////////////

	/* transform values used by drawRegion:
	 * ///////////////////////////////
	 * TRANS_NONE -- index = 0 
	 * TRANS_ROT90 -- index = 5 
	 * TRANS_ROT180 -- index = 3 
	 * TRANS_ROT270 -- index = 6 
	 * ///////////////////////////////
	 * TRANS_MIRROR -- index = 2 
	 * TRANS_MIRROR_ROT90 -- index = 7 
	 * TRANS_MIRROR_ROT180 -- index = 1 
	 * TRANS_MIRROR_ROT270 -- index = 4 
	 * ///////////////////////////////
	 */
	
	//////////////////////////////////////////////
	// Constructors.
	
    public Sprite(Image image, int[][] frameRects) 
    {
    	if(image == null || frameRects == null)
    		throw (new NullPointerException("SpriteW()方法出错，图片或图片数组为空"));
    	this.image = image;
    	this.frameRects = frameRects;
    	frameOrder = new int[frameRects.length];
    	for (int i = 0; i < frameOrder.length; i++) frameOrder[i] = i;
    }
	
	//////////////////////////////////////////////
	// Methods.
    
    //set Sprite frame
    public final void setFrame(int index)
    {
        // index is checked against the length of frameOrder, since frameIndex selects a step in
        // frameOrder.
        if(index >= frameOrder.length || index < 0)
        {
            throw (new NullPointerException("setFrame()方法出错,贞数值异常"));
        }
		frameIndex = index;
    }    
        
    //set action array
    public final void setFrameOrder(int[] actionArray) 
    {  
        if(actionArray == null)
        throw (new NullPointerException("setframeArray()方法出错,动作数组为空"));
        
        // The array reference is kept, not copied, and playback restarts at its first step.
        frameOrder = actionArray;
        frameIndex = 0;
    }
    
    //paint
    public final void paint(Graphics graphic) 
    {
    	if (visible)
    	{
	        switch (drawMode) 
	        {
	        case 0:
	        	 // Clips to a frame-sized box whose bottom centre is (x, y), then shifts the whole
	        	 // image so the frame lands in that box. For frame {32, 0, 16, 24} at (100, 200),
	        	 // the clip is (92, 176, 16, 24) and the image goes to (60, 176).
	        	 graphic.setClip(x - (frameRects[frameOrder[frameIndex]][2] >> 1), y - frameRects[frameOrder[frameIndex]][3],
		            		frameRects[frameOrder[frameIndex]][2], frameRects[frameOrder[frameIndex]][3]);   
	        	graphic.drawImage(image, 
	        			x - frameRects[frameOrder[frameIndex]][0] - (frameRects[frameOrder[frameIndex]][2] >> 1), 
	        			y - frameRects[frameOrder[frameIndex]][1] - frameRects[frameOrder[frameIndex]][3],
	        			Graphics.TOP | Graphics.LEFT);
	            break;
	        case 1: 
	            graphic.setClip(x - (frameRects[frameOrder[frameIndex]][2] >> 1), y - frameRects[frameOrder[frameIndex]][3],
	            		frameRects[frameOrder[frameIndex]][2], frameRects[frameOrder[frameIndex]][3]);
	            // drawRegion places the transformed frame with its bottom centre at (x, y), inside
	            // the same clip as mode 0.
	            graphic.drawRegion(image, frameRects[frameOrder[frameIndex]][0], 
        				frameRects[frameOrder[frameIndex]][1], 
        				frameRects[frameOrder[frameIndex]][2], 
        				frameRects[frameOrder[frameIndex]][3], 
        				javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	        	break;
	        case 2: 
	        	graphic.setClip(x - (frameRects[frameOrder[frameIndex]][2] >> 1), y - frameRects[frameOrder[frameIndex]][3],
	            		frameRects[frameOrder[frameIndex]][2], frameRects[frameOrder[frameIndex]][3]);
	            graphic.drawRegion(image, frameRects[frameOrder[frameIndex]][0], 
	        				frameRects[frameOrder[frameIndex]][1], 
	        				frameRects[frameOrder[frameIndex]][2], 
	        				frameRects[frameOrder[frameIndex]][3], 
	        				javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	            break;
	        case 3: 
	        	graphic.setClip(x - (frameRects[frameOrder[frameIndex]][2] >> 1), y - frameRects[frameOrder[frameIndex]][3],
	            		frameRects[frameOrder[frameIndex]][2], frameRects[frameOrder[frameIndex]][3]);
	            graphic.drawRegion(image, frameRects[frameOrder[frameIndex]][0], 
	        			frameRects[frameOrder[frameIndex]][1], 
	        			frameRects[frameOrder[frameIndex]][2], 
	        			frameRects[frameOrder[frameIndex]][3], javax.microedition.lcdui.game.Sprite.TRANS_ROT180, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	            break;	
	            
	        case 4: 
	        	graphic.setClip(x - (frameRects[frameOrder[frameIndex]][2] >> 1), y - (frameRects[frameOrder[frameIndex]][3] / 2),
	            		frameRects[frameOrder[frameIndex]][2], frameRects[frameOrder[frameIndex]][3]);   
	        	graphic.drawImage(image, 
	        			x - frameRects[frameOrder[frameIndex]][0] - (frameRects[frameOrder[frameIndex]][2] >> 1), 
	        			y - frameRects[frameOrder[frameIndex]][3] / 2,
	        			Graphics.TOP | Graphics.LEFT);           	
	        	break;	
	        } 
	        
	        // Resets the clip to a fixed 240 by 320 area after every visible draw.
	        graphic.setClip(0, 0, 240, 320);
    	}
    }

    //next Frame Method (draw images one by one)
    public final void nextFrame() 
    {
        if(frameOrder == null)
        	throw new NullPointerException(" nextFrame()方法出错,动作数组为空");
        
        frameIndex++; 
        if(frameIndex >= frameOrder.length) frameIndex = 0;
    }
    
	// Ease calls to move() by X/Y
	public final void move(int moveByX, int moveByY)
	{
		x += moveByX;
		y += moveByY;
	}
    
	public final void setPosition(int setX, int setY)
	{
		x = setX;
		y = setY;
	}    
    
    //collision method
    public final boolean collidesWith(Sprite target) 
    { 
        // Returns false whenever this sprite is hidden; the target's visible flag is not checked.
        if(visible == true)
        {
        	boolean flag = false;
        	// This sprite's box starts at x - w/3 + w/10 and y - 2h/3 with size w by 2h/3. The
        	// target's box starts at x - w/3 and y - h with size 2w/3 by h. All of these use
        	// integer division.
        	int x1 = (this.x - frameRects[frameOrder[frameIndex]][2] / 3 + frameRects[frameOrder[frameIndex]][2] / 10);
        	int y1 = (this.y - (frameRects[frameOrder[frameIndex]][3] / 3) * 2);
        	int width1 = this.frameRects[this.frameOrder[this.frameIndex]][2];
        	int height1 = ((frameRects[frameOrder[frameIndex]][3] / 3) * 2);

        	int x2 = (target.x - (target.frameRects[target.frameOrder[target.frameIndex]][2] / 3));
        	int y2 = (target.y - (target.frameRects[target.frameOrder[target.frameIndex]][3])); 
        	int width2 = (((target.frameRects[target.frameOrder[target.frameIndex]][2] / 3) * 2));
        	int height2 = ((target.frameRects[target.frameOrder[target.frameIndex]][3]));
        	
            //计算x、y轴方向的间距
            int distance1 = (x2 - x1);
            int distance2 = (y2 - y1);

            //取绝对值
            distance1 = (distance1 > 0) ? distance1 : -distance1;
            distance2 = (distance2 > 0) ? distance2 : -distance2;

            //宽度和
            int widthSum = (width1 / 2 + width2 / 2);
            //高度和
            int heightSum = (height1 / 2 + height2 / 2);
            
            // Overlap means the corner gaps are below the half-size sums. Two 30 by 30 frames at
            // one point give gaps of 3 and 10 against sums of 25 and 25, so they collide.
            if ((distance1 < widthSum) && (distance2 < heightSum)) 
            {
                flag = true;
            }
            return flag;
        }
        else 
        {
            return false;
        }
    }    
}
