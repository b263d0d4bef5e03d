/*
 * Plays whole games through the canvas with two small players. dribble answers the nearest
 * obstacle each frame, and shoot kicks while the thrown bottle is in a fixed x window. Each test
 * seeds GameResources' random generator so the obstacles and throws repeat from run to run, then
 * reads scores and sprite states from the game's fields by reflection. It checks the totals
 * against the rankings tables and the saved setup record.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 3, 4 and 5: the competition and the two practices, played through the canvas's keys. */
public class PlayTest
{
  static final String CANVAS = "FootballGameCanvas";

  /**
   * Reflected numeric fields come back as Byte, Integer or Long, so they are widened through
   * Number.
   */
  static int number(Object value)
  {
    return ((Number) value).intValue();
  }

  static int state(Object sprite) throws Exception
  {
    return number(Phone.call(sprite, "getState"));
  }

  static int total(Phone phone) throws Exception
  {
    return number(phone.game(CANVAS, "totalScore"));
  }

  /** One dribble frame as a player: jump the low obstacles, crouch under the high one. */
  static void dribble(Phone phone) throws Exception
  {
    Object hero = phone.get("hero");
    Object runner = phone.get("runner");
    // gap is the obstacle's x minus the hero's x, and it stays positive while the obstacle is
    // still ahead.
    int gap = number(Phone.get(runner, "x")) - number(Phone.get(hero, "x"));
    // When the hero is in state 2 and the obstacle is less than 60 ahead, runner state 0 is
    // treated as the high obstacle and DOWN is held to crouch; any other runner state gets an UP
    // press to jump.
    if (state(hero) == 2 && gap > 0 && gap < 60)
    {
      if (state(runner) == 0)
        phone.hold(Phone.DOWN);
      else
        phone.press(Phone.UP);
    }
    else if (state(hero) == 5 && gap < -80)
      phone.release(Phone.DOWN);
    // Each call runs one frame, and a press adds one more, so loops advance the game about one
    // frame per iteration.
    phone.frame();
  }

  /** One shot frame as a player: kick when the thrown bottle will meet the ball. */
  static void shoot(Phone phone) throws Exception
  {
    Object bottle = phone.get("ball");
    int x = number(Phone.get(bottle, "x"));
    // x is in the game's scaled units, so 700000 to 760000 is a narrow window of the flight; FIRE
    // is pressed only while the bottle is flying (state 1) and before the round's result (hero
    // state 13).
    if (state(bottle) == 1 && x > 700000 && x < 760000 && state(phone.get("hero")) != 13)
      phone.press(Phone.FIRE);
    phone.frame();
  }

  @Test
  public void competitionPlaysTenRoundsToTheRankingAndRestarts() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.seed(3);
    phone.play(0, true);
    for (int round = 1; round <= 10; round++)
    {
      assertEquals(round, number(phone.game(CANVAS, "roundNo")));
      int before = total(phone);
      Object hero = phone.get("hero");
      // Each round gets up to 3000 frames: in state 5 the hero dribbles, in any other state he
      // shoots, until the hero reaches state 13.
      for (int i = 0; i < 3000 && state(hero) != 13; i++)
      {
        if (phone.state() == 5)
          dribble(phone);
        else
          shoot(phone);
      }
      assertEquals(13, state(hero));
      int passed = number(phone.game(CANVAS, "ballScore"));
      int shot = number(phone.game(CANVAS, "shootScore"));
      assertTrue(shot >= 0 && shot <= 1000);
      // For example, a shot of 650 and 4 obstacles passed add 650 + 400 = 1050 to the total.
      assertEquals(before + shot + 100 * passed, total(phone)); // no shirt: x1.0
      long coins = (Long) phone.game(CANVAS, "coins");
      // Coins are saved at the end of each round, so index 10 of the setup record matches the
      // field.
      assertEquals(coins, ((int[]) Phone.call(phone.type("GameResources"), "accessRecordStore", true, null, "setup"))[10]);
      // FIRE leaves the result for the next round; after the tenth, the final scene is state 11.
      phone.press(Phone.FIRE);
    }
    assertEquals(11, phone.state());
    // A total of 6000 or more draws linjiangtaiImg, and forcing 5999 draws bgfalseImg, so 6000 is
    // the dividing score.
    assertTrue(total(phone) >= 6000);
    phone.frame();
    assertTrue(MenuTest.shows(phone.screen, (Image) phone.game(CANVAS, "linjiangtaiImg"))); // the award
    Phone.set(phone.type(CANVAS), "totalScore", 5999);
    phone.frame();
    assertTrue(MenuTest.shows(phone.screen, (Image) phone.game(CANVAS, "bgfalseImg"))); // lost
    Phone.set(phone.type(CANVAS), "totalScore", 6543);

