/*
 * A sprite, drawn from the ball image, whose numbered states each pick an Animation and a start
 * position in setState. The update method advances that Animation each tick and moves or pins the
 * sprite. The draw method paints a shadow, the sprite, and an optional item overlay. Some states
 * chain into each other: 8 plays the gas once and switches to 6; 6 travels until its centre
 * reaches x 141, then switches to 7. State 7 plays the bang once and switches to 5. The
 * constructor's setState(1) reads idleSprite, so the animations must exist before it runs.
 */
import javax.microedition.lcdui.Graphics;

public class LevelScene extends Sprite
{

    LevelScene(FootballGameCanvas fb)
    {
        super(fb);
        // These coordinates match those that setState(1) writes again two lines later.
        setX(60);
        setY(170);
        setDepth(20);
        setState((byte)1);
    }

    protected void initAnimations()
    {
        // Five animations share ballImg with 15x15 frames and differ only in their index tables;
        // runSprite and jumpSprite both show frame 0 alone.
        idleSprite = new Animation(game.ballImg, singleFrame, 15, 15, (byte)5);
        walkSprite = new Animation(game.ballImg, walkFrames, 15, 15, (byte)5);
        dropSprite = new Animation(game.ballImg, jumpFrames, 15, 15, (byte)5);
        runSprite = new Animation(game.ballImg, idleFrames, 15, 15, (byte)5);
        jumpSprite = new Animation(game.ballImg, idleFrames, 15, 15, (byte)5);
        bangdeSprite = new Animation(FootballGameCanvas.bangdeImg, runFrames, 29, 16, (byte)2);
        waterSprite = new Animation(FootballGameCanvas.waterImg, fallFrames, 68, 58, (byte)5);
        // Frame width is the sheet width / 5, because fallFrames only uses indices 0-4. The gas
        // uses / 10 for indices 0-9.
        fireSprite = new Animation(FootballGameCanvas.fireImg, fallFrames, FootballGameCanvas.fireImg.getWidth() / 5, FootballGameCanvas.fireImg.getHeight(), (byte)5);
        lightSprite = new Animation(FootballGameCanvas.lightImg, fallFrames, FootballGameCanvas.lightImg.getWidth() / 5, FootballGameCanvas.lightImg.getHeight(), (byte)5);
        gasSprite = new Animation(FootballGameCanvas.gasImg, gasFrames, FootballGameCanvas.gasImg.getWidth() / 10, FootballGameCanvas.gasImg.getHeight(), (byte)10);
        shadowSprite = new Animation(FootballGameCanvas.ballshadowImg, defaultFrames, 15, 5, (byte)1);
    }

    /**
     * Looping states call wrapFrame when finished. States 7 and 8 instead use the finished
     * animation as the trigger for their next state.
     */
    protected void update()
    {
        switch(state)
        {
        case 1:
            anim.nextFrame();
            if(anim.isFinished())
                anim.wrapFrame();
            break;

        case 2:
            anim.nextFrame();
            if(anim.isFinished())
                anim.wrapFrame();
            if(game.getState() == 5)
                x = 60 + velX;
            break;

        case 3:
            // Keeps the sprite pinned at offset (18, 52) from hero, recomputed every frame.
            setX(game.hero.x + 18);
            setY(game.hero.y + 52);
            anim.nextFrame();
            if(anim.isFinished())
                anim.wrapFrame();
            break;

        case 4:
            setX(game.hero.x + 18);
            setY(game.hero.y + 52);
            anim.nextFrame();
            if(anim.isFinished())
                anim.wrapFrame();
            break;

        case 5:
            anim.nextFrame();
            if(anim.isFinished())
                anim.wrapFrame();
            break;

        case 6:
            // accumulators are fixed-point values scaled by 10000
            scrollAccum += 4500;
            // setState(6) starts scrollAccum at 80000, so the first tick gives 84500 / 10000 = 8,
            // and the third gives 93500 / 10000 = 9, speeding up over time. Nothing here changes
            // velocityAccum, so -92500 truncates to velY -9 every tick.
            velX = scrollAccum / 10000;
            velY = velocityAccum / 10000;
            // The test uses the centre after this tick's move, so the sprite stops before crossing
            // 141 rather than after.
            if(x + velX + anim.getFrameWidth() / 2 >= 141)
            {
                velX = 0;
                velY = 0;
                // With a 15 px frame this is 141 - 7 - 6 = 128; velX and velY are zeroed, so the
                // moves at the end of the case add nothing.
                x = (141 - anim.getFrameWidth() / 2) - 6;
                y = Ball.centerY / 10000 - anim.getFrameHeight() / 2 + 3;
                setState((byte)7);
                game.soundPlayer.playTrack(6);
                // runnerScreen is switched only when it is not already in state 2.
                if(game.runnerScreen.getState() != 2)
                    game.runnerScreen.setState((byte)2);
            }
            // After the switch to 7 above, anim is bangdeSprite and overlaySprite is null, so this
            // advances the bang and the overlay block is skipped.
            anim.nextFrame();
            if(anim.isFinished())
                anim.wrapFrame();
            if(overlaySprite != null)
            {
                overlaySprite.nextFrame();
                if(overlaySprite.isFinished())
                    overlaySprite.wrapFrame();
            }
            x += velX;
            y += velY;
            break;

        case 7:
            anim.nextFrame();
            // The bang plays once, then state 5 moves the sprite to (50, 180) with the idle frame.
            if(anim.isFinished())
                setState((byte)5);
            break;

        case 8:
            // The gas animation plays once, then the drop (state 6) starts.
            anim.nextFrame();
            if(anim.isFinished())
            {
                game.hero.setState((byte)11);
                setState((byte)6);
            }
            break;

        case 9:
            anim.nextFrame();
            if(anim.isFinished())
                anim.wrapFrame();
            // setState(9) sets the velocity to (4, 8), and this case applies it every tick with no
            // bound.
            x += velX;
            y += velY;
            break;
        }
    }

