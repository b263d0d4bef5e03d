/*
 * Runs the player character as a per-tick state machine. update advances the current Animation,
 * moves x and y or changes levelScene's horizontal velocity, and calls setState when an animation
 * ends. setState points anim at the Animation for the new state and resets it, sets velocities and
 * positions, and pushes a matching state into levelScene. When an owned item has value 2, setState
 * also rebuilds a tinted overlay through setVariant. draw paints the optional landing effect, a
 * ground sprite, the body, the overlay and, in STATE_IDLE, a sliding round banner. variant,
 * bonusRound, attackOffset, scoreBase and the slack limits are static, so every Hero instance
 * shares them.
 */
import javax.microedition.lcdui.Graphics;

public class Hero extends Sprite {

    /**
     * Standing y; the literal 126 used throughout update and setState is this same value.
     */
    static final int maxY = 126;
    static final int jumpHeight = 20;
    static final int minY = 10;
    static final int groundY = 136;

    // y limit offsets for STATE_DASH and STATE_ATTACK
    static byte slack = 7;
    /**
     * The resulting floors are 126 + 7 = 133 for STATE_DASH and 126 - 2 = 124 for STATE_ATTACK,
     * while STATE_HIT stops at plain 126.
     */
    static byte slackNeg = -2;

    /**
     * Ramp step for the STATE_WALK scroll speed: 0 starts it, 1 accelerates and 2 decelerates.
     * setState does not reset it, so re-entering STATE_WALK continues from the last phase.
     */
    byte phase;
    static final byte gravityStep = 8;
    /**
     * Per-tick change applied to levelScene's velocity in STATE_WALK; moveStep / 2 is 1 in integer
     * arithmetic.
     */
    static final byte moveStep = 2;

    /**
     * Besides choosing the tint, draw multiplies it by the overlay frame height to pick the source
     * row.
     */
    static byte variant = -1; // active overlay variant (-1 = none)
    /**
     * Set only by STATE_DEAD on a random draw; it decides both the STATE_RETREAT branch and the
     * STATE_RELEASE score multiplier.
     */
    static boolean bonusRound = false;

    static final int frameWidth = 32;
    static final int frameHeight = 31;

    static final int spriteCount = 24;
    static final int pauseFrames = 33;
    static final int jumpFrames = 30;
    static final int fallFrames = 33;
    static final int hitFrames = 28;
    static final int dashFrames = 24;
    static final int idleFrames = 23;
    static final int runFrames = 21;
    static final int stepFrames = 29;
    static final int tickFrames = 20;
    /**
     * In draw this is the horizontal gap between the banner's left half, its digits and its right
     * half.
     */
    static final int fallRange = 25;
    static final int startY = 35;

    /**
     * Pixels from y down to where the overlay is drawn; setVariant sets it per state, so it always
     * matches the last overlay built.
     */
    static int attackOffset = 0;

    // pending follow-up handled in STATE_CHARGE
    boolean hasHit = false;
    /**
     * Ticks counted in STATE_CHARGE while hasHit is true; the reset fires when it reaches 15.
     */
    short hitTimer;

    // hero action states
    static final byte STATE_IDLE = 1;
    static final byte STATE_WALK = 2;
    static final byte STATE_JUMP = 3;
    static final byte STATE_FALL = 4;
    static final byte STATE_LAND = 5;
    static final byte STATE_DASH = 6;
    static final byte STATE_HIT = 7;
    static final byte STATE_ATTACK = 8;
    static final byte STATE_SPECIAL = 9;
    static final byte STATE_DEAD = 10;
    static final byte STATE_WIN = 11;
    static final byte STATE_CHARGE = 12;
    static final byte STATE_RELEASE = 13;
    static final byte STATE_RETREAT = 14;