    phone.press(Phone.SOFT_LEFT); // pause in the final scene
    assertEquals(21, phone.state());
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(11, phone.state());
    // FIRE in the final scene opens name entry, state 20, with nameEditing on.
    phone.press(Phone.FIRE);
    assertEquals(20, phone.state());
    assertEquals(Boolean.TRUE, phone.get("nameEditing"));
    phone.press(Phone.DOWN); // A -> B
    phone.press(Phone.FIRE);
    phone.press(Phone.UP); // A -> space -> Z
    phone.press(Phone.UP);
    // Five RIGHT presses run past the last of the six letters and end editing, which leaves the
    // other letters at the starting A.
    for (int i = 0; i < 5; i++)
      phone.press(Phone.RIGHT);
    assertEquals(Boolean.FALSE, phone.get("nameEditing"));
    Object table = phone.get("scores");
    assertEquals("BZAAAA", ((String[]) Phone.get(table, "names"))[0]);
    assertEquals(6543, ((int[]) Phone.get(table, "scores"))[0]);

    // The right soft key leaves for state 22, where FIRE starts a new competition at round 1 with
    // the total reset to 0.
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(22, phone.state());
    phone.press(Phone.FIRE); // continue: a new competition
    assertEquals(5, phone.state());
    assertEquals(1, number(phone.game(CANVAS, "roundNo")));
    assertEquals(0, total(phone));
  }

  @Test
  public void dribblePracticeCountsPassesUntilTheRedCard() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.seed(7);
    phone.play(1, false);
    Object hero = phone.get("hero");
    Object runner = phone.get("runner");
    int passed = 0;
    while (passed < 6)
    {
      dribble(phone);
      int now = number(phone.game(CANVAS, "ballScore"));
      // The check runs only on the frame where the count first becomes 4, when the runner's
      // velocityY must be -11.
      if (now != passed && now == 4)
        assertEquals(-11, Phone.get(runner, "velocityY")); // every fourth pass speeds up
      passed = now;
    }
    // DOWN is released in case the loop left a crouch held, so the hero takes the next hits.
    phone.release(Phone.DOWN);
    for (int i = 0; i < 2000 && state(hero) != 13; i++)
      phone.frame(); // no more keys: a yellow card, then the red card
    assertEquals(13, state(hero));
    passed = number(phone.game(CANVAS, "ballScore"));
    phone.press(Phone.FIRE);
    assertEquals(20, phone.state());
    // The dribble table stores ten points per obstacle passed.
    assertEquals(passed * 10, ((int[]) Phone.get(phone.get("scoresB"), "scores"))[0]);
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(22, phone.state());
    // DOWN then FIRE picks the second option, which goes back to the main menu.
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE); // back to the menu
    assertEquals(4, phone.state());
  }

  @Test
  public void shootingPracticeSumsTenHits() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.seed(5);
    phone.play(2, false);
    Object hero = phone.get("hero");
    Object bottle = phone.get("ball");
    for (int practice = 0; practice < 2; practice++) // the second is continued from the first
    {
      int hits = 0, sum = 0;
      boolean scoring = false;
      for (int i = 0; i < 8000 && state(hero) != 13; i++)
      {
        shoot(phone);
        // Bottle state 4 marks a hit, and scoring keeps a hit that lasts several frames from being
        // counted twice.
        if (state(bottle) == 4 && !scoring)
        {
          hits++;
          sum += number(phone.game(CANVAS, "shootScore"));
        }
        scoring = state(bottle) == 4;
      }
      assertEquals(13, state(hero));
      // The practice ends after ten hits, and its total equals the sum of their points.
      assertEquals(10, hits);
      assertEquals(sum, total(phone));
      phone.press(Phone.FIRE);
      assertEquals(20, phone.state());
      Object table = phone.get("scoresC");
      // lastIndex is the row the latest addScore used, so the check holds whatever rank the score
      // reached.
      assertEquals(sum, ((int[]) Phone.get(table, "scores"))[number(Phone.get(table, "lastIndex"))]);
      phone.press(Phone.SOFT_RIGHT);
      // Continue restarts the practice in state 6 for the second pass of the loop.
      phone.press(Phone.FIRE); // continue
      assertEquals(6, phone.state());
    }
  }
}
