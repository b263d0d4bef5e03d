/*
 * Base for game objects: holds position, velocity, state, depth, a current Animation and a few
 * flags, and leaves loading, updating and drawing to subclasses. The canvas reference is static,
 * so every sprite shares the one passed to the latest constructor. Width and height come from the
 * current animation, so anim must be set before they are asked for.
 */
import javax.microedition.lcdui.Graphics;

// -----------------------------------------------------------------------------
// Sprite Class for Sprite
// Various Basic Sprite Functions and Variables Included
// -----------------------------------------------------------------------------
abstract class Sprite {
  // Game Canvas
  static FootballGameCanvas game;
  // Sprite State and Depth
  public static final byte STATE_NONE = 0;
  protected byte state;
  protected int depth;
  // Position and Velocity
  protected int x, y;  
  protected int velX, velY;
  // Width and Height of Sprite
  protected int width, height;
  int spawnX, spawnY;
  // Frame and Sprite Size Value
  protected int frame, spriteSize;
  protected Animation anim;   
  // Sub-Sprite States
  static final byte STATE_START = 0;  
  static final byte STATE_RUN = 1;  
  static final byte STATE_END = 2;
  // Generic Flag
  protected byte flag;
  byte animId;
  
  Sprite(FootballGameCanvas game) {
    this.game = game;
    this.depth = 20;
    // initAnimations runs before setState because subclass setState overrides use the animations;
    // both run before the subclass's own field initializers, which would overwrite any field
    // assigned in these calls.
    initAnimations();
    setState(STATE_NONE);   
  }
  
  protected abstract void initAnimations();
  
  protected abstract void update();
  
  protected abstract void draw(Graphics g);
  
  public void setState(byte state) {
    this.state = state;
  }
  
  public final byte getState() {
    return this.state;
  }
  
  public final void setDepth(int depth){
    this.depth = depth;
  }
  
  public final int getDepth() {
    return this.depth;
  }
  
  public final void setX(int x){
    this.x = x;
  }
  
  public final void setY(int y){
    this.y = y;
  }
  
  public final int getX(){
    return this.x;
  }
  
  public final int getY(){
    return this.y;
  }
  
  public final int getWidth(){
    return anim.getFrameWidth();
  }
  
  public final int getHeight(){
    return anim.getFrameHeight();
  }
  
  public final int getVelX(){
    return this.velX;
  }
  
  public final int getVelY(){
    return this.velY;
  }
  
  public final int getFrame(){
    return this.frame;
  }
  
  public final int getSpriteSize() {
    return spriteSize;
  }
  
  public final void setFrame(int frame){
    this.frame = frame;
  }
  
  public final void setSpriteSize(int size){
    this.spriteSize = size;
  }
  
  public final void setVelX(int velX){
    this.velX = velX;
  }
  
  public final void setVelY(int velY){
    this.velY = velY;
  }
  
  protected final boolean collidesWith(Sprite sprite) {
    int thisX = this.x;
    int thisY = this.y;
    int targetX = sprite.x;
    int targetY = sprite.y;
    // Fixed-point coordinates are scaled down to pixels
    if (thisX > 1000) thisX /= 10000;
    if (thisY > 1000) thisY /= 10000;
    // Depth 3 instead uses the unscaled position minus half the size, treating x,y as the centre.
    if (this.depth == 3) {
      thisX = this.x - (this.getWidth()/2);
      thisY = this.y - (this.getHeight()/2);  
    }
    // Strict comparisons mean boxes that only touch at an edge do not collide.
    return ((thisX < (targetX + sprite.getWidth())) &&
    (targetX < (thisX + this.getWidth())) &&
    (thisY < (targetY + sprite.getHeight())) &&
    (targetY < (thisY + this.getHeight())));
  }
public byte getFlag() {
	return flag;
}
public void setFlag(byte flag) {
	this.flag = flag;
}	

public void setAnimId(byte animId) {
	this.animId = animId;
}
public byte getAnimId() {
	return animId;
}	
}
