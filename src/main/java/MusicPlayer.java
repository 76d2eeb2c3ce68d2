/*
 * Plays one MIDI resource from the class path at a time through a single Player. load stops and
 * closes any current player, then creates and realizes a new one, setting volume 60 and
 * prefetching when a volume control exists. start and stop switch playback, and the playing flag
 * keeps start from restarting a player already running.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

	private Player player = null;

	/**
	 * Name of the loaded resource, used by load to skip a repeat; a failed load sets it back to
	 * this value.
	 */
	private String resourceName = "xxx";

	private boolean playing = false;
	
	public final boolean load(String resourceName) {
		if (this.resourceName.compareTo(resourceName) == 0) {
			return true;
		}
		// The name is stored before loading; a failure forgets it, so loading it again tries again.
		this.resourceName = resourceName;

		try {
			stop();
			release();
			player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), "audio/midi");
			if (player != null) {
				player.realize();
				VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
				if (volumeControl != null) {
					volumeControl.setLevel(60);
					player.prefetch();
				}
			}
			return true;

		} catch (Exception e) {
			if (player != null) {
				player.close();
			}
			player = null;
			this.resourceName = "xxx";
			return false;
		}
	}

	public final void release() {
		if (player != null) {
			// Cleared here so a later start on a newly loaded player is not blocked.
			playing = false;
			player.close();
			player = null;
		}
	}

	public final void stop() {
		try {
			if (player != null) {
				player.stop();
				playing = false;
			}
		} catch (MediaException me) {
		}
	}

	// always loops, whatever the argument says
	public final void start(boolean loop) {
		if (playing) {
			return;
		}
		try {
			if (player != null) {
				// A loop count of -1 makes the player repeat without end.
				player.setLoopCount(-1);
				player.start();
				playing = true;
			}
		} catch (MediaException e) {
		}
	}

}
