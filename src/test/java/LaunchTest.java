import static org.junit.Assert.*;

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
  }
}
