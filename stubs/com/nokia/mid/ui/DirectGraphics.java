/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: the two
 * drawing calls the game makes. DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
  /**
   * Draws img transformed by manipulation: FLIP_HORIZONTAL 8192, FLIP_VERTICAL 16384, or an
   * anticlockwise rotation of 90, 180 or 270 degrees; 0 draws it as it is.
   */
  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  /** Fills the polygon with an ARGB colour blended over what is already drawn. */
  void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
