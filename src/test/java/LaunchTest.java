import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the launch behind the billing check, the logos, the sound prompt, pause and resume. */
public class LaunchTest
{
  @Test
  public void unpaidLaunchEndsBeforeAnyCanvas() throws Exception
  {
    Phone phone = new Phone(false, "memory");
    assertNull(phone.canvas);
    assertNull(org.microemu.MIDletBridge.getMIDletContext(phone.midlet)); // destroyed
  }

  @Test
  public void paidLaunchShowsLogosThenSoundPromptThenMenu() throws Exception
  {
    Phone phone = new Phone(true, "memory");
    assertEquals(3, phone.state());
    phone.frame();
    assertNotNull(phone.get("logoImg"));
    Thread.sleep(1000); // logo_0 shows for a second, then logo_1
    phone.frame();
    assertEquals((byte) 2, phone.get("logoStep"));
    assertNotNull(phone.get("logoImg"));
    for (String image : new String[] {"ui3Img", "footerImg", "cursorImg", "mbk1Img", "miconImg", "loading1Img", "ballImg"})
      assertNotNull(image, phone.game("FootballGameCanvas", image));

    phone.press(Phone.FIRE); // a key skips the logos
    assertEquals(23, phone.state());
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(4, phone.state());
    assertEquals(Boolean.FALSE, phone.game("GameResources", "soundEnabled"));

    // pauseApp stops the loop; startApp resumes the same canvas.
    phone.access().pauseApp();
    assertNull(phone.get("gameThread"));
    phone.access().startApp();
    assertSame(phone.canvas, Phone.get(phone.midlet, "gameCanvas"));
    assertNotNull(phone.get("gameThread"));
    Phone.call(phone.canvas, "stop");
  }

  @Test
  public void soundPromptYesTurnsSoundOn() throws Exception
  {
    Phone phone = new Phone(true, "memory");
    phone.press(Phone.SOFT_RIGHT); // a key skips the logos
    phone.press(Phone.SOFT_LEFT);
    assertEquals(4, phone.state());
    assertEquals(Boolean.TRUE, phone.game("GameResources", "soundEnabled"));
    Object sound = phone.get("soundPlayer");
    for (Object player : (Object[]) Phone.get(sound, "players"))
      assertNotNull(player); // every track loads on the null sound device

    // A competition with sound on: an obstacle hits, its sound plays, pause and resume.
    phone.frames(25);
    phone.play(0, false);
    int track = -1;
    for (int i = 0; i < 2000 && (track < 2 || track > 4); i++)
    {
      phone.frame();
      track = PlayTest.number(Phone.get(sound, "currentIndex"));
    }
    assertTrue("a hit sound", track >= 2 && track <= 4);
    phone.press(Phone.SOFT_LEFT);
    assertEquals(21, phone.state());
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(5, phone.state());
    Object hero = phone.get("hero");
    for (int i = 0; i < 2000 && PlayTest.state(hero) != 13; i++)
      phone.frame(); // the round goes on to its result
    phone.press(Phone.FIRE);
    assertEquals(2, phone.game("FootballGameCanvas", "roundNo"));
  }

  @Test
  public void soundPlaysBesideOneThatFailedToLoad() throws Exception
  {
    Phone phone = new Phone(true, "memory");
    Phone.set(phone.type("GameResources"), "soundEnabled", true);
    Object sound = phone.type("SoundPlayer").getConstructor(String[].class, String[].class).newInstance(
        new String[] {"/0.mid", "/none.mid", "/2.wav"}, new String[] {"audio/midi", "audio/midi", "audio/x-wav"});
    Player[] players = (Player[]) Phone.get(sound, "players");
    assertNull(players[1]); // the second sound is missing

    Phone.call(sound, "rewindTrack", 1); // as the main menu does with its track
    Phone.call(sound, "playTrack", 1); // nothing to play
    Phone.call(sound, "playTrack", 1);
    Phone.call(sound, "stopTrack"); // as a pause does
    Phone.call(sound, "playTrack", 2);
    for (int i = 0; i < 250 && players[2].getMediaTime() == 0; i++)
      Thread.sleep(20);
    assertTrue(players[2].getMediaTime() > 0); // it played
  }
}
