import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    Object hero = phone.get("soundPanel");
    for (int i = 0; i < 2000 && PlayTest.state(hero) != 13; i++)
      phone.frame(); // the round goes on to its result
    phone.press(Phone.FIRE);
    assertEquals(2, phone.game("FootballGameCanvas", "roundNo"));
  }

  /** A player for track n that records its calls; its start waits for the gate. */
  static Player player(final int n, final List<String> calls, final CountDownLatch gate)
  {
    return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args) throws Exception
      {
        calls.add(method.getName() + n);
        if (method.getName().equals("start"))
          gate.await(5, TimeUnit.SECONDS);
        if (method.getName().equals("getState"))
          return Player.STARTED;
        return method.getReturnType() == long.class ? (Object) 0L : null;
      }
    });
  }

  /** Waits until a player made the call and, with settled, the sound worker has finished. */
  static void await(Object sound, List<String> calls, String call, boolean settled) throws Exception
  {
    for (int i = 0; i < 250 && (!calls.contains(call) || settled && (Boolean) Phone.get(sound, "playing")); i++)
      Thread.sleep(20);
    assertTrue(call + calls, calls.contains(call));
  }

  @Test
  public void soundPlaysEachTrackAskedForBesideOneThatFailedToLoad() throws Exception
  {
    Phone phone = new Phone(true, "memory");
    Phone.set(phone.type("GameResources"), "soundEnabled", true);
    Object sound = phone.type("SoundPlayer").getConstructor(String[].class, String[].class).newInstance(
        new String[] {"/0.mid", "/none.mid", "/2.wav", "/3.wav"}, new String[] {"audio/midi", "audio/midi", "audio/x-wav", "audio/x-wav"});
    Object[] players = (Object[]) Phone.get(sound, "players");
    assertNull(players[1]); // the second sound is missing
    List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    CountDownLatch gate = new CountDownLatch(1);
    players[2] = player(2, calls, gate);
    players[3] = player(3, calls, gate);

    Phone.call(sound, "rewindTrack", 1); // as the main menu does with its track
    Phone.call(sound, "playTrack", 1); // nothing to play
    Phone.call(sound, "playTrack", 1);
    Phone.call(sound, "stopTrack"); // as a pause does
    Phone.call(sound, "playTrack", 2);
    await(sound, calls, "start2", false);
    Phone.call(sound, "playTrack", 3); // asked for while track 2 starts
    gate.countDown();
    await(sound, calls, "start3", true);

    Phone.call(sound, "stopTrack"); // track 3 paused: another track starts from its beginning
    calls.clear();
    Phone.call(sound, "playTrack", 2);
    await(sound, calls, "start2", true);
    assertTrue(calls.contains("setMediaTime2"));
    Phone.call(sound, "stopTrack"); // the paused track itself resumes
    calls.clear();
    Phone.call(sound, "playTrack", 2, 0);
    await(sound, calls, "start2", true);
    assertFalse(calls.contains("setMediaTime2"));
  }
}
