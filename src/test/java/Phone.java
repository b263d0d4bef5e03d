import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs TrialMidlet in MicroEmulator's headless host, as Headless.main does, and drives its canvas:
 * keys go through the host's DisplayAccess, and each frame is one update of the game loop and one
 * paint into an off-screen image. The game's classes live in the host's MIDlet class loader, so
 * they are reached by reflection.
 */
final class Phone
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  final Common common;
  final ClassLoader loader;
  final MIDlet midlet;
  Object canvas;
  Image screen;

  /** Launches the MIDlet; paid is this test's own call to the billing stand-in. */
  Phone(boolean paid, String rms) throws Exception
  {
    common = (Common) get(new Headless(), "emulator");
    List params = new ArrayList(Arrays.asList("--rms", rms, "--appclasspath", "target/classes", "TrialMidlet"));
    common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    loader = (ClassLoader) call(common, Common.class, "createMIDletClassLoader", false);
    call(null, loader.loadClass("com.sincetimes.billing.midp.TrialOnLaunches"), "setPaid", paid);
    call(common, Common.class, "startMidlet", loader.loadClass("TrialMidlet"), MIDletBridge.getMIDletAccess());
    midlet = common.getLauncher().getCurrentMIDlet();
    canvas = get(midlet, "gameCanvas");
    if (canvas != null)
    {
      // The test runs the game loop itself, one frame at a time.
      call(canvas, "stop");
      // Display.setCurrent reaches the host through its event queue.
      for (int i = 0; i < 100 && display().getCurrent() != canvas; i++)
        Thread.sleep(20);
      screen = Image.createImage(((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
    }
  }

  /** A paid launch taken to the main menu, past the logos, with sound off and the intro played. */
  static Phone menu(String rms) throws Exception
  {
    Phone phone = new Phone(true, rms);
    phone.press(FIRE);
    phone.press(SOFT_RIGHT);
    phone.frames(25);
    return phone;
  }

  /** From the main menu into a game: 0 competition, 1 dribble practice, 2 shooting practice. */
  void play(int mode, boolean hints) throws Exception
  {
    press(FIRE); // new game
    if (mode != 0)
    {
      press(DOWN);
      press(FIRE); // practice
      if (mode == 2)
        press(DOWN);
    }
    press(FIRE); // competition, or the practice chosen
    press(FIRE); // item screen
    if (!hints)
      press(DOWN);
    press(FIRE); // hint prompt
    until(mode == 2 ? 6 : 5, 200);
  }

  /** Sets GameResources' random generator to a seeded one, for a known path. */
  void seed(long seed) throws Exception
  {
    set(type("GameResources"), "random", new java.util.Random(seed));
  }

  DisplayAccess display()
  {
    return access().getDisplayAccess();
  }

  MIDletAccess access()
  {
    return MIDletBridge.getMIDletAccess(midlet);
  }

  /** One pass of the canvas loop: update, then the paint that repaint queued. */
  void frame() throws Exception
  {
    call(canvas, "update");
    display().paint(screen.getGraphics());
  }

  void frames(int n) throws Exception
  {
    for (int i = 0; i < n; i++)
      frame();
  }

  /** Presses and releases a key, with a frame between so the screen sees it. */
  void press(int key) throws Exception
  {
    hold(key);
    frame();
    release(key);
  }

  /** Key events reach the canvas through the host's event queue; this waits until they have. */
  void hold(int key) throws Exception
  {
    display().keyPressed(key);
    sync();
  }

  void release(int key) throws Exception
  {
    display().keyReleased(key);
    sync();
  }

  private void sync() throws Exception
  {
    final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    display().getDisplay().callSerially(new Runnable()
    {
      public void run()
      {
        done.countDown();
      }
    });
    if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS))
      throw new AssertionError("the host's event queue is stuck");
  }

  int state() throws Exception
  {
    return ((Number) call(canvas, "getState")).intValue();
  }

  /** Runs frames until the canvas is in the given state, failing after max frames. */
  void until(int state, int max) throws Exception
  {
    for (int i = 0; i < max && state() != state; i++)
      frame();
    if (state() != state)
      throw new AssertionError("state " + state() + ", expected " + state);
  }

  Class type(String name) throws Exception
  {
    return loader.loadClass(name);
  }

  /** A field of an object, or a static field when target is a Class. */
  static Object get(Object target, String name) throws Exception
  {
    return field(target, name).get(target instanceof Class ? null : target);
  }

  static void set(Object target, String name, Object value) throws Exception
  {
    field(target, name).set(target instanceof Class ? null : target, value);
  }

  Object get(String name) throws Exception
  {
    return get(canvas, name);
  }

  Object game(String className, String name) throws Exception
  {
    return get(type(className), name);
  }

  private static Field field(Object target, String name) throws Exception
  {
    for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass())
    {
      try
      {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      }
      catch (NoSuchFieldException e)
      {
      }
    }
    throw new NoSuchFieldException(name);
  }

  static Object call(Object target, String name, Object... args) throws Exception
  {
    return call(target, target instanceof Class ? (Class) target : target.getClass(), name, args);
  }

  static Object call(Object target, Class type, String name, Object... args) throws Exception
  {
    for (Class c = type; c != null; c = c.getSuperclass())
    {
      for (Method m : c.getDeclaredMethods())
      {
        if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
        {
          m.setAccessible(true);
          try
          {
            return m.invoke(target instanceof Class ? null : target, args);
          }
          catch (java.lang.reflect.InvocationTargetException e)
          {
            throw (Exception) e.getCause();
          }
        }
      }
    }
    throw new NoSuchMethodException(name);
  }
}
