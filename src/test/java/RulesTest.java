/*
 * Checks single rules of the game by setting its fields and calling its methods directly through
 * Phone's reflection, each test from a fresh launch. Some tests play a short stretch and watch
 * sprite states frame by frame. Others place sprites by hand and call one method, such as a runner
 * update, an aim or a round result, then compare fields with worked numbers. The ranking, settings
 * and package tests work on the game's classes right after launch.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the jobs rest on, run on the game's own classes inside MicroEmulator. */
public class RulesTest
{
  static final String CANVAS = "FootballGameCanvas";

  /**
   * Plays a competition dribble without keys and tells, for each hit, whether the referee came
   * and whether he showed the red card, until the round ends.
   */
  static List<String> hits(boolean germanShirt) throws Exception
  {
    Phone phone = Phone.menu("memory");
    // Seed 11 fixes the obstacle sequence, so the runs with and without the shirt meet the same
    // hits.
    phone.seed(11);
    ((int[]) phone.game(CANVAS, "itemOwned"))[1] = 1; // bought
    // Two FIRE presses open the item screen; for the German shirt, two RIGHT presses select flag
    // 1.
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    if (germanShirt)
    {
      phone.press(Phone.RIGHT);
      phone.press(Phone.RIGHT); // worn
    }
    // FIRE, DOWN and FIRE start the competition with hints off.
    phone.press(Phone.FIRE);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    phone.until(5, 200);
    Object hero = phone.get("hero");
    // The referee counts as come once his state leaves 1, and his animation 2 counts as the red
    // card.
    Object referee = phone.get("player2");
    List<String> hits = new ArrayList<String>();
    int counted = 0;
    boolean came = false, red = false;
    for (int i = 0; i < 3000 && PlayTest.state(hero) != 13; i++)
    {
      phone.frame();
      came |= PlayTest.state(referee) != 1;
      red |= PlayTest.number(Phone.call(referee, "getAnimId")) == 2;
      int count = PlayTest.number(phone.get("ballBonus"));
      // && binds tighter than ||, so a hit is recorded when the hero is back in state 2 with
      // ballBonus above the last count, or when the round ends.
      if (PlayTest.state(hero) == 2 && count > counted || PlayTest.state(hero) == 13)
      {
        hits.add(red ? "red" : came ? "yellow" : "absorbed");
        // The flags reset after each hit, so each entry reflects only what happened since the one
        // before.
        came = red = false;
        counted = count;
      }
    }
    return hits;
  }

  @Test
  public void secondHitIsTheRedCardUnlessTheGermanShirtAbsorbsTwo() throws Exception
  {
    // Without the shirt, the first hit brings a yellow card and the second the red; the German
    // shirt absorbs the first two, so the red comes on the fourth hit.
    assertEquals(Arrays.asList("yellow", "red"), hits(false));
    assertEquals(Arrays.asList("absorbed", "absorbed", "yellow", "red"), hits(true));
  }

