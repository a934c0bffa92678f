/*
 * Static helpers shared by the game: a time-seeded random number, a polling sleep, image loading,
 * pixel-width text wrapping and outlined text drawing. Only the seed counter is kept between
 * calls, and failures are printed rather than thrown.
 */
package Main;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////
/**
 * general utils
 */

public final class GameUtil 
{
	/**
	 * Changes by three per call, so two calls within the same millisecond still get different
	 * seeds.
	 */
	private static int seedCounter = 0;
	
	// returns a random value in 0..15; the bounds are not used
	public static int randomOffset(int Xmin, int Xmax)
	{
		Random random;
		int offset = 0;
		
		seedCounter += 2;
		random = new Random(System.currentTimeMillis() + (seedCounter << 1));
		
		offset = random.nextInt() % 16;
		
		if (offset < 0)	offset = -offset;
		
		seedCounter++;
		return offset;
	}
    
    //wait() method
    public static void sleep(long millis) 
    {
        try 
        {
            long startSleepTime = System.currentTimeMillis();
            
            // Sleeps in frameDelay steps, so the wait can overrun by up to one step; an interrupt
            // ends it early.
            while (System.currentTimeMillis() - startSleepTime < millis) 
            {
                Thread.sleep(GameConfig.frameDelay);
            }
        } catch (InterruptedException e) {}
    }
       
    // Create Image from Resources
    public static Image loadImage(String name)
    {    	
        Image image = null;
        
        try
        {
            image = Image.createImage(name);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }
    
    
    /**
     * Breaks text into lines at most maxWidth pixels wide. A line ends at a newline if the text
     * before it fits; otherwise it ends at the longest fitting prefix, pulled back to just after a
     * break character if one lies inside it. Any exception returns the lines found so far.
     */
    public static Vector wrapText(String text, Font font, int maxWidth, String charsToBreakAfter)
    {
    	Vector resultLines = new Vector();
    	String orgString = text;

    	int subsection = 1;

    	try
    	{
    		while(!orgString.equals(""))
    		{
    			//check paragraph
    			int endPos = orgString.indexOf("\n");
    			// A newline at index 0 keeps endPos at 0, which emits an empty line before the
    			// newline is dropped.
    			if(endPos > 0)
    			{
    				String testLine = orgString.substring(0, endPos - 1);
    				if(font.stringWidth(testLine) > maxWidth)
    					endPos = -1;
    			}

    			//split into lines that width is <= maxWidth
    			if(endPos == -1)
    			{
    				if (subsection > orgString.length()) 
    					subsection = orgString.length();
    				else
    				{
    					int increment = 1;

    					String testLine = orgString.substring(0, subsection);

    					if(font.stringWidth(testLine) > maxWidth)
    						increment = -1;
    					if(subsection < orgString.length())
    					{
    						// Steps subsection up or down until it is the longest fitting prefix.
    						// With 10-pixel characters and maxWidth 25 it stops at 2, since 3
    						// characters measure 30.
    						while (font.stringWidth(orgString.substring(0, subsection)) > maxWidth || font.stringWidth(orgString.substring(0, subsection + 1)) <= maxWidth)
    						{
    							subsection += increment;
    							if(subsection == orgString.length())
    								break;
    						}
    					}
    				}
    				endPos = subsection;

    				//split at letters
    				if (!charsToBreakAfter.equals("") && endPos < orgString.length())
    				{
    					int subEndPos = endPos;

    					// For "ab cd" fitted at 4 with " " as a break character, the line ends at
    					// 3, just after the space.
    					do
    					{
    						String lastLetter = orgString.substring(subEndPos - 1, subEndPos);
    						int foundPos = charsToBreakAfter.indexOf(lastLetter);

    						if(foundPos != -1)
    						{
    							endPos = subEndPos;
    							break;
    						}
    						subEndPos--;
    					} while (subEndPos != 0);
    				}
    			}
    			subsection = endPos;

    			resultLines.addElement(orgString.substring(0, endPos));
    			if(endPos == orgString.length())
    				orgString = "";
    			else
    			{
    				orgString = orgString.substring(endPos);

    				if(orgString.substring(0, 1).equals("\n"))
    					orgString = orgString.substring(1);
    			}
    		}
    	}
    	catch(Exception ex)
    	{
    		System.out.println("getSubsection:" + ex);
    	}

    	return resultLines;
    }
    
    // draw string with outline; textAlign is not used
	public static void drawOutlinedString(String text, int x, int y, int textAlign, Graphics g)
	{
		g.setColor(0x664624);
		
		// Draws four brown copies, each shifted one pixel in a different direction, as the
		// outline, then white text over them; anchor 0 means top-left.
		for (int i = 1; i > 0; i--)
		{
			g.drawString(text, (x * 2 + 1) / 2, y + 1, 0);
			g.drawString(text, (x * 2 + 1) / 2, y - 1, 0);
			g.drawString(text, x + 1, (y * 2 + 1) / 2, 0);
			g.drawString(text, x - 1, (y * 2 + 1) / 2, 0);
		}

		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, 0);
	}
}
