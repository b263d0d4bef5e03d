/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. Its
 * DirectGraphics draws through MIDP 2.0: drawRegion for the flips and rotations, and an RGB image
 * with alpha for the translucent polygons, clipped to the graphics clip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(final Graphics g)
  {
    return new DirectGraphics()
    {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation)
      {
        int transform;
        switch (manipulation)
        {
        case 8192: // FLIP_HORIZONTAL
          transform = Sprite.TRANS_MIRROR;
          break;
        case 16384: // FLIP_VERTICAL
          transform = Sprite.TRANS_MIRROR_ROT180;
          break;
        case 90: // Nokia rotates anticlockwise, MIDP clockwise
          transform = Sprite.TRANS_ROT270;
          break;
        case 180:
          transform = Sprite.TRANS_ROT180;
          break;
        case 270:
          transform = Sprite.TRANS_ROT90;
          break;
        default:
          transform = Sprite.TRANS_NONE;
          break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
            anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }

      public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor)
      {
        // Rasterise the pixels whose centres lie inside the polygon (even-odd rule), within its
        // bounds and the clip, then draw them as an image with alpha so they blend.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++)
        {
          left = Math.min(left, xPoints[xOffset + i]);
          right = Math.max(right, xPoints[xOffset + i]);
          top = Math.min(top, yPoints[yOffset + i]);
          bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        left = Math.max(left, g.getClipX());
        top = Math.max(top, g.getClipY());
        right = Math.min(right, g.getClipX() + g.getClipWidth());
        bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
        if (left >= right || top >= bottom)
          return;
        int width = right - left;
        int[] pixels = new int[width * (bottom - top)];
        for (int py = top; py < bottom; py++)
        {
          for (int px = left; px < right; px++)
          {
            if (contains(xPoints, xOffset, yPoints, yOffset, nPoints, px + 0.5, py + 0.5))
              pixels[(py - top) * width + px - left] = argbColor;
          }
        }
        g.drawImage(Image.createRGBImage(pixels, width, bottom - top, true), left, top, Graphics.TOP | Graphics.LEFT);
      }
    };
  }

  /** Even-odd test of the point (px, py) against the polygon. */
  private static boolean contains(int[] xs, int xOffset, int[] ys, int yOffset, int n, double px, double py)
  {
    boolean inside = false;
    for (int i = 0, j = n - 1; i < n; j = i++)
    {
      int xi = xs[xOffset + i], yi = ys[yOffset + i];
      int xj = xs[xOffset + j], yj = ys[yOffset + j];
      if ((yi > py) != (yj > py) && px < xi + (double) (xj - xi) * (py - yi) / (yj - yi))
        inside = !inside;
    }
    return inside;
  }
}