  @Test
  public void heldDownKeepsTheCrouchAndUpJumps() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.play(1, false);
    Object hero = phone.get("hero");
    // A limit of one frame only confirms state 5, which play has already waited for.
    phone.until(5, 1); // wait for the walk
    for (int i = 0; i < 200 && PlayTest.state(hero) != 2; i++)
      phone.frame();
    Phone.set(phone.get("runner"), "x", 1000); // keep the obstacle away
    // A held DOWN keeps hero state 5 for 40 frames; after release the hero is back in 2 within 10
    // frames, and an UP press gives 3 on the press's own frame.
    phone.hold(Phone.DOWN);
    phone.frames(40);
    assertEquals(5, PlayTest.state(hero));
    phone.release(Phone.DOWN);
    phone.frames(10);
    assertEquals(2, PlayTest.state(hero));
    phone.press(Phone.UP);
    assertEquals(3, PlayTest.state(hero));
  }

  @Test
  public void hintsShowOncePerObstacleKindAndRetire() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.seed(3);
    phone.play(0, true);
    // Both live arrays are read once and watched each frame: triggered marks a hint on show, and
    // consumed a kind that has already been hinted.
    boolean[] triggered = (boolean[]) phone.get("triggered");
    boolean[] consumed = (boolean[]) phone.get("consumed");
    boolean[] shown = new boolean[3];
    for (int i = 0; i < 400 && phone.state() == 5; i++)
    {
      PlayTest.dribble(phone);
      for (int kind = 0; kind < 3; kind++)
      {
        shown[kind] |= triggered[kind];
        // While a kind is triggered, the hand image must be on screen.
        if (triggered[kind])
          assertTrue(MenuTest.shows(phone.screen, (javax.microedition.lcdui.Image) phone.game(CANVAS, "handImg")));
      }
    }
    // After the dribble, each of the three kinds has shown, is marked consumed and is no longer
    // triggered.
    for (int kind = 0; kind < 3; kind++)
    {
      assertTrue("kind " + kind, shown[kind]);
      assertTrue("kind " + kind, consumed[kind]);
      assertFalse("kind " + kind, triggered[kind]);
    }
  }

  @Test
  public void competitionObstaclesStopComingInTheLast220Pixels() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.play(0, false);
    Object runner = phone.get("runner");
    int limit = PlayTest.number(phone.get("scrollLimit"));

    // At 219 short of scrollLimit the runner past -200 is not brought back and keeps moving left;
    // at 220 short it comes back at x 200, so the cut-off is exactly 220.
    Phone.set(runner, "x", -200);
    Phone.set(phone.canvas, "scrollPos", limit - 219);
    Phone.call(runner, "update");
    assertTrue(PlayTest.number(Phone.get(runner, "x")) < -200);

    Phone.set(runner, "x", -200);
    Phone.set(phone.canvas, "scrollPos", limit - 220);
    Phone.call(runner, "update");
    assertEquals(200, Phone.get(runner, "x"));

    // In gameMode 1 the runner comes back even at scrollLimit itself.
    Phone.set(phone.type(CANVAS), "gameMode", (byte) 1); // practice: always
    Phone.set(runner, "x", -200);
    Phone.set(phone.canvas, "scrollPos", limit);
    Phone.call(runner, "update");
    assertEquals(200, Phone.get(runner, "x"));
  }

  /** Aims the bottle at the ball placed at row ballY, with targetX preset, and returns the points. */
  static int aim(Phone phone, int ballY, int targetX) throws Exception
  {
    Object bottle = phone.get("ball");
    Object ball = phone.get("levelScene");
    Phone.call(bottle, "setState", (byte) 1); // flying, on frame 0, which keeps targetX
    Phone.set(bottle, "y", 1025000); // its centre on the target's centre row, 115.5 px
    Phone.call(ball, "setState", (byte) 5);
    Phone.set(ball, "y", ballY);
    // targetX is static on Ball and carries over between calls; aimAt reads it and may clamp it,
    // as the shot test checks.
    Phone.set(phone.type("Ball"), "targetX", targetX);
    // aimAt writes the points into the canvas's static shootScore.
    Phone.call(bottle, "aimAt", ball);
    return PlayTest.number(phone.game(CANVAS, "shootScore"));
  }

  @Test
  public void shotScoresByDistanceFromTheTargetCentre() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.play(0, false);
    // Horizontal points fall linearly over 205000 units from this centre: 102500 off gives 500,
    // and 205000 off gives 0.
    int centreX = 1415000;
    // Ball at 108 px: 0.6375 px below the centre row, 25 of 1000 vertically.
    assertEquals(975, aim(phone, 108, centreX));
    assertEquals(1161375, phone.game("Ball", "targetY"));
    assertEquals(500, aim(phone, 108, centreX + 102500)); // half way to the edge
    assertEquals(0, aim(phone, 108, centreX + 205000)); // the edge
    assertEquals(0, aim(phone, 108, 2000000)); // clamped to the edge
    // 2000000 is clamped to the centre plus 205000, which is 1620000.
    assertEquals(1620000, phone.game("Ball", "targetX"));
    assertEquals(0, aim(phone, 0, centreX)); // far off: clamped to the bottom row
    // A far ball is clamped to the bottom row, 1410000.
    assertEquals(1410000, phone.game("Ball", "targetY"));
  }

  @Test
  public void roundResultAddsBoostedScoresAndCoinsAndSaves() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.play(0, false);
    Class canvas = phone.type(CANVAS);
    Object hero = phone.get("hero");
    // Inputs: a shot of 500, 3 obstacles passed, 100 coins, the Brazil shirt as variant 0, and
    // bonusRound on.
    Phone.set(canvas, "totalScore", 0);
    Phone.set(canvas, "shootScore", 500);
    Phone.set(canvas, "ballScore", 3);
    Phone.set(canvas, "coins", 100L);
    Phone.set(phone.type("Hero"), "variant", (byte) 0); // Brazil: x1.5 on a special shot
    Phone.set(phone.type("Hero"), "bonusRound", true);
    // Setting the hero to state 13 settles the round: the x1.5 boost turns the shot's 500 into 750
    // and the passes' 300 into 450, so the total is 1200, and coins rise from 100 to 112 and are
    // saved at setup index 10.
    Phone.call(hero, "setState", (byte) 13);
    assertEquals(750 + 450, phone.game(CANVAS, "totalScore"));
    assertEquals(112L, phone.game(CANVAS, "coins"));
    assertEquals(112, MenuTest.setup(phone)[10]);

    // With bonusRound off there is no boost, so 1200 + 500 + 300 = 2000, and coins from 9995 stop
    // at 9999.
    Phone.set(phone.type("Hero"), "bonusRound", false);
    Phone.set(canvas, "coins", 9995L);
    Phone.call(hero, "setState", (byte) 13);
    assertEquals(1200 + 500 + 300, phone.game(CANVAS, "totalScore"));
    assertEquals(9999L, phone.game(CANVAS, "coins")); // capped

    // In gameMode 2 a round result leaves coins unchanged.
    Phone.set(canvas, "gameMode", (byte) 2);
    Phone.set(canvas, "coins", 100L);
    Phone.call(hero, "setState", (byte) 13);
    assertEquals(100L, phone.game(CANVAS, "coins")); // practice earns no coins

    Phone.set(phone.type("Hero"), "variant", (byte) 0); // a special shot with no shirt on
    Phone.call(phone.get("levelScene"), "setState", (byte) 8);
  }

  @Test
  public void hitboxesOverlapWhenTheyCrossWithNoCornerInside() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.play(0, false);
    Object runner = phone.get("runner");
    // The arguments read as left, top, right, bottom for each rectangle. A bar from (0,40) to
    // (100,50) and a post from (40,0) to (50,100) cross with no corner inside the other, and
    // moving the post's top to 51 clears the bar's bottom at 50.
    assertEquals(true, Phone.call(runner, "rectsOverlap", 0, 40, 100, 50, 40, 0, 50, 100));
    assertEquals(false, Phone.call(runner, "rectsOverlap", 0, 40, 100, 50, 40, 51, 50, 100));
  }

  static Object table(Phone phone, int mode) throws Exception
  {
    // A new table of a given mode reads back what earlier tables of that mode saved, which the
    // ranking test relies on.
    java.lang.reflect.Constructor c = phone.type("ScoreTable").getDeclaredConstructor(int.class);
    c.setAccessible(true);
    return c.newInstance(mode);
  }

  static String rows(Object table) throws Exception
  {
    int[] scores = (int[]) Phone.get(table, "scores");
    String[] names = (String[]) Phone.get(table, "names");
    StringBuilder rows = new StringBuilder();
    // Each row runs the name and the score together, so E25 with a score of 25 prints as E2525.
    for (int i = 0; i < scores.length; i++)
      rows.append(names[i]).append(scores[i]).append(' ');
    return rows.toString().trim();
  }

  @Test
  public void rankingInsertKeepsOrderTiesBelowAndSevenEntries() throws Exception
  {
    Phone phone = new Phone(true, "memory");
    Object table = table(phone, 1);
    Phone.call(table, "addScore", 50, "A");
    assertEquals(0, Phone.get(table, "lastIndex"));
    Phone.call(table, "addScore", 30, "B");
    Phone.call(table, "addScore", 40, "C");
    assertEquals(1, Phone.get(table, "lastIndex"));
    // These four fill the table to seven rows: A50 C40 B30 E25 E20 E15 E10.
    for (int score = 25; score >= 10; score -= 5)
      Phone.call(table, "addScore", score, "E" + score);
    Phone.call(table, "addScore", 5, "F");
    assertEquals(8, Phone.get(table, "lastIndex")); // full: not in the table
    // G45 goes in at row 1 and pushes the lowest row, E10, off the end.
    Phone.call(table, "addScore", 45, "G");
    assertEquals(1, Phone.get(table, "lastIndex"));
    assertEquals("A50 G45 C40 B30 E2525 E2020 E1515", rows(table));
    assertEquals(rows(table), rows(table(phone, 1))); // saved in its record store

    Object ties = table(phone, 2);
    // A tie goes below the equal score already there, so D lands at row 1.
    Phone.call(ties, "addScore", 30, "B");
    Phone.call(ties, "addScore", 30, "D");
    assertEquals("B30 D30", rows(ties)); // a tie lands below
    assertEquals(1, Phone.get(ties, "lastIndex"));
  }

  @Test
  public void settingsRoundTripThroughTheRecordStore() throws Exception
  {
    Phone phone = new Phone(true, "memory");
    Class resources = phone.type("GameResources");
    Class canvas = phone.type(CANVAS);
    // A record name that was never written reads as null.
    assertNull(Phone.call(resources, "accessRecordStore", true, null, "empty"));

    int[] items = (int[]) Phone.get(canvas, "itemOwned");
    items[3] = 2;
    items[7] = 1;
    Phone.set(canvas, "coins", 321L);
    Phone.set(resources, "soundEnabled", false);
    // After saving, the fields are zeroed or flipped before loadSettings, so values that come back
    // can only come from the record.
    Phone.call(resources, "saveSettings");
    items[3] = items[7] = 0;
    Phone.set(canvas, "coins", 0L);
    Phone.set(resources, "soundEnabled", true);
    Phone.call(resources, "loadSettings");
    assertEquals(2, items[3]);
    assertEquals(1, items[7]);
    assertEquals(321L, Phone.get(canvas, "coins"));
    assertEquals(Boolean.FALSE, Phone.get(resources, "soundEnabled"));
  }

  @Test
  public void packagesNeedTheirHeader() throws Exception
  {
    Phone phone = new Phone(true, "memory");
    Class resources = phone.type("GameResources");
    // A file without the package header and a missing file both give null, while /m.pkg holds 23
    // entries; a missing packaged image also gives null.
    assertNull(Phone.call(resources, "loadPackage", "/logo_0.png", 0));
    assertNull(Phone.call(resources, "loadPackage", "/none.pkg", 0));
    assertEquals(23, ((byte[][]) Phone.call(resources, "loadPackage", "/m.pkg", 0)).length);
    assertNull(Phone.call(resources, "loadPackagedImage", "/m/none.png"));
  }

  @Test
  public void textWrapsAtBreaksWithinTheWidth() throws Exception
  {
    Phone phone = new Phone(true, "memory");
    // At width 150 the Chinese text breaks after nine characters, and the Latin text breaks after
    // the space, which stays at the end of the first line; every line ends in a newline.
    assertEquals("一二三四五六七八九\n十\n", Phone.call(phone.canvas, "wrapText", "一二三四五六七八九十", 150));
    assertEquals("abcdefghij \nklmnopqrstuvwxyz\n", Phone.call(phone.canvas, "wrapText", "abcdefghij klmnopqrstuvwxyz", 150));
    // A newline already in the text becomes a space followed by a break.
    String text = (String) Phone.call(phone.canvas, "wrapText", "ab\ncd", 150);
    assertEquals("ab \ncd\n", text);
    // getLine counts lines from 0; a line past the end and null text both give the empty string.
    assertEquals("cd", Phone.call(phone.type(CANVAS), "getLine", text, 1));
    assertEquals("", Phone.call(phone.type(CANVAS), "getLine", text, 2));
    assertEquals("", Phone.call(phone.type(CANVAS), "getLine", null, 0));
  }
}
