/*
 * Sprite that adds only a variant number, starting at zero.
 */
package Main;

import javax.microedition.lcdui.Image;

public final class AnimSprite extends Sprite
{
	public AnimSprite(Image image, int[][] frameRects)
	{
		super(image, frameRects);
	}
	
	int variant = 0;
}