    /**
     * Frame sequence of shadowSprite, 33 entries long; draw holds it on the last entry once it
     * finishes.
     */
    static byte[] frameIndexTable = {0, 0, 0, 3, 3, 3, 0, 0, 0, 3, 3, 3, 0, 0, 0, 3, 3, 3, 2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3, 2, 2, 3};
    /**
     * Thirty-three equal entries used as the frame sequence of idleSprite and the STATE_IDLE
     * overlay, so their length sets how long the idle animation runs before STATE_WALK.
     */
    static byte[] frameDelayTable = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
    static byte[] frameSeqA = {0, 1, 2, 3, 4, 5, 6, 7};
    static byte[] frameSeqB = {0, 0, 1, 2, 3, 3, 3, 3};
    static byte[] frameSeqC = {3, 3, 3, 3, 2, 1, 0, 0};
    /**
     * Indexed by anim.getFrame() and stored as spriteSize, which update adds to y on the following
     * tick together with velY; a tick with spriteSize -12 and velY -4 moves y up by 16.
     */
    static byte[] jumpOffsets = {-12, -8, -6, -4, -2, 0, 0, 0};   // Y offset for jump arc
    /**
     * Read the same way in STATE_FALL; y is clamped to maxY after each addition.
     */
    static byte[] fallOffsets = {0, 0, 2, 4, 6, 8, 12, 0};  // Y offset for fall
    static byte[] singleFrame = {0};
    static byte[] seqIdle = {0, 1, 2};
    /**
     * Shared by the three airborne body animations and their overlays, so body and overlay frames
     * stay aligned.
     */
    static byte[] airFrames = {0, 0, 0, 0, 1, 1};
    static byte[] seqJump = {2, 2, 3, 3};
    static byte[] seqAttack = {4, 5, 6, 7, 7, 7};
    static byte[] seqHold = {7};
    static byte[] seqStill = {0};

    // animation sequences
    Animation idleSprite;
    Animation walkSprite;
    Animation crouchSprite;
    Animation standSprite;
    Animation dashSprite;
    Animation jumpSprite;
    Animation fallSprite;
    Animation landSprite;
    Animation hitSprite;
    Animation attackSprite;
    Animation deadSprite;
    /**
     * Drawn and looped only while in STATE_LAND.
     */
    Animation effectSprite;
    /**
     * Drawn at a fixed screen y, 183 or 194, whatever the hero's y is.
     */
    Animation auraSprite;
    /**
     * Centered sprite shown in STATE_IDLE once the wait is over; draw advances it, not update.
     */
    Animation shadowSprite;
    Animation overlaySprite;    // active variant overlay

    private byte facing;    // picks the horizontal velocity sign in STATE_DASH/HIT/ATTACK
    /**
     * Counts from 0 to 51. Up to 50 it only increments; past 50 the idle animation runs.
     * STATE_WALK resets it to 0.
     */
    private byte waitCounter = 0;    // idle wait before first move
    private final byte initialHealth = 50;

    // reward multiplier, in tenths
    static int scoreBase = 10;

    /**
     * Starts at x 20, y maxY and depth 20. The STATE_IDLE entry then dereferences idleSprite and
     * shadowSprite, so both must already be built when this constructor reaches setState.
     */
    Hero(FootballGameCanvas aGame) {
        super(aGame);
        setX(20);
        setY(maxY);
        setDepth(20);
        setState(STATE_IDLE);
    }

    /**
     * Builds every body, effect and banner Animation from images held by the game. Where hit boxes
     * are given, they come as four parallel arrays of equal length holding x, y, width and height.
     */
    protected void initAnimations() {
        idleSprite = new Animation(Sprite.game.shootImg, frameDelayTable, 45, 64, (byte) 10);

        short[] boxXs = {11, 11};
        short[] boxYs = {16, 46};
        short[] boxWidths = {30, 24};
        short[] boxHeights = {29, 12};
        walkSprite = new Animation(Sprite.game.mashimaroImg, frameSeqA, 45, 61, (byte) 8, boxXs, boxYs, boxWidths, boxHeights);

        // crouchSprite and standSprite receive the same box array objects, so both share one
        // collision box.
        short[] boxXs2 = {4};
        short[] boxYs2 = {15};
        short[] boxWidths2 = {35};
        short[] boxHeights2 = {41};
        crouchSprite = new Animation(Sprite.game.mashimaroJumpImg, frameSeqB, 45, 60, (byte) 5, boxXs2, boxYs2, boxWidths2, boxHeights2);

        standSprite = new Animation(Sprite.game.mashimaroJumpImg, frameSeqC, 45, 60, (byte) 5, boxXs2, boxYs2, boxWidths2, boxHeights2);

        short[] boxXs3 = {5, 39};
        short[] boxYs3 = {8, 34};
        short[] boxWidths3 = {32, 10};
        short[] boxHeights3 = {38, 8};
        dashSprite = new Animation(Sprite.game.mashimaroSleekImg, singleFrame, 52, 47, (byte) 1, boxXs3, boxYs3, boxWidths3, boxHeights3);

        // ─ land impact effect ─
        effectSprite = new Animation(Sprite.game.sleekSmokeImg, seqIdle, 34, 37, (byte) 3);
        jumpSprite = new Animation(Sprite.game.hit1Img, airFrames, 45, 53, (byte) 2);
        fallSprite = new Animation(Sprite.game.hit2Img, airFrames, 52, 62, (byte) 2);
        landSprite = new Animation(Sprite.game.hit3Img, airFrames, 63, 65, (byte) 2);
        hitSprite = new Animation(Sprite.game.shootImg, seqJump, 45, 64, (byte) 10);
        attackSprite = new Animation(Sprite.game.shootImg, seqAttack, 45, 64, (byte) 10);
        deadSprite = new Animation(Sprite.game.shootImg, seqHold, 45, 64, (byte) 10);
        auraSprite = new Animation(Sprite.game.shadowImg, seqStill, 34, 7, (byte) 1);
        // The banner animation steps through the 33-entry frameIndexTable.
        shadowSprite = new Animation(Sprite.game.startImg, frameIndexTable, 102, 34, (byte) 3);
    }

