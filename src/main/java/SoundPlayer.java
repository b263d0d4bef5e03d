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

    // This needs at least two sounds; a second sound that failed to load has no control to set.
    // run() still sets each track to the current volume when it starts.
    if (volumeControls[1] != null)
      volumeControls[1].setLevel(99);
  }

  public void run()
  {
    // While this flag is set, playTrack only changes currentIndex and starts no second thread.
    playing = true;
    // The track is read once, so the track realized is the one started.
    int track = currentIndex;

    try
    {
      // Every player is stopped first so only one track sounds at a time.
      for (int i = 0; i < players.length; i++ )
      {
        if (players[i] != null)
          players[i].stop();
      }

      players[track].realize();

      // Resume from the stopped position if this track was the one paused
      if (pendingIndex != track)
      {
        players[track].setMediaTime(0L);
      }
      pendingIndex = -1;

      players[track].setLoopCount(1);

      // A player without a volume control still plays.
      if (volumeControls[track] != null)
        volumeControls[track].setLevel(volume);

      players[track].start();
    }
    catch (Exception ex)
    {
    }

    // The flag is cleared after the catch, so a failed start still lets the next playTrack spawn a
    // thread. A track asked for while this one started is started next, on this thread.
    synchronized (this)
    {
      playing = track != currentIndex;
    }
    if (playing)
      run();
  }

  public void setVolume(int volume)
  {
    if (this.volume != volume)
    {
      this.volume = volume;
    }

    if (currentIndex != -1 && volumeControls[currentIndex] != null)
      volumeControls[currentIndex].setLevel(volume);
  }

  public synchronized void playTrack(int track, int i)
  {
    // A sound that failed to load has no player, so it plays nothing and the current track stays.
    if (!GameResources.soundEnabled || players[track] == null)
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
      playing = true;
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

  public synchronized void playTrack(int track)
  {
    if (!GameResources.soundEnabled || players[track] == null)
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
      playing = true;
      new Thread(this).start();
    }
  }

  public void rewindTrack(int track)
  {
    try
    {
      if (players[track] != null)
        players[track].setMediaTime(0L);
    }
    catch (MediaException ex)
    {

    }
  }

}
