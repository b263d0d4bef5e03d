/*
 * Steps through a sequence of cell indices into a grid sprite sheet and turns the current cell
 * into a source rectangle for drawing. Callers advance with nextFrame, test isFinished, then
 * either call wrapFrame to loop or switch to another animation. The source getters index frames
 * with the current frame, so it must be below the frame count when they run. The four short arrays
 * are only stored and handed back, and stay null when the shorter constructor is used.
 */
import javax.microedition.lcdui.Image;

// -----------------------------------------------------------------------------
// Animation Class for Sprite
// Various Animation Functions
// -----------------------------------------------------------------------------
class Animation {
  private short[] xs;
  private short[] ys;
  private short[] widths;
  private short[] heights;
  private byte[] frames;
  private int frame;
  private Image image;
  private int frameWidth, frameHeight;
  private byte columns;

  public Animation(Image image, byte[] frames, int frameWidth, int frameHeight, byte columns) {
    this.frames = frames;
    this.image = image;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.columns = columns;
  }

  public Animation(Image image, byte[] frames, int frameWidth, int frameHeight, byte columns, short[] xs, short[] ys, short[] widths, short[] heights) {
    this(image, frames, frameWidth, frameHeight, columns);
    this.xs = xs;
    this.ys = ys;
    this.widths = widths;
    this.heights = heights;
  }

  public final void reset() {
    frame = 0;
  }

  public final void wrapFrame() {
    if (frame >= frames.length) {
      frame = 0;
    }
  }

  /**
   * Moves one past the last frame rather than looping, so isFinished can report the end; an empty
   * sequence never advances.
   */
  public final void nextFrame() {
    if (frames.length > 0) frame++;
  }

  public final void setFrame(int frame) {
    if (frame >= frames.length) {
      return;
    }
    this.frame = frame;
  }

  public final int getFrame() {
    return frame;
  }

  public final Image getImage() {
    return (frames.length == 0) ? null : image;
  }

  /**
   * Cell 5 on a sheet of 14 columns with 26-pixel frames gives column 5, so x is 130, and row 0,
   * so y is 0.
   */
  public final int getSrcX() {
    return (frames[frame]%columns)*frameWidth;
  }

  public final int getSrcY() {
    return (frames[frame]/columns)*frameHeight;
  }

  public final int getFrameWidth() {
    return frameWidth;
  }
  
  public final int getFrameHeight() {
    return frameHeight;
  }
  
  public final int getFrameCount() {
    return frames.length;
  }
  
  public final boolean isFinished() {
    return (frame >= frames.length);
  }
  
  public final short[] getXs() {
    return xs;
  }
  
  public final short[] getYs() {
    return ys;
  }
  
  public final short[] getWidths() {
    return widths;
  }
  
  public final short[] getHeights() {
    return heights;
  }
}