    /**
     * Called once per tick. Each branch advances anim and either moves the hero or hands off to
     * setState when the animation ends. Afterwards the overlay copies the body frame so the tint
     * stays in step.
     */
    protected void update() {
        switch (state) {
            case STATE_IDLE:
                // Any nonzero gameMode forces the counter past the wait on every tick, so the idle
                // animation starts at once.
                if (Sprite.game.gameMode != 0) {
                    waitCounter = 51;
                }
                // With gameMode 0, the counter climbs from 0 to 51 over 51 ticks; the early break
                // keeps the animation frozen until then.
                if (waitCounter <= 50) {
                    waitCounter++;
                    break;
                }
                // Always true when reached, since the branch above breaks for every value up to
                // 50.
                if (waitCounter > 50) {
                    anim.nextFrame();
                    if (anim.isFinished()) {
                        setState(STATE_WALK);
                    }
                }
                break;
            case STATE_WALK:
                anim.nextFrame();
                if (anim.isFinished()) {
                    anim.wrapFrame();
                }
                // Drives levelScene speed through a repeating 11-tick cycle of 1, 3, 5, 7, 9, 7,
                // 5, 3, 1, -1, 0. Phase 1 adds 2 until speed + 1 exceeds 8, which happens at 9,
                // then drops to 7. Phase 2 subtracts 2 until speed - 1 goes below 0, which happens
                // at -1, then sets 0.
                if (phase == 0) {
                    Sprite.game.levelScene.setVelX(moveStep / 2);
                    phase = 1;
                } else {
                    switch (phase) {
                        case 1: {
                            if (Sprite.game.levelScene.getVelX() + moveStep / 2 > 8) {
                                Sprite.game.levelScene.setVelX(Sprite.game.levelScene.getVelX() - moveStep);
                                phase = 2;
                            } else {
                                Sprite.game.levelScene.setVelX(Sprite.game.levelScene.getVelX() + moveStep);
                            }
                            break;
                        }
                        case 2: {
                            if (Sprite.game.levelScene.getVelX() - moveStep / 2 < 0) {
                                Sprite.game.levelScene.setVelX(0);
                                phase = 0;
                            } else {
                                Sprite.game.levelScene.setVelX(Sprite.game.levelScene.getVelX() - moveStep);
                            }
                            break;
                        }
                    }
                }
                break;
            case STATE_JUMP:
                anim.nextFrame();
                // Once the jump frames run out, the fall starts without moving y on that tick.
                if (anim.isFinished()) {
                    setState(STATE_FALL);
                } else {
                    // y moves by the offset stored on the previous tick before the offset for the
                    // current frame is stored.
                    y += velY;
                    y += spriteSize;
                    setSpriteSize(jumpOffsets[anim.getFrame()]);
                }
                break;
            case STATE_FALL:
                anim.nextFrame();
                // spriteSize is cleared after the switch to STATE_WALK so the last fall offset is
                // not carried into a later state.
                if (anim.isFinished()) {
                    setState(STATE_WALK);
                    setSpriteSize(0);
                } else {
                    y += velY;
                    y += spriteSize;
                    if (y > maxY) {
                        y = maxY;
                    }
                    setSpriteSize(fallOffsets[anim.getFrame()]);
                }
                break;
            case STATE_LAND:
                anim.nextFrame();
                effectSprite.nextFrame();
                // The impact effect loops for as long as the slide lasts.
                if (effectSprite.isFinished()) {
                    effectSprite.wrapFrame();
                }
                if (anim.isFinished()) {
                    // While takeKey reports the down bit, the slide animation restarts; otherwise
                    // y returns from the slide height of 140 to 126.
                    if (Sprite.game.takeKey(FootballGameCanvas.KEY_BIT_DOWN)) {
                        anim.wrapFrame();
                    } else {
                        setY(126);
                        setState(STATE_WALK);
                    }
                }
                break;
            case STATE_DASH:
                anim.nextFrame();
                if (anim.isFinished()) {
                    // landed: either start the delayed follow-up or stop here
                    if (y >= 126 + slack) {
                        // When item 1 has value 2, ballBonus is below 3 and gameMode is 0, the
                        // hero holds the last frame and arms the 15-tick reset in STATE_CHARGE.
                        // The break skips this tick's movement.
                        if (Sprite.game.itemOwned[1] == 2 && Sprite.game.ballBonus < 3 && Sprite.game.gameMode == 0) {
                            anim.setFrame(anim.getFrameCount() - 1);
                            setState(STATE_CHARGE);
                            hasHit = true;
                            hitTimer = 0;
                            break;
                        }
                        // Otherwise motion stops and player2 is switched, and the hero waits in
                        // STATE_CHARGE without a timer. The last frame is set before setState
                        // because STATE_CHARGE leaves anim untouched.
                        setVelX(0);
                        setVelY(0);
                        anim.setFrame(anim.getFrameCount() - 1);
                        Sprite.game.player2.setAnimId((byte) 1);
                        Sprite.game.player2.setState((byte) 2);
                        setState(STATE_CHARGE);
                        break;
                    }
                    anim.wrapFrame();
                }
                // spriteSize adds a downward push that shrinks by 1 per tick. Starting from 3 with
                // velY 4, y grows by 7, 6, 5 and then 4 per tick until clamped at 133.
                x += velX;
                y += velY;
                y += spriteSize;
                if (y >= 126 + slack) {
                    y = 126 + slack;
                }
                if (spriteSize - 1 > 0) {
                    setSpriteSize(spriteSize - 1);
                } else {
                    setSpriteSize(0);
                }
                break;
            // Same landing logic as STATE_DASH, but the floor is 126 and the push starts at 8, so
            // y grows by 12, 11, 10 and so on.
            case STATE_HIT:
                anim.nextFrame();
                if (anim.isFinished()) {
                    if (y >= 126) {
                        if (Sprite.game.itemOwned[1] == 2 && Sprite.game.ballBonus < 3 && Sprite.game.gameMode == 0) {
                            anim.setFrame(anim.getFrameCount() - 1);
                            setState(STATE_CHARGE);
                            hasHit = true;
                            hitTimer = 0;
                            break;
                        }
                        setVelX(0);
                        setVelY(0);
                        anim.setFrame(anim.getFrameCount() - 1);
                        Sprite.game.player2.setAnimId((byte) 1);
                        Sprite.game.player2.setState((byte) 2);
                        setState(STATE_CHARGE);
                        break;
                    }
                    anim.wrapFrame();
                }
                x += velX;
                y += velY;
                y += spriteSize;
                if (y >= 126) {
                    y = 126;
                }
                if (spriteSize - 1 > 0) {
                    setSpriteSize(spriteSize - 1);
                } else {
                    setSpriteSize(0);
                }
                break;
            // Same landing logic again, with the 124 floor from slackNeg.
            case STATE_ATTACK:
                anim.nextFrame();
                if (anim.isFinished()) {
                    if (y >= 126 + slackNeg) {
                        if (Sprite.game.itemOwned[1] == 2 && Sprite.game.ballBonus < 3 && Sprite.game.gameMode == 0) {
                            anim.setFrame(anim.getFrameCount() - 1);
                            setState(STATE_CHARGE);
                            hasHit = true;
                            hitTimer = 0;
                            break;
                        }
                        setVelX(0);
                        setVelY(0);
                        anim.setFrame(anim.getFrameCount() - 1);
                        Sprite.game.player2.setAnimId((byte) 1);
                        Sprite.game.player2.setState((byte) 2);
                        setState(STATE_CHARGE);
                        break;
                    }
                    anim.wrapFrame();
                }
                x += velX;
                y += velY;
                y += spriteSize;
                if (y >= 126 + slackNeg) {
                    y = 126 + slackNeg;
                }
                if (spriteSize - 1 > 0) {
                    setSpriteSize(spriteSize - 1);
                } else {
                    setSpriteSize(0);
                }
                break;
            // Loops indefinitely; no transition leaves this state inside update.
            case STATE_SPECIAL:
                anim.nextFrame();
                if (anim.isFinished()) {
                    anim.wrapFrame();
                }
                break;
            case STATE_DEAD:
                anim.nextFrame();
                // Holds the last frame. bonusRound is true only when nextRandom() % 2 is 0 and
                // gameMode is 0.
                if (anim.isFinished()) {
                    anim.setFrame(anim.getFrameCount() - 1);
                    if (GameResources.nextRandom() % 2 != 0 || Sprite.game.gameMode != 0) {
                        bonusRound = false;
                    } else {
                        bonusRound = true;
                    }
                    // STATE_RETREAT follows only for a bonus round with a variant that is neither
                    // -1 nor 1; every other case sends levelScene to 6 and plays STATE_WIN.
                    if (variant != -1 && variant != 1 && bonusRound) {
                        setState(STATE_RETREAT);
                    } else {
                        Sprite.game.levelScene.setState((byte) 6);
                        setState(STATE_WIN);
                    }
                }
                break;
            case STATE_WIN:
                anim.nextFrame();
                if (anim.isFinished()) {
                    setState(STATE_SPECIAL);
                }
                break;
            case STATE_CHARGE: {
                // Without an armed timer, this state only waits for some other code to call
                // setState.
                if (hasHit) {
                    hitTimer++;
                    if (hitTimer >= 15) {
                        hasHit = false;
                        hitTimer = 0;
                        // After 15 ticks the runner respawns at x 250 and the hero returns to x
                        // 20, y 126. State 2 is STATE_WALK's value. Flag 0 means a later
                        // STATE_DASH, STATE_HIT or STATE_ATTACK keeps the existing velX instead of
                        // setting ±2.
                        Sprite.game.runner.respawn();
                        Sprite.game.runner.x = 250;
                        Sprite.game.hero.setX(20);
                        Sprite.game.hero.setY(126);
                        Sprite.game.hero.setDepth(20);
                        Sprite.game.hero.setFlag((byte) 0);
                        Sprite.game.hero.setState((byte) 2);
                    }
                }
                break;
            }
        }
        // overlaySprite stays null until the first setVariant call.
        if (overlaySprite != null) {
            overlaySprite.setFrame(anim.getFrame());
        }
    }

