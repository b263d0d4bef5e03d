/*
 * Switches a sprite between a looping idle animation and a one-shot walk animation that falls back
 * to idle when done, each with its own fixed screen position. Drawing paints two background
 * images, the current frame and, while the ball is in state 4, eyes, tears and a marker at the
 * ball's target.
 */
import javax.microedition.lcdui.Graphics;

public class RunnerScreen extends Sprite
{
  static final int
      START_X = 103, 
      START_Y = 108,
      ALT_X = 106, 
      ALT_Y = 46;

  static final byte 
      STATE_INTRO = 0, 
      STATE_IDLE = 1, 
      STATE_WALK = 2,
      idleFrames[] = {0, 0, 0, 0, 1, 1, 1, 1},
      walkFrames[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  static int[][] levelGrid;
  static int lastLevel = -1;
  static int hitCount;

  private Animation
      idleSprite, 
      walkSprite;

  RunnerScreen(FootballGameCanvas game)
  {
    super(game);
    setX(START_X);
    setY(START_Y);
    setDepth(20);
    // Entering idle moves the sprite back to START_X, START_Y.
    setState(STATE_IDLE);
  }

  protected void initAnimations()
  {
    idleSprite = new Animation(game.clawImg, idleFrames, 19, 16, (byte) 2);
    walkSprite = new Animation(game.booHeadImg, walkFrames, 70, 76, (byte) 1);
  }

  public final void setState(byte state)
  {
    super.setState(state);

    // STATE_INTRO has no case, so position and anim keep their previous values.
    switch (this.state)
    {
    case STATE_IDLE:
        setX(START_X);
        setY(START_Y);
        anim = idleSprite;
        anim.reset();
        break;
    case STATE_WALK:
        setX(ALT_X);
        setY(ALT_Y);
        anim = walkSprite;
        anim.reset();
        break;
    }
  }

  protected void update()
  {
    switch (this.state)
    {
    // Standing
    case STATE_IDLE:
      anim.nextFrame();

      if (anim.isFinished())
        anim.wrapFrame();

      break;
    // Walking
    case STATE_WALK:
      anim.nextFrame();

      // The walk plays once. Returning to idle moves the sprite back to START_X, START_Y and
      // restarts the idle loop.
      if (anim.isFinished())
        setState(STATE_IDLE);

      break;
    }
  }

  protected void draw(Graphics g)
  {
    g.drawImage(game.booImg, ALT_X, ALT_Y, 0);

    // Ball coordinates are kept scaled by 10000, so the division gives pixels.
    if (this.state != STATE_WALK)
      g.drawImage(game.baziImg, 141, Ball.centerY / 10000, Graphics.HCENTER | Graphics.VCENTER);

    game.drawSprite(g, anim.getImage(), x, y, anim.getSrcX(), anim.getSrcY(),
        anim.getFrameWidth(), anim.getFrameHeight(), depth, 0);

    if (game.ball.getState() == 4)
    {
      g.drawImage(game.eyeLImg, 112, 78, 0);
      g.drawImage(game.eyeRImg, 141, 76, 0);
      game.drawSprite(g, game.tearImg, 108, 85, 0, 0, 9, 22, 0, 0);
      game.drawSprite(g, game.tearImg, 157, 90, 9, 0, 9, 22, 0, 0);
    }

    if (game.ball.getState() == 4)
    {
      if (Ball.targetX > 0 && Ball.targetY > 0)
      {
        // A target below pixel row 122 gets the burst image, centred on it. For example, targetY
        // 1300000 gives row 130, so burstImg is drawn; a higher target gets inImg, shifted 2 px
        // right.
        if ((Ball.targetY / 10000) > 122)
          g.drawImage(game.burstImg, 
              Ball.targetX / 10000 - game.burstImg.getWidth() / 2, 
              1 + Ball.targetY / 10000 - game.burstImg.getHeight() / 2,
              depth);
        else
          g.drawImage(game.inImg, 
              2 + Ball.targetX / 10000 - game.inImg.getWidth() / 2,
              1 + Ball.targetY / 10000 - game.inImg.getHeight() / 2, 
              depth);
      }
    }

    g.setColor(0xff0000);
  }
}
