import javax.microedition.lcdui.Graphics;

/**
 * One obstacle of three random types that moves left across the screen and reacts when it hits the
 * hero.
 */
class Runner
{
  static FootballGameCanvas game;

  static final byte INITIAL_STATE = 1;
  static final int 
      SPAWN_X = 200, 
      MIN_X = -50,
      OFFSCREEN_MARGIN = -220;

  boolean collided;

  // Spawn y position for each runner type
  static final int laneY[] = {72, 150, 125};

  static final byte standPattern[] = {0, 0, 0, 0, 0, 0, 1, 2, 2, 1};

  static short[][] frameTable;

  static final byte
      walkPattern[] = {0, 1, 2},
      bouncePattern[] = {0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1},
      restPattern[] = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

  static byte kickPattern[] = {0, 1, 2};

  public static final byte
      ACTION_IDLE = 0,
      ACTION_RUN = 1,
      ACTION_JUMP = 2,
      ACTION_KICK = 3,
      ACTION_SLIDE = 4,
      DIR_NONE = 0,
      DIR_LEFT = 1,
      DIR_RIGHT = 2;

  private byte state;

  protected byte direction;

  protected int x, y;
  protected int velocityY, velocityX;

  protected Animation currentSprite;

  private Animation runSprite, midSprite, kickSprite, bigSprite,
      jumpSprite, shadowSprite, deadSprite, effectSprite;

  protected int frame;

  protected int speed;
  protected int bounceCount;

  int column;
  int row;

  static final byte shadowPattern[] = {0};

  final byte groundOffset = 7, jumpHeight = 4, reach = 33;

  public Runner(FootballGameCanvas game)
  {
    // The canvas is static and shared, so the last Runner constructed sets it for all of them.
    Runner.game = game;

    initSprites();

    // frame is passed to drawSprite as the draw depth.
    frame = 20;
  }

  // Player state
  public final void setState(byte state)
  {
    // velocityY is the horizontal step per update, and -10 moves left. Any other value leaves the
    // state as it was, but collided is still cleared.
    switch (state)
    {
    case 0:
      this.state = state;
      x = y = 0;
      velocityY = -10;
      velocityX = 0;
      direction = DIR_NONE;
      currentSprite = bigSprite;
      break;
    case 1:
      this.state = state;
      x = y = 0;
      velocityY = -10;
      velocityX = 0;
      direction = DIR_NONE;
      currentSprite = runSprite;
      break;
    case 2:
      this.state = state;
      x = y = 0;
      velocityY = -10;
      velocityX = 0;
      direction = DIR_NONE;
      currentSprite = midSprite;
      break;
    }

    collided = false;
  }

  /**
   * Each Animation gets parallel x, y, w, h hitbox arrays with offsets from the sprite's position.
   * They must be the same length, because collidesWith indexes all four by the x count.
   */
  protected void initSprites()
  {
    {
      short[] x = {6, 16, 24, 16, 24};
      short[] y = {30, 51, 62, 19, 12};
      short[] w = {59, 43, 27, 43, 27};
      short[] h = {20, 10, 9, 10, 9};

      bigSprite = new Animation(
          game.noticeImg, standPattern,
          74, 77, (byte) 3, x, y, w, h);
    }

    {
      short[] x = {0};
      short[] y = {0};
      short[] w = {40};
      short[] h = {18};

      runSprite = new Animation(
          game.coneyImg, walkPattern,
          40, 18, (byte) 1, x, y, w, h);
    }

    {
      short[] x = {1};
      short[] y = {18};
      short[] w = {42};
      short[] h = {42};

      midSprite = new Animation(
          game.brushImg, bouncePattern,
          53, 62, (byte) 6, x, y, w, h);
    }

    {
      short[] x = {13, 3};
      short[] y = {22, 49};
      short[] w = {31, 10};
      short[] h = {38, 8};

      // This shares the mid image with midSprite; update() alternates the two.
      jumpSprite = new Animation(
          game.brushImg, restPattern,
          53, 62, (byte) 6, x, y, w, h);
    }

    shadowSprite = new Animation(game.ropeImg, Runner.shadowPattern, 7, 12, (byte) 1);
    deadSprite = new Animation(game.shadowImg, Hero.seqStill, 34, 7, (byte) 1);
    effectSprite = new Animation(game.sleekSmokeImg, kickPattern, 34, 37, (byte) 3);
  }