    /**
     * The first itemOwned slot from 0 to 3 holding 2 picks the variant. If none matches, the
     * static variant keeps its previous value, and any value other than -1 rebuilds the overlay
     * for aState.
     */
    public final void setState(byte aState) {
        super.setState(aState);
        if (Sprite.game.itemOwned[0] == 2) {
            variant = 0;
        } else if (Sprite.game.itemOwned[1] == 2) {
            variant = 1;
        } else if (Sprite.game.itemOwned[2] == 2) {
            variant = 2;
        } else if (Sprite.game.itemOwned[3] == 2) {
            variant = 3;
        }
        if (variant != -1) {
            setVariant(aState, variant);
        }
        switch (state) {
            // Repositions the hero and restarts both the idle animation and the banner animation;
            // waitCounter is not touched here.
            case STATE_IDLE:
                setX(20);
                setY(maxY);
                anim = idleSprite;
                anim.reset();
                shadowSprite.reset();

                Sprite.game.levelScene.setState((byte) 1);
                break;
            case STATE_WALK:
                // Zeroing the counter here makes the next STATE_IDLE slide its banner in from the
                // left again.
                waitCounter = 0;
                Sprite.game.levelScene.setState((byte) 2);
                // update does not add velX to x in STATE_WALK; only levelScene moves.
                setVelX(10);
                setVelY(0);
                anim = walkSprite;
                anim.reset();
                break;
            case STATE_JUMP:
                // levelScene enters 3 only when the runner's state is 2; STATE_FALL advances it to
                // 4 only from 3.
                if (Sprite.game.runner.getState() == 2) {
                    Sprite.game.levelScene.setState((byte) 3);
                }
                setVelY(-4);
                anim = crouchSprite;
                anim.reset();
                // Seeds spriteSize from the reset frame so the first update tick already carries
                // an arc offset.
                setSpriteSize(jumpOffsets[anim.getFrame()]);
                break;
            case STATE_FALL:
                if (Sprite.game.levelScene.getState() == 3) {
                    Sprite.game.levelScene.setState((byte) 4);
                }
                setVelY(4);
                anim = standSprite;
                anim.reset();
                setSpriteSize(fallOffsets[anim.getFrame()]);
                break;
            case STATE_LAND:
                Sprite.game.levelScene.setState((byte) 2);
                setVelX(10);
                setVelY(0);
                // The slide is drawn 14 px lower than standing; update puts y back to 126 when the
                // slide ends.
                setY(140);
                anim = dashSprite;
                anim.reset();
                effectSprite.reset();
                break;
            case STATE_DASH:
                Sprite.game.levelScene.setState((byte) 9);
                // Only flag 2 (velX 2) or flag 1 (velX -2) changes velX. Any other flag leaves the
                // previous value, such as 10 from STATE_WALK, and update adds it to x.
                if (getFlag() == 2) {
                    setVelX(2);
                } else if (getFlag() == 1) {
                    setVelX(-2);
                }
                setVelY(4);
                anim = jumpSprite;
                anim.reset();
                setSpriteSize(3);
                break;
            case STATE_HIT:
                Sprite.game.levelScene.setState((byte) 9);
                if (getFlag() == 2) {
                    setVelX(2);
                } else if (getFlag() == 1) {
                    setVelX(-2);
                }
                setVelY(4);
                anim = fallSprite;
                anim.reset();
                setSpriteSize(8);
                break;
            case STATE_ATTACK:
                Sprite.game.levelScene.setState((byte) 9);
                if (getFlag() == 2) {
                    setVelX(2);
                } else if (getFlag() == 1) {
                    setVelX(-2);
                }
                setVelY(4);
                anim = landSprite;
                anim.reset();
                setSpriteSize(3);
                break;
            case STATE_SPECIAL:
                setX(10);
                // Places the hero at groundY's value of 136 for the final looping pose.
                setY(136);
                anim = deadSprite;
                anim.reset();
                break;
            case STATE_DEAD:
                anim = hitSprite;
                anim.reset();
                break;
            case STATE_WIN:
                anim = attackSprite;
                anim.reset();
                break;
            // Computes the round's reward once, on entry. bonusRound with variant 0, 2 or 3 raises
            // the multiplier to 15, 14 or 12 tenths; variant 1 or no bonus keeps 10.
            case STATE_RELEASE:
                scoreBase = 10;
                if (bonusRound) {
                    if (variant == 0) {
                        scoreBase = 15;
                    } else if (variant == 2) {
                        scoreBase = 14;
                    } else if (variant == 3) {
                        scoreBase = 12;
                    }
                }
                // Multiply before dividing so the tenths survive integer division. With
                // shootScore 500, ballScore 3 and scoreBase 15, totalScore gains 750 + 450.
                Sprite.game.totalScore += Sprite.game.shootScore * scoreBase / 10;
                Sprite.game.totalScore += 100 * Sprite.game.ballScore * scoreBase / 10;
                if (Sprite.game.gameMode == 0) {
                    Sprite.game.coinsAtStart = Sprite.game.coins;
                    // Coins are the scaled total divided by 100. With shootScore 500, ballScore 3
                    // and scoreBase 15, (500 + 300) × 15 / 10 / 100 gives 12 coins; with scoreBase
                    // 10 it gives 8. The pre-award balance is kept in coinsAtStart.
                    Sprite.game.coins += (Sprite.game.shootScore + 100 * Sprite.game.ballScore) * scoreBase / 10 / 100;
                }
                // The cap and the save run in every game mode, even when no coins were awarded.
                if (Sprite.game.coins >= 10000) {
                    Sprite.game.coins = 9999;
                }
                GameResources.saveSettings();
                break;
            case STATE_RETREAT:
                Sprite.game.soundPlayer.playTrack(5);
                Sprite.game.levelScene.setState((byte) 8);
                break;
        }
    }

