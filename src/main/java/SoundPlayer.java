import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one prefetched track at a time on a short worker thread.
 */
public final class SoundPlayer implements Runnable
{
  public Player[] players;

  public int volume = 60;
  public int currentIndex = -1;
  public int pendingIndex = -1;

  public VolumeControl[] volumeControls;

  volatile boolean playing = false;

  public SoundPlayer(String[] sounds, String[] formats)
  {
    players = new Player[sounds.length];
    volumeControls = new VolumeControl[players.length];

    for (int i = 0; i < players.length; i++)
    {
      try
      {
        // A sound that fails to load leaves a null slot, and loading goes on with the next one.
        players[i] = Manager.createPlayer(getClass().getResourceAsStream(sounds[i]), formats[i]);
        players[i].realize();
        players[i].prefetch();

        volumeControls[i] = (VolumeControl) ((Controllable) players[i]).getControl("VolumeControl");
      }
      catch (Exception ex)
      {
      }
    }

    // This needs at least two sounds. run() still sets each track to the current volume when it
    // starts.
    volumeControls[1].setLevel(99);
  }

  public void run()
  {
    // While this flag is set, playTrack only changes currentIndex and starts no second thread.
    playing = true;

    try
    {
      // Every player is stopped first so only one track sounds at a time.
      for (int i = 0; i < players.length; i++ )
      {
        players[i].stop();
      }

      players[currentIndex].realize();

      // Resume from the stopped position if the track was paused
      if (pendingIndex == -1)
      {
        players[currentIndex].setMediaTime(0L);
      }
      else
        pendingIndex = -1;

      players[currentIndex].setLoopCount(1);

      volumeControls[currentIndex].setLevel(volume);

      players[currentIndex].start();
    }
    catch (Exception ex)
    {
    }

    // The flag is cleared after the catch, so a failed start still lets the next playTrack spawn a
    // thread.
    playing = false;
  }

  public void setVolume(int volume)
  {
    if (this.volume != volume)
    {
      this.volume = volume;
    }

    if (currentIndex != -1)
      volumeControls[currentIndex].setLevel(volume);
  }

  public void playTrack(int track, int i)
  {
    if (!GameResources.soundEnabled)
      return;

    // With i == -1 a track that is already playing is left alone. Any other i restarts it.
    if (i == -1 && (currentIndex == track) && players[currentIndex].getState() == Player.STARTED)
    {
      return;
    }

    // A volume of 0 plays nothing at all.
    if (volume == 0)
      return;

    currentIndex = track;

    if (!playing)
    {
      new Thread(this).start();
    }
  }

  public void stopTrack()
  {
    if (currentIndex == -1)
      return;

    if (players[currentIndex].getState() == Player.STARTED)
    {
      try
      {
        players[currentIndex].stop();

        // This marks the track so the next run() resumes it instead of rewinding.
        pendingIndex = currentIndex;
      }
      catch (Exception ex)
      {

      }
    }
  }

  public void playTrack(int track)
  {
    if (!GameResources.soundEnabled)
      return;

    if ((currentIndex == track) && players[currentIndex].getState() == Player.STARTED)
    {
      return;
    }

    if (volume == 0)
      return;

    currentIndex = track;

    if (!playing)
    {
      new Thread(this).start();
    }
  }

  public void rewindTrack(int track)
  {
    try
    {
      players[track].setMediaTime(0L);
    }
    catch (MediaException ex)
    {

    }
  }

}