    public final void setState(byte b)
    {
        // The parent's setState runs first so that the switch reads the new state.
        super.setState(b);
        switch(state)
        {
        case 1:
            setX(60);
            setY(170);
            anim = idleSprite;
            anim.reset();
            break;

        case 2:
            setX(60);
            setY(170);
            anim = walkSprite;
            anim.reset();
            break;

        case 3:
            // States 3 and 4 set no position because update pins the sprite to the hero on every
            // tick.
            anim = runSprite;
            anim.reset();
            break;

        case 4:
            anim = jumpSprite;
            anim.reset();
            break;

        case 5:
            setX(50);
            setY(180);
            anim = idleSprite;
            anim.reset();
            break;

        case 6:
            setX(50);
            setY(180);
            // -92500 gives a constant vertical step of -9 px per tick, and 80000 gives a starting
            // horizontal step of 8.
            velocityAccum = -92500;
            scrollAccum = 80000;
            anim = dropSprite;
            anim.reset();
            game.hero.setState((byte)11);
            break;

        case 7:
            anim = bangdeSprite;
            anim.reset();
            // Clearing the overlay stops it from being animated in update and drawn in draw after
            // the impact.
            overlaySprite = null;
            break;

        case 8:
            setX(20);
            setY(145);
            anim = gasSprite;
            anim.reset();
            // When Hero.variant is -1, no overlay is chosen here, and overlaySprite keeps whatever
            // value it already held.
            if(Hero.variant != -1)
            {
                // Priority order is item 0 (light), then item 2 (water), then item 3 (fire). Item
                // 1 at 2 skips the last two checks.
                if(FootballGameCanvas.itemOwned[0] == 2)
                    overlaySprite = lightSprite;
                else
                if(FootballGameCanvas.itemOwned[1] != 2)
                {
                    if(FootballGameCanvas.itemOwned[2] == 2)
                        overlaySprite = waterSprite;
                    else
                    if(FootballGameCanvas.itemOwned[3] == 2)
                        overlaySprite = fireSprite;
                }
                // The chosen overlay restarts from its first entry each time state 8 is entered.
                if(overlaySprite != null)
                    overlaySprite.reset();
            }
            break;

        case 9:
            setVelX(4);
            setVelY(8);
            anim = walkSprite;
            anim.reset();
            break;
        }
    }