    /**
     * Stores aDirection as the variant and allocates a new overlay Animation each call. Each
     * overlay uses the same frame sequence as the body animation for aState, so update's frame
     * copy lines them up, and attackOffset places it below y. States without a case keep the
     * previous overlay and offset.
     */
    public void setVariant(byte aState, byte aDirection) {
        variant = aDirection;
        switch (aState) {
            case STATE_IDLE:
                overlaySprite = new Animation(Sprite.game.shootShirtImg, frameDelayTable, 45, 29, (byte) 10);
                attackOffset = 33;
                overlaySprite.reset();
                break;
            case STATE_WALK:
                overlaySprite = new Animation(Sprite.game.mashimaroShirtImg, frameSeqA, 45, 24, (byte) 8);
                attackOffset = 32;
                overlaySprite.reset();
                break;
            case STATE_JUMP:
                overlaySprite = new Animation(Sprite.game.mashimaroJumpShirtImg, frameSeqB, 45, 23, (byte) 5);
                attackOffset = 31;
                overlaySprite.reset();
                break;
            case STATE_FALL:
                overlaySprite = new Animation(Sprite.game.mashimaroJumpShirtImg, frameSeqC, 45, 23, (byte) 5);
                attackOffset = 31;
                overlaySprite.reset();
                break;
            case STATE_LAND:
                overlaySprite = new Animation(Sprite.game.mashimaroSleekShirtImg, singleFrame, 52, 21, (byte) 1);
                attackOffset = 24;
                overlaySprite.reset();
                break;
            case STATE_DASH:
                overlaySprite = new Animation(Sprite.game.hitShirt1Img, airFrames, 45, 20, (byte) 2);
                attackOffset = 30;
                overlaySprite.reset();
                break;
            case STATE_HIT:
                overlaySprite = new Animation(Sprite.game.hitShirt2Img, airFrames, 52, 25, (byte) 2);
                attackOffset = 33;
                overlaySprite.reset();
                break;
            case STATE_ATTACK:
                overlaySprite = new Animation(Sprite.game.hitShirt3Img, airFrames, 63, 35, (byte) 2);
                attackOffset = 28;
                overlaySprite.reset();
                break;
            case STATE_SPECIAL:
                overlaySprite = new Animation(Sprite.game.shootShirtImg, seqHold, 45, 29, (byte) 10);
                attackOffset = 33;
                overlaySprite.reset();
                break;
            case STATE_DEAD:
                overlaySprite = new Animation(Sprite.game.shootShirtImg, seqJump, 45, 29, (byte) 10);
                attackOffset = 33;
                overlaySprite.reset();
                break;
            case STATE_WIN:
                overlaySprite = new Animation(Sprite.game.shootShirtImg, seqAttack, 45, 29, (byte) 10);
                attackOffset = 33;
                overlaySprite.reset();
                break;
        }
    }

