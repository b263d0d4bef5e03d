/*
 * Drives the game's menus through Phone: each test takes a paid launch to the main menu with
 * Phone.menu, presses keys one frame at a time, and checks the canvas state number, cursor fields
 * and the game's static fields read by reflection. Purchases and settings are checked both in the
 * live fields and in the saved setup record read back through GameResources.accessRecordStore.
 * Most tests use the in-memory record store. The restart test clears the emulator's folder and
 * uses the file store, so a second launch reads what the first one wrote.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2 and 6 to 14: the menus, the shop, the item screen, settings and saved state. */
public class MenuTest
{
  static final String CANVAS = "FootballGameCanvas";

  /**
   * Returns the game's live static array, so a write to it changes ownership in the game itself;
   * going by the tests, 0 means not bought, 1 bought and 2 bought and in use.
   */
  static int[] items(Phone phone) throws Exception
  {
    return (int[]) phone.game(CANVAS, "itemOwned");
  }

  /**
   * The static coins field is a long, so reflection hands it back boxed as a Long.
   */
  static long coins(Phone phone) throws Exception
  {
    return ((Long) phone.game(CANVAS, "coins")).longValue();
  }

  /** The saved setup record: item flags 0..9, coins at 10, sound at 11. */
  static int[] setup(Phone phone) throws Exception
  {
    // A record that was never written comes back as null, as the settings round-trip test checks,
    // so callers index into the result only after something has been saved.
    return (int[]) Phone.call(phone.type("GameResources"), "accessRecordStore", true, null, "setup");
  }

  /** From the main menu with the cursor on entry 0, moves down to the entry and opens it. */
  static void open(Phone phone, int entry) throws Exception
  {
    // Each DOWN is a full press with its own frame, so the cursor moves one entry per step; entry
    // 0 opens with FIRE alone.
    for (int i = 0; i < entry; i++)
      phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
  }

  @Test
  public void mainMenuWrapsAndOpensEachEntry() throws Exception
  {
    Phone phone = Phone.menu("memory");
    // UP from entry 0 wraps to the last entry, 6, and DOWN wraps back to 0, so the menu holds
    // seven entries.
    phone.press(Phone.UP);
    assertEquals((byte) 6, phone.get("menuCursor"));
    phone.press(Phone.DOWN);
    assertEquals((byte) 0, phone.get("menuCursor"));

    // These are the states that entries 0 to 5 open into, in order; entry 6 is the exit entry,
    // checked after the loop.
    int[] opened = {15, 17, 9, 8, 19, 10};
    // The opening key cycles through FIRE, the left soft key and the digit '5', so each key opens
    // two entries: entry 0 uses FIRE, 1 left soft, 2 '5', 3 FIRE again, and so on.
    int[] keys = {Phone.FIRE, Phone.SOFT_LEFT, '5'};
    for (int entry = 0; entry < opened.length; entry++)
    {
      phone.press(keys[entry % keys.length]);
      assertEquals("entry " + entry, opened[entry], phone.state());
      // The right soft key goes back to the main menu, state 4, and the DOWN that follows moves to
      // the next entry for the next pass.
      phone.press(Phone.SOFT_RIGHT);
      assertEquals(4, phone.state());
      phone.press(Phone.DOWN);
    }
    // After six DOWN presses the cursor rests on entry 6, whose FIRE raises the exit dialog
    // without changing state.
    phone.press(Phone.FIRE);
    assertEquals(Boolean.TRUE, phone.get("exitDialogOn"));
  }

  @Test
  public void shopScrollsAndBuysOnlyWithCoinsAndOnce() throws Exception
  {
    Phone phone = Phone.menu("memory");
    // Setting coins to 100 first means the fireworks at 5 can be bought but the shirt at 500
    // cannot.
    Phone.set(phone.type(CANVAS), "coins", 100L);
    open(phone, 1);
    assertEquals(17, phone.state());
    // Twelve DOWN presses over ten items leave the cursor on item 9, so the cursor stops at the
    // end instead of wrapping, and shopScroll ends at -5.
    for (int i = 0; i < 12; i++)
      phone.press(Phone.DOWN);
    assertEquals((byte) 9, phone.get("shopItem"));
    assertEquals((byte) -5, phone.get("shopScroll"));

    // FIRE on an item opens state 18 and a second FIRE confirms and returns to 17; the buy takes
    // 100 down to 95 and sets flag 9 to 1.
    phone.press(Phone.FIRE); // fireworks, 5 coins
    assertEquals(18, phone.state());
    phone.press(Phone.FIRE);
    assertEquals(17, phone.state());
    assertEquals(95, coins(phone));
    assertEquals(1, items(phone)[9]);
    assertEquals(95, setup(phone)[10]); // saved at once
    assertEquals(1, setup(phone)[9]);

    // Confirming an item that is already owned leaves coins at 95, so a flag of 1 blocks a second
    // charge.
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE); // already bought
    assertEquals(95, coins(phone));

