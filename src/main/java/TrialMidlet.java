import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point for player trial mode.
 */
public final class TrialMidlet extends MIDlet
{
  /**
   * Indicates that player trial already started.
   */
  private static boolean isMasTrialStarted = false;


  /**
   * MIDP canvas.
   */
  private FootballGameCanvas gameCanvas = null;

  static final int ACTIVE_STATE = 1;
  public Display display = null;


  protected void pauseApp()
  {
    // No canvas runs when it could not be built.
    if (gameCanvas != null)
      gameCanvas.stop();
  }


  public void exitMIDlet()
  {
    notifyDestroyed();
  }


  /**
   * Called by application manager software to stop this MIDlet.
   * Exits the application.
   */
  protected void destroyApp(boolean unconditional_)
  {
    exitMIDlet();
  }


  /**
   * Called to start or resume a game. Run trial process if it will be
   * needed and start a game canvas.
   */
  protected void startApp() throws MIDletStateChangeException
  {
    // The flag is static, so the launch billing check runs at most once per VM, even though
    // startApp is called again on every resume.
    if (!isMasTrialStarted)
    {
      // If the check fails, the MIDlet ends before any canvas is created.
      if (!TrialOnLaunches.checkOnLaunchesBilling(this))
      {
        notifyDestroyed();
        return;
      }

      isMasTrialStarted = true;
    }

    startGameCanvas();
  }


  /**
   * Starts a game canvas.
   */
  protected void startGameCanvas()
  {
    // Setup display
    display = Display.getDisplay(this);

    // The canvas is built once and reused on resume, so game state survives a pause.
    try
    {
      // Create new canvas
      if (gameCanvas == null)
        gameCanvas = new FootballGameCanvas(this);

      // The canvas is restarted here on every startApp, after pauseApp stopped it.
      gameCanvas.start();

      // make new canvas active
      display.setCurrent(gameCanvas);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


}