    protected void draw(javax.microedition.lcdui.Graphics g)
    {
        // The first shadow branch covers game state 5, or states 25 and 21 when returnScene is 5.
        // The second branch covers the same pattern for scene 6, and there only while this sprite
        // is in state 5.
        if(game.getState() == 5 || game.getState() == 25 && FootballGameCanvas.returnScene == 5 || game.getState() == 21 && FootballGameCanvas.returnScene == 5)
        {
            // In hero states 6, 7, 8 and 12, the shadow follows the sprite's feet. Otherwise
            // it stays at GROUND_Y.
            if(game.hero.getState() == 6 || game.hero.getState() == 7 || game.hero.getState() == 8 || game.hero.getState() == 12)
                game.drawSprite(g, shadowSprite.getImage(), x, y + anim.getFrameHeight() - 2, shadowSprite.getSrcX(), shadowSprite.getSrcY(), shadowSprite.getFrameWidth(), anim.getFrameHeight(), depth, 0);
            else
                game.drawSprite(g, shadowSprite.getImage(), x, GROUND_Y, shadowSprite.getSrcX(), shadowSprite.getSrcY(), shadowSprite.getFrameWidth(), anim.getFrameHeight(), depth, 0);
        } else
        if((game.getState() == 6 || game.getState() == 25 && FootballGameCanvas.returnScene == 6 || game.getState() == 21 && FootballGameCanvas.returnScene == 6) && state == 5)
            game.drawSprite(g, shadowSprite.getImage(), x, y + 13, shadowSprite.getSrcX(), shadowSprite.getSrcY(), shadowSprite.getFrameWidth(), anim.getFrameHeight(), depth, 0);
        // The sprite is drawn after its shadow, at the same depth.
        game.drawSprite(g, anim.getImage(), x, y, anim.getSrcX(), anim.getSrcY(), anim.getFrameWidth(), anim.getFrameHeight(), depth, 0);
        // The offsets are chosen by comparing references, so only the three item animations move
        // the overlay; for example, water with the sprite at (50, 180) draws at (12, 165).
        if(state == 6 && overlaySprite != null)
        {
            int overlayX = 0;
            int overlayY = 0;
            if(overlaySprite == waterSprite)
            {
                overlayX = -38;
                overlayY = -15;
            } else
            if(overlaySprite == fireSprite)
            {
                overlayX = -40;
                overlayY = -6;
            } else
            if(overlaySprite == lightSprite)
            {
                overlayX = -52;
                overlayY = -6;
            }
            game.drawSprite(g, overlaySprite.getImage(), x + overlayX, y + overlayY, overlaySprite.getSrcX(), overlaySprite.getSrcY(), overlaySprite.getFrameWidth(), overlaySprite.getFrameHeight(), depth, 0);
        }
    }

    /**
     * These match the literal positions used in setState: 60/170 for states 1 and 2, and 50/180
     * for states 5 and 6.
     */
    static final int START_X = 60;
    static final int START_Y = 170;
    static final int ALT_X = 50;
    static final int ALT_Y = 180;
    /**
     * This is the shadow's y in draw whenever the hero is not in state 6, 7, 8 or 12.
     */
    static int GROUND_Y = 183;
    static byte defaultFrames[] = {
        0
    };
    static final byte STATE_1 = 1;
    static final byte STATE_2 = 2;
    static final byte STATE_3 = 3;
    static final byte STATE_4 = 4;
    static final byte STATE_5 = 5;
    static final byte STATE_6 = 6;
    static final byte STATE_7 = 7;
    static final byte STATE_8 = 8;
    static final byte STATE_9 = 9;
    static byte singleFrame[] = {
        0
    };
    static byte walkFrames[] = {
        0, 1, 2
    };
    static byte jumpFrames[] = {
        3, 4
    };
    static byte idleFrames[] = {
        0
    };
    static byte runFrames[] = {
        0, 0, 0, 1, 1
    };
    /**
     * The list has ten entries, with each sheet index 0-4 listed twice.
     */
    static byte fallFrames[] = {
        0, 0, 1, 1, 2, 2, 3, 3, 4, 4
    };
    /**
     * There are eighteen entries: indices 0-7 appear twice each, and 8 and 9 once each.
     */
    static byte gasFrames[] = {
        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 
        5, 5, 6, 6, 7, 7, 8, 9
    };
    Animation idleSprite;
    Animation walkSprite;
    Animation dropSprite;
    Animation runSprite;
    Animation jumpSprite;
    Animation bangdeSprite;
    Animation waterSprite;
    Animation fireSprite;
    Animation lightSprite;
    Animation gasSprite;
    Animation shadowSprite;
    /**
     * This is the item effect drawn beside the sprite in state 6; null means none.
     */
    public Animation overlaySprite;
    /**
     * setState(6) seeds both values, and update reads them as pixel steps after dividing.
     */
    int scrollAccum;
    int velocityAccum;

    
    {
        // This initializer runs after super(fb) returns and before the constructor body sets the
        // position and state.
        overlaySprite = null;
        scrollAccum = 0;
        velocityAccum = 0;
    }
}