    /**
     * Calls drawSprite for the landing effect, the ground sprite, the body, the overlay and the
     * banner, in that order, each time at the current x and y.
     */
    protected void draw(Graphics g) {
        if (getState() == Hero.STATE_LAND) {
            // The effect sits left of the hero: its right edge is 12 px past x and it is drawn 10
            // px below y.
            Sprite.game.drawSprite(g, effectSprite.getImage(), x - effectSprite.getFrameWidth() + 12, y + 10, effectSprite.getSrcX(), effectSprite.getSrcY(), effectSprite.getFrameWidth(), effectSprite.getFrameHeight(), depth, 0);
        }
        // The aura row depends on game state 5 or 6, or on returnScene 5 or 6 while in state 21 or
        // 25.
        if (Sprite.game.getState() == 5 || Sprite.game.getState() == 25 && Sprite.game.returnScene == 5 || Sprite.game.getState() == 21 && Sprite.game.returnScene == 5) {
            Sprite.game.drawSprite(g, auraSprite.getImage(), x + 5, 183, auraSprite.getSrcX(), auraSprite.getSrcY(), auraSprite.getFrameWidth(), auraSprite.getFrameHeight(), depth, 0);
        } else if (Sprite.game.getState() == 6 || Sprite.game.getState() == 25 && Sprite.game.returnScene == 6 || Sprite.game.getState() == 21 && Sprite.game.returnScene == 6) {
            Sprite.game.drawSprite(g, auraSprite.getImage(), x + 2, 194, auraSprite.getSrcX(), auraSprite.getSrcY(), auraSprite.getFrameWidth(), auraSprite.getFrameHeight(), depth, 0);
        }
        Sprite.game.drawSprite(g, anim.getImage(), x, y, anim.getSrcX(), anim.getSrcY(), anim.getFrameWidth(), anim.getFrameHeight(), depth, 0);
        // The overlay strip stacks one row per variant. With variant 2 and a frame height of 29,
        // the source starts 58 px below srcY.
        if (overlaySprite != null && variant != -1) {
            Sprite.game.drawSprite(g, overlaySprite.getImage(), x, y + attackOffset, overlaySprite.getSrcX(), overlaySprite.getSrcY() + overlaySprite.getFrameHeight() * variant, overlaySprite.getFrameWidth(), overlaySprite.getFrameHeight(), depth, 0);
        }
        // The banner slides in from the left as waitCounter climbs: offset is waitCounter × 8, so
        // 0 at entry and 408 once the counter reaches 51. In a practice mode, the counter jumps
        // straight to 51 and the banner appears at its final place.
        int offset = waitCounter * moveStep * 4;
        // The turn image is cut into a left half and a right half with the round digits between
        // them. numImg holds ten equal cells, and cell n starts at n × width / 10.
        if (state == Hero.STATE_IDLE) {
            // Round 10 draws two digits, tens and units, and shifts the left half another 24 px
            // left to make room. Other rounds draw only roundNo % 10.
            if (Sprite.game.roundNo == 10) {
                Sprite.game.drawSprite(g, Sprite.game.turnImg, offset - Sprite.game.turnImg.getWidth() - 24 - fallRange - 2, (Sprite.game.screenHeight - Sprite.game.turnImg.getHeight()) / 2, 0, 0, Sprite.game.turnImg.getWidth() / 2, Sprite.game.turnImg.getHeight(), 0, 0);
                Sprite.game.drawSprite(g, Sprite.game.numImg, offset - Sprite.game.turnImg.getWidth() / 2 - 24 - fallRange, (Sprite.game.screenHeight - Sprite.game.numImg.getHeight()) / 2, Sprite.game.roundNo / 10 * (Sprite.game.numImg.getWidth() / 10), 0, Sprite.game.numImg.getWidth() / 10, Sprite.game.numImg.getHeight(), 0, 0);
                Sprite.game.drawSprite(g, Sprite.game.numImg, offset - Sprite.game.turnImg.getWidth() / 2 - fallRange, (Sprite.game.screenHeight - Sprite.game.numImg.getHeight()) / 2, Sprite.game.roundNo % 10 * (Sprite.game.numImg.getWidth() / 10), 0, Sprite.game.numImg.getWidth() / 10, Sprite.game.numImg.getHeight(), 0, 0);
                Sprite.game.drawSprite(g, Sprite.game.turnImg, offset - Sprite.game.turnImg.getWidth() / 2, (Sprite.game.screenHeight - Sprite.game.turnImg.getHeight()) / 2, Sprite.game.turnImg.getWidth() / 2, 0, Sprite.game.turnImg.getWidth() / 2, Sprite.game.turnImg.getHeight(), 0, 0);
            } else {
                Sprite.game.drawSprite(g, Sprite.game.turnImg, offset - Sprite.game.turnImg.getWidth() - fallRange - 2, (Sprite.game.screenHeight - Sprite.game.turnImg.getHeight()) / 2, 0, 0, Sprite.game.turnImg.getWidth() / 2, Sprite.game.turnImg.getHeight(), 0, 0);
                Sprite.game.drawSprite(g, Sprite.game.numImg, offset - Sprite.game.turnImg.getWidth() / 2 - fallRange, (Sprite.game.screenHeight - Sprite.game.numImg.getHeight()) / 2, Sprite.game.roundNo % 10 * (Sprite.game.numImg.getWidth() / 10), 0, Sprite.game.numImg.getWidth() / 10, Sprite.game.numImg.getHeight(), 0, 0);
                Sprite.game.drawSprite(g, Sprite.game.turnImg, offset - Sprite.game.turnImg.getWidth() / 2, (Sprite.game.screenHeight - Sprite.game.turnImg.getHeight()) / 2, Sprite.game.turnImg.getWidth() / 2, 0, Sprite.game.turnImg.getWidth() / 2, Sprite.game.turnImg.getHeight(), 0, 0);
            }
            // After the wait, the banner sprite is drawn centered on screen. It advances once per
            // draw call, not per update, and pauses while the game state is 21.
            if (waitCounter > 50) {
                Sprite.game.drawSprite(g, shadowSprite.getImage(), (Sprite.game.screenWidth - shadowSprite.getFrameWidth()) / 2, (Sprite.game.screenHeight - shadowSprite.getFrameHeight()) / 2, shadowSprite.getSrcX(), shadowSprite.getSrcY(), shadowSprite.getFrameWidth(), shadowSprite.getFrameHeight(), depth, 0);
                if (Sprite.game.getState() != 21) {
                    shadowSprite.nextFrame();
                    if (shadowSprite.isFinished()) {
                        shadowSprite.setFrame(shadowSprite.getFrameCount() - 1);
                    }
                }
            }
        }
    }

    /**
     * Returns facing. STATE_DASH, STATE_HIT and STATE_ATTACK check it for 2 or 1, and
     * STATE_CHARGE's reset sets it to 0.
     */
    public byte getFlag() {
        return facing;
    }

    /**
     * Takes effect on velX the next time setState enters STATE_DASH, STATE_HIT or STATE_ATTACK.
     */
    public void setFlag(byte aFlag) {
        facing = aFlag;
    }
}
