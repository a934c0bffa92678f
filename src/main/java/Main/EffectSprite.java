/*
 * Sprite subtype that adds nothing beyond passing its image and frame rectangles on.
 */
package Main;

import javax.microedition.lcdui.Image;

public final class EffectSprite extends Sprite
{
	public EffectSprite(Image image, int[][] frameRects)
	{
		super(image, frameRects);
	}
}