  protected void update()
  {
    currentSprite.nextFrame();

    if (currentSprite == jumpSprite)
    {
      effectSprite.nextFrame();

      if (effectSprite.isFinished())
        effectSprite.reset();
    }

    // Sprite finished, change to the next one
    if (currentSprite.isFinished())
    {
      // setSprite runs before reset, so the reset applies to the newly chosen sprite.
      if (currentSprite == midSprite)
      {
        setSprite(jumpSprite);
        currentSprite.reset();
        effectSprite.reset();
      }
      else if (currentSprite == jumpSprite)
      {
        setSprite(midSprite);
        currentSprite.reset();
      }
      else
        currentSprite.wrapFrame();
    }

    // Each update that overlaps counts again, plays the type's sound (2, 3 or 4) and puts the
    // hero in hit state 7, 6 or 8.
    if (collidesWith(game.hero))
    {
      game.ballBonus++;

      switch (state)
      {
      case 0:
          game.triggered[0] = false;

          game.soundPlayer.playTrack(2);
          game.hero.setState((byte) 7);
          break;
      case 1:
          game.triggered[1] = false;

          game.soundPlayer.playTrack(3);
          game.hero.setState((byte) 6);
          break;
      case 2:
          game.triggered[2] = false;

          game.soundPlayer.playTrack(4);
          game.hero.setState((byte) 8);
          break;
      }

      // The flag comes from collidesWith: 1 moves the hero 4 px left, 2 moves it 4 px right, away
      // from the runner's centre.
      if (game.hero.getFlag() == 2)
        game.hero.x = (game.hero.x + 4);
      else if (game.hero.getFlag() == 1)
        game.hero.x = (game.hero.x - 4);

      game.hero.y = (game.hero.y + game.hero.velY);

      // The hero falls by velY but is clamped to a floor at 126, shifted per runner type.
      switch (state)
      {
      case 0:
          if (game.hero.y >= 126)
            game.hero.y = 126;
          break;
      case 1:
          if (game.hero.y >= 126 + Hero.slack)
            game.hero.y = 126 + Hero.slack;
          break;
      case 2:
          if (game.hero.y >= 126 + Hero.slackNeg)
            game.hero.y = 126 + Hero.slackNeg;
          break;
      }
    }

    // While the hero is in a hit state (6, 7 or 8), this runner neither moves, scores nor
    // respawns.
    if (game.hero.getState() != 6 && game.hero.getState() != 7 && game.hero.getState() != 8)
    {
      // Count the hero once it is past this runner
      if (game.hero.x > x + currentSprite.getFrameWidth() && !collided)
      {
        // collided marks this pass as already counted, so each runner scores once until setState
        // or respawn clears it.
        game.ballScore++;

        // In mode 1 the runner speeds up on every fourth count
        if (game.gameMode == 1 && game.ballScore % 4 == 0)
        {
          // The extra speed grows with the count: at count 8 the step drops by 2 more, and the
          // changes add up.
          velocityY = velocityY - game.ballScore / 4;
        }

        collided = true;
      }

      x = x + velocityY;

      if (game.gameMode == 0)
      {
        // In mode 0 a runner that leaves the screen only comes back until the last 220 px of the
        // dribble, while scrollPos is at most scrollLimit - 220.
        if (x + currentSprite.getFrameWidth() < MIN_X
            && game.scrollPos <= game.scrollLimit + OFFSCREEN_MARGIN)
        {
          respawn();
        }
      }
      else
      {
        if (x + currentSprite.getFrameWidth() < MIN_X)
          respawn();
      }
    }
  }

  public void respawn()
  {
    // The result indexes laneY, so it must fall in 0..2.
    state = (byte) (GameResources.nextRandom() % 3);

    switch (state)
    {
    case 0:
      x = SPAWN_X;
      y = laneY[state];
      velocityY = -10;
      velocityX = 0;
      direction = DIR_NONE;
      currentSprite = bigSprite;
      currentSprite.reset();
      break;
    case 1:
      x = SPAWN_X;
      y = laneY[state];
      velocityY = -10;
      velocityX = 0;
      direction = DIR_NONE;
      currentSprite = runSprite;
      currentSprite.reset();
      break;
    case 2:
      x = SPAWN_X;
      y = laneY[state];
      velocityY = -10;
      velocityX = 0;
      direction = DIR_NONE;
      currentSprite = midSprite;
      currentSprite.reset();
      break;
    }

    // Every fourth count the new runner starts faster, depending on the speed level
    if (game.ballScore % 4 == 0)
    {
      // Integer division gives steps of four levels. At roundNo 9 the step is -10 - 2 = -12. A
      // count of 0 also qualifies.
      velocityY = -10 - game.roundNo / 4 * 1;
    }

    collided = false;
  }

  /**
   * This moves the given runner, not this one.
   */
  protected void setPosition(Runner bg, int x, int y)
  {
    bg.x = x;
    bg.y = y;
  }

