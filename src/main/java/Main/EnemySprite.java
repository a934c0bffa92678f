/*
 * Sprite subtype that only passes its image and frame rectangles to Sprite.
 */
package Main;

import javax.microedition.lcdui.Image;

public final class EnemySprite extends Sprite
{
	public EnemySprite(Image image, int[][] frameRects)
	{
		super(image, frameRects);
	}
}
