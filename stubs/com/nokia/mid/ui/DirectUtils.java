/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. Its
 * DirectGraphics draws through MIDP 2.0: drawRegion for the flips and rotations, and drawRGB with
 * alpha for the translucent polygons, clipped to the graphics clip.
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
        // Rasterise the pixels whose centres lie inside the polygon (even-odd rule), limited to
        // the clip, then blend them in with drawRGB.
        int left = g.getClipX();
        int top = g.getClipY();
        int right = left + g.getClipWidth();
        int bottom = top + g.getClipHeight();
        if (left >= right || top >= bottom)
          return;
        int width = right - left;
        int[] pixels = new int[width * (bottom - top)];
        boolean any = false;
        for (int py = top; py < bottom; py++)
        {
          for (int px = left; px < right; px++)
          {
            if (contains(xPoints, xOffset, yPoints, yOffset, nPoints, px + 0.5, py + 0.5))
            {
              pixels[(py - top) * width + px - left] = argbColor;
              any = true;
            }
          }
        }
        if (any)
          g.drawRGB(pixels, 0, width, left, top, width, bottom - top, true);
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