  public final void paint(Graphics g)
  {
    // Column of shadow tiles above the first runner type
    if (getState() == 0)
    {
      // One shadow tile per 7 px of y. Lane 0 (y = 72) draws 10 tiles. With 12 px tiles each one
      // sits 8 px below the last, starting at -8, so they overlap by 4 px.
      int tileCount = y / 7;

      for (int i = 0; i < tileCount; i++)
      {
        game.drawSprite(g, shadowSprite.getImage(),
            x + 33, (i * shadowSprite.getFrameHeight()) - (4 * (i + 1)) - 4,
            shadowSprite.getSrcX(), shadowSprite.getSrcY(),
            shadowSprite.getFrameWidth(), shadowSprite.getFrameHeight(),
            this.frame, 0);
      }
    }

    if (getState() == 2 && currentSprite == jumpSprite)
    {
      game.drawSprite(g, effectSprite.getImage(),
          x + effectSprite.getFrameWidth() + 15, y + 25,
          effectSprite.getSrcX(), effectSprite.getSrcY(),
          effectSprite.getFrameWidth(), effectSprite.getFrameHeight(),
          this.frame, 0);
    }

    if (getState() != 0)
    {
      int offset = 0;

      switch (getState())
      {
      case 1:
          offset = 5;
          break;
      case 2:
          offset = 10;
          break;
      }

      // The ground mark is always drawn at row 183, shifted 5 or 10 px right for types 1 and 2.
      game.drawSprite(g, deadSprite.getImage(),
          x + offset, 183,
          deadSprite.getSrcX(), deadSprite.getSrcY(),
          deadSprite.getFrameWidth(), deadSprite.getFrameHeight(),
          this.frame, 0);
    }

    // Draws the player sprite
    game.drawSprite(g, currentSprite.getImage(),
        x, y,
        currentSprite.getSrcX(), currentSprite.getSrcY(),
        currentSprite.getFrameWidth(), currentSprite.getFrameHeight(),
        this.frame, 0);
  }

  // Player direction
  public void setDirection(byte d)
  {
    direction = d;
  }

  public final byte getDirection()
  {
    return direction;
  }

  public final void setFrame(int i)
  {
    frame = i;
  }

  public final int getFrame()
  {
    return frame;
  }

  public final void setX(int mx)
  {
    x = mx;
  }

  public final void setY(int my)
  {
    y = my;
  }

  public final int getX()
  {
    return x;
  }

  public final int getY()
  {
    return y;
  }

  public final int getLayer()
  {
    return -1;
  }

  public final int getBand()
  {
    return -1;
  }

  public final byte getState()
  {
    return state;
  }

  protected final void setSprite(Animation sprite)
  {
    currentSprite = sprite;
  }

  protected final boolean collidesWith(Sprite s)
  {
    // A sprite without hitboxes never collides. The message is only printed.
    if (currentSprite.getXs() == null
        || currentSprite.getYs() == null
        || currentSprite.getWidths() == null
        || currentSprite.getHeights() == null

        || s.anim.getXs() == null
        || s.anim.getYs() == null
        || s.anim.getWidths() == null
        || s.anim.getHeights() == null)
    {
      System.out.println("collides error");
      return false;
    }

    for (int i = 0; i < currentSprite.getXs().length; i++)
    {
      for (int n = 0; n < s.anim.getXs().length; n++)
      {
        if (rectsOverlap(
            x + currentSprite.getXs()[i],
            y + currentSprite.getYs()[i],

            x + currentSprite.getXs()[i] + currentSprite.getWidths()[i],
            y + currentSprite.getYs()[i] + currentSprite.getHeights()[i],

            s.x + s.anim.getXs()[n],
            s.y + s.anim.getYs()[n],

            s.x + s.anim.getXs()[n] + s.anim.getWidths()[n],
            s.y + s.anim.getYs()[n] + s.anim.getHeights()[n]))
        {
          // This records which side the hero was hit from for update() to push it away.
          if ((s.x + s.anim.getFrameWidth() / 2) < (x + currentSprite.getFrameWidth() / 2))
            s.setFlag((byte) 1);
          else
            s.setFlag((byte) 2);

          return true;
        }
      }
    }

    return false;
  }

  /**
   * Bounds are inclusive, so rectangles that only touch at an edge count as overlapping.
   */
  protected final boolean rectsOverlap(
      // this sprite
      int fx, int fy, int fx2, int fy2,

      // target sprite
      int ix, int iy, int ix2, int iy2)
  {
    // Top left inside
    if (fx >= ix && fx <= ix2 && fy >= iy && fy <= iy2)
      return true;

    // Bottom left inside
    if (fx >= ix && fx <= ix2 && fy2 >= iy && fy2 <= iy2)
      return true;

    // Top right inside
    if (fx2 >= ix && fx2 <= ix2 && fy >= iy && fy <= iy2)
      return true;

    // Bottom right inside
    if (fx2 >= ix && fx2 <= ix2 && fy2 >= iy && fy2 <= iy2)
      return true;

    // Top left inside
    if (ix >= fx && ix <= fx2 && iy >= fy && iy <= fy2)
      return true;

    // Bottom left inside
    if (ix >= fx && ix <= fx2 && iy2 >= fy && iy2 <= fy2)
      return true;

    // Top right inside
    if (ix2 >= fx && ix2 <= fx2 && iy >= fy && iy <= fy2)
      return true;

    // Bottom right inside
    if (ix2 >= fx && ix2 <= fx2 && iy2 >= fy && iy2 <= fy2)
    {
      return true;

    }

    // Crossing, with no corner of either inside the other
    if (fx <= ix2 && ix <= fx2 && fy <= iy2 && iy <= fy2)
      return true;

    return false;
  }
}