    // Twelve UP presses likewise stop at item 0, with the scroll back at 0.
    for (int i = 0; i < 12; i++)
      phone.press(Phone.UP);
    assertEquals((byte) 0, phone.get("shopItem"));
    assertEquals((byte) 0, phone.get("shopScroll"));
    phone.press(Phone.FIRE); // Brazil shirt, 500 coins: too few
    phone.press(Phone.FIRE);
    // With 95 coins against a price of 500, the confirm changes neither the coins nor the flag.
    assertEquals(95, coins(phone));
    assertEquals(0, items(phone)[0]);
  }

  @Test
  public void itemScreenPicksShirtAndDecorationsThatShowInTheStadium() throws Exception
  {
    Phone phone = Phone.menu("memory");
    // These lines mark two items as owned straight in the game's array, without going through the
    // shop.
    items(phone)[2] = 1; // French shirt bought
    items(phone)[5] = 1; // cameras bought
    // From entry 0, two FIRE presses reach state 24, the item screen.
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    assertEquals(24, phone.state());

    // RIGHT steps the shirt choice through none, flags 0, 1, 2 and 3, then back to none. Choosing
    // a shirt that is not bought leaves its flag at 0; choosing an owned one sets it to 2, and
    // moving off drops it back to 1.
    phone.press(Phone.RIGHT); // Brazil, not bought: stays off
    assertEquals(0, items(phone)[0]);
    phone.press(Phone.RIGHT);
    phone.press(Phone.RIGHT); // France
    assertEquals(2, items(phone)[2]);
    phone.press(Phone.RIGHT);
    phone.press(Phone.RIGHT); // past England back to none
    assertEquals(1, items(phone)[2]);
    phone.press(Phone.LEFT); // England, not bought
    phone.press(Phone.LEFT); // France again
    assertEquals(2, items(phone)[2]);

    // DOWN moves to the decoration rows, flag 4 on the first and flag 5 on the next. RIGHT turns
    // on the decoration on the current row only when it is owned.
    phone.press(Phone.DOWN);
    phone.press(Phone.RIGHT); // flashes, not bought
    assertEquals(0, items(phone)[4]);
    phone.press(Phone.DOWN);
    phone.press(Phone.RIGHT); // cameras on
    assertEquals(2, items(phone)[5]);

    phone.press(Phone.SOFT_RIGHT);
    assertEquals(15, phone.state()); // back to the menu that opened it
    // Two FIRE presses go on to state 13, where the static Hero.variant is read; the right soft
    // key then returns to the item screen so LEFT can change the shirt.
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    assertEquals(13, phone.state());
    assertEquals((byte) 2, phone.game("Hero", "variant")); // the shirt worn from the confirm on
    phone.press(Phone.SOFT_RIGHT);
    phone.press(Phone.LEFT); // Germany, not bought: no shirt
    phone.press(Phone.FIRE);
    // A chosen shirt that is not bought leaves variant at -1.
    assertEquals((byte) -1, phone.game("Hero", "variant"));
    phone.press(Phone.SOFT_RIGHT);
    // RIGHT from Germany returns to France. FIRE, DOWN, FIRE then follow Phone.play's path past
    // the hint prompt with hints off, and play starts in state 5.
    phone.press(Phone.RIGHT); // France again
    phone.press(Phone.FIRE);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    phone.until(5, 200);
    assertEquals((byte) 2, phone.game("Hero", "variant"));
    // Twenty frames let the stadium scroll into view before the screen is searched.
    phone.frames(20);

    // The camera decoration is drawn while flag 5 is 2; setting it back to 1, owned but not in
    // use, removes it from the next frames' paint.
    Image camera = (Image) phone.game(CANVAS, "shexiangImg");
    assertTrue(shows(phone.screen, camera));
    items(phone)[5] = 1;
    phone.frames(2);
    assertFalse(shows(phone.screen, camera));
  }

  /** Whether the screen holds a pixel of the image's flat placeholder colour. */
  static boolean shows(Image screen, Image image)
  {
    // Only the image's top-left pixel is sampled, so the check suits images of one colour, and any
    // other drawing that uses the same ARGB value also returns true.
    int[] colour = new int[1];
    image.getRGB(colour, 0, 1, 0, 0, 1, 1);
    int[] pixels = new int[screen.getWidth() * screen.getHeight()];
    // The scan length equals the width, so row y starts at pixels[y * width].
    screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
    for (int pixel : pixels)
      if (pixel == colour[0])
        return true;
    return false;
  }

  @Test
  public void soundSettingsFromMenuAndPauseMenuAreSaved() throws Exception
  {
    Phone phone = Phone.menu("memory");
    // Entry 2 opens the sound settings, state 9.
    open(phone, 2);
    assertEquals(9, phone.state());
    // UP then FIRE picks sound on and returns to the main menu, and index 11 of the setup record
    // becomes 1.
    phone.press(Phone.UP);
    phone.press(Phone.FIRE);
    assertEquals(4, phone.state());
    assertEquals(Boolean.TRUE, phone.game("GameResources", "soundEnabled"));
    assertEquals(1, setup(phone)[11]);

    phone.press(Phone.UP);
    phone.press(Phone.UP); // back to entry 0
    phone.play(0, false);
    // The left soft key pauses play, state 21. DOWN and FIRE open the same settings screen, and a
    // choice made there returns to the pause menu, not the main menu.
    phone.press(Phone.SOFT_LEFT);
    assertEquals(21, phone.state());
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(9, phone.state());
    // DOWN then FIRE picks sound off, which is saved as 0 at index 11.
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(21, phone.state());
    assertEquals(Boolean.FALSE, phone.game("GameResources", "soundEnabled"));
    assertEquals(0, setup(phone)[11]);
  }

  @Test
  public void helpTabsScrollAndReturnToPauseMenu() throws Exception
  {
    Phone phone = Phone.menu("memory");
    open(phone, 3);
    assertEquals(8, phone.state());
    // LEFT from the first help tab wraps to tab 2 and RIGHT wraps back to 0, so listIndex spans
    // three tabs.
    phone.press(Phone.LEFT);
    assertEquals(2, phone.get("listIndex"));
    phone.press(Phone.RIGHT);
    assertEquals(0, phone.get("listIndex"));
    phone.press(Phone.RIGHT); // the rules page is the long one
    // Holding DOWN over four frames must scroll past 2, so a held key keeps scrolling; a single UP
    // press then moves back by exactly one line.
    phone.hold(Phone.DOWN);
    phone.frames(4);
    phone.release(Phone.DOWN);
    int scrolled = (Integer) phone.get("listScroll");
    assertTrue(scrolled > 2);
    phone.press(Phone.UP);
    assertEquals(scrolled - 1, phone.get("listScroll"));
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(4, phone.state());

    // Three UP presses undo the DOWN presses that reached entry 3, leaving the cursor on entry 0
    // for play.
    for (int i = 0; i < 3; i++)
      phone.press(Phone.UP);
    phone.play(0, false);
    phone.press(Phone.SOFT_LEFT);
    // In the pause menu, entry 2 is help, and leaving help from there returns to the pause menu,
    // state 21.
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(8, phone.state());
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(21, phone.state());
  }

  @Test
  public void rankingsSwitchTables() throws Exception
  {
    Phone phone = Phone.menu("memory");
    // The score is added to table B before the screen opens, so the rankings have a row to show.
    Phone.call(phone.get("scoresB"), "addScore", 1234, "RUNNER");
    open(phone, 4);
    assertEquals(19, phone.state());
    // rankTab wraps both ways across three tables: LEFT from 0 gives 2, and two RIGHT presses from
    // 2 give 1.
    phone.press(Phone.LEFT);
    assertEquals((byte) 2, phone.get("rankTab"));
    phone.press(Phone.RIGHT);
    phone.press(Phone.RIGHT);
    assertEquals((byte) 1, phone.get("rankTab"));
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(4, phone.state());
  }

  @Test
  public void aboutTextScrollsAndReturns() throws Exception
  {
    Phone phone = Phone.menu("memory");
    open(phone, 5);
    assertEquals(10, phone.state());
    // Each DOWN scrolls the about text one line, so two presses give listScroll 2.
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    assertEquals(2, phone.get("listScroll"));
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(4, phone.state());
  }

  @Test
  public void exitDialogNoAndRightSoftCloseYesEnds() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.press(Phone.UP);
    phone.press(Phone.FIRE);
    assertEquals(Boolean.TRUE, phone.get("exitDialogOn"));
    phone.press(Phone.FIRE); // the cursor starts on no
    assertEquals(Boolean.FALSE, phone.get("exitDialogOn"));
    // FIRE reopens the dialog, and the right soft key closes it without leaving the main menu.
    phone.press(Phone.FIRE);
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(Boolean.FALSE, phone.get("exitDialogOn"));
    assertEquals(4, phone.state());
    phone.press(Phone.FIRE);
    // UP moves the dialog cursor from no to yes.
    phone.press(Phone.UP);
    // The last key goes through keyPressed alone, with no frame after it, because the MIDlet ends;
    // the loop waits up to two seconds for the host to drop its context.
    phone.display().keyPressed(Phone.FIRE);
    for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(phone.midlet) != null; i++)
      Thread.sleep(20);
    assertNull(MIDletBridge.getMIDletContext(phone.midlet)); // the MIDlet has ended
  }

  @Test
  public void pauseInPlayShotAndWhenHidden() throws Exception
  {
    Phone phone = Phone.menu("memory");
    phone.play(0, false);
    phone.press(Phone.SOFT_LEFT);
    assertEquals(21, phone.state());
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(5, phone.state());

    // Another screen takes the display, as an incoming call would.
    phone.display().getDisplay().setCurrent(new Form("call"));
    // The pause comes without any frame being run, so the test polls the state for up to two
    // seconds.
    for (int i = 0; i < 100 && phone.state() != 21; i++)
      Thread.sleep(20);
    assertEquals(21, phone.state());
    // The canvas shows again still paused, and FIRE on the first pause entry continues play.
    phone.display().getDisplay().setCurrent((javax.microedition.lcdui.Displayable) phone.canvas);
    phone.press(Phone.FIRE); // continue
    assertEquals(5, phone.state());

    // Moving scrollPos to scrollLimit ends the dribble, and the game must reach state 6 within 300
    // frames.
    Phone.set(phone.canvas, "scrollPos", (Integer) phone.get("scrollLimit"));
    phone.until(6, 300);
    phone.frames(20);
    phone.press(Phone.SOFT_LEFT);
    assertEquals(21, phone.state());
    // The pause menu keeps the scene it came from, 6, in returnScene.
    assertEquals((byte) 6, phone.game(CANVAS, "returnScene"));
    phone.press(Phone.UP); // wraps to end game
    phone.press(Phone.FIRE);
    // End game asks for confirmation in state 25, and the right soft key backs out to the pause
    // menu.
    assertEquals(25, phone.state());
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(21, phone.state());
    phone.press(Phone.UP);
    phone.press(Phone.FIRE); // exit
    assertEquals(Boolean.TRUE, phone.get("exitDialogOn"));
    // The right soft key closes the exit dialog. DOWN and FIRE reach the end-game confirmation
    // again, and UP then FIRE picks yes and returns to the main menu.
    phone.press(Phone.SOFT_RIGHT);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    phone.press(Phone.UP);
    phone.press(Phone.FIRE); // yes, end the game
    assertEquals(4, phone.state());
  }

  @Test
  public void settingsItemsCoinsAndRankingsSurviveRestart() throws Exception
  {
    // Deleting the .microemulator folder under the user's home removes records from earlier runs,
    // so the values read below come from this test alone.
    deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
    Phone first = Phone.menu("file");
    Phone.set(first.type(CANVAS), "coins", 60L);
    open(first, 1);
    // In the shop, nine DOWN presses and FIRE open item 9's confirmation.
    open(first, 9); // the shop's item 9
    first.press(Phone.FIRE); // buys the fireworks for 5
    Phone.call(first.get("scores"), "addScore", 7000, "WINNER");
    Phone.call(first.get("scoresB"), "addScore", 90, "RUNNER");
    Phone.call(first.get("scoresC"), "addScore", 850, "KICKER");
    // destroyApp ends the first MIDlet before a second launch, in the same JVM, reads the same
    // file store.
    first.access().destroyApp(true);

    Phone second = new Phone(true, "file");
    // The 60 coins minus the 5-coin fireworks leave 55.
    assertEquals(55, coins(second));
    assertEquals(1, items(second)[9]);
    // Sound stays off, as Phone.menu's right soft key left it at the prompt.
    assertEquals(Boolean.FALSE, second.game("GameResources", "soundEnabled"));
    assertEquals("WINNER", ((String[]) Phone.get(second.get("scores"), "names"))[0]);
    assertEquals(90, ((int[]) Phone.get(second.get("scoresB"), "scores"))[0]);
    assertEquals(850, ((int[]) Phone.get(second.get("scoresC"), "scores"))[0]);
  }

  /**
   * Entries are deleted depth first, because File.delete fails on a folder that still has entries.
   * A path that does not exist gives null from listFiles, and a delete that fails is ignored.
   */
  static void deleteTree(File file)
  {
    File[] children = file.listFiles();
    if (children != null)
      for (File child : children)
        deleteTree(child);
    file.delete();
  }
}
