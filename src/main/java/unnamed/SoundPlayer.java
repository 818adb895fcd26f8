/*
 * Static wrapper around a single MMAPI Player used for looping sound. load and loadResource
 * create, prefetch and realize a player from a stream, set it to loop forever and apply the saved
 * volume. Only one player can be loaded at a time, so close must run before another load. play,
 * pause and setVolume do nothing without a loaded player, and media errors are swallowed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	/**
	 * At most one player exists; load refuses while this is non-null.
	 */
	private static Player player;
	private static VolumeControl volumeControl;
	
	public static final int TYPE_NONE   = 0;
	public static final int TYPE_LOOP   = 1;
	public static final int TYPE_ONCE   = 2;
	public static final int TYPE_STREAM = 3;
	public static final int TYPE_MIDI   = 4;
	public static final int TYPE_WAV    = 5;
	public static final int TYPE_MP3    = 6;
	
	/**
	 * These names are aliases of the TYPE values, and several share a number; the three MIDI names
	 * all equal 4.
	 */
	public static final int WAV_DEFAULT    = TYPE_WAV;
	public static final int STREAM_DEFAULT = TYPE_STREAM;
	
	public static final int LOOP_DEFAULT = TYPE_LOOP;
	public static final int ONCE_DEFAULT = TYPE_ONCE;
	
	public static final int STREAM_ALT = TYPE_STREAM;
	
	public static final int MIDI_DEFAULT  = TYPE_MIDI;
	public static final int MIDI_ALT      = TYPE_MIDI;
	public static final int MIDI_FALLBACK = TYPE_MIDI;
	
	private SoundPlayer() {
	}
	
	public static final void release() {
		close();		
	}
	
	/**
	 * Stops a player that is not closed, then deallocates and closes it. Both fields are cleared
	 * even when nothing was loaded.
	 */
	public static final void close() {
		if (player != null) {			
			if (player.getState() != Player.CLOSED){
				pause();
			}
			
			player.deallocate();
			player.close();
		}
		
		player		  = null;
		volumeControl = null;
	}
	
	public static final boolean load(InputStream stream, String type) {
		if (player != null) {
			return false;
		}
		
		if (stream == null) {
			return false;
		}
		
		if (type == null) {
			return false;
		}

		Player player = null;
		try {
			player 		   = Manager.createPlayer(stream, type);
			
			player.prefetch();
			player.realize();
			// A loop count of -1 repeats playback without end.
			player.setLoopCount(-1);
			
			VolumeControl  volume  = (VolumeControl)player.getControl("VolumeControl");
			
			SoundPlayer.player 		  = player;
			SoundPlayer.volumeControl = volume;
			
			// Called after both fields are set, because setVolume reads them.
			setVolume(GameSettings.sound);
		}
		catch (IllegalStateException e) { }
		catch (MediaException e) { }
		catch (IOException e) { }
		
		// a player that failed to load is released with its stream
		if (SoundPlayer.player == null) {
			if (player != null) {
				player.close();
			}
			try {
				stream.close();
			}
			catch (IOException e) { }
		}
		
		// A player that loads but has no VolumeControl stays in place, yet the call reports false.
		if (SoundPlayer.player == null || SoundPlayer.volumeControl == null) {
			return false;
		}

		return true;
	}
	
	/**
	 * Opens the named resource and hands the stream to load. A null argument, a missing resource
	 * or an already loaded player gives false.
	 */
	public static final boolean loadResource(String resource, String type) {
		if (player != null) {
			return false;
		}
		
		if (resource == null) {
			return false;
		}
		
		if (type == null) {
			return false;
		}
		
		InputStream stream = AssetLoader.openResource(resource);
		
		if (stream == null) {
			return false;
		}
		
		return load(stream, type);
	}
	
	public static final void play() {	
		if (player == null) {
			return;
		}
		
		// start and stop are skipped on a closed player, and their MediaException is ignored.
		if (player.getState() != Player.CLOSED) {
			try {
				player.start();
			}
			catch (MediaException e) { }
		}
	}
	
	public static final void pause() {
		if (player == null) {
			return;
		}
		
		if (player.getState() != Player.CLOSED) {
			try {
				player.stop();
			}
			catch (MediaException e) { }
		}
	}
	
	public static final void setVolume(int level) {
		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
		level = Math.max(0, Math.min(100, level));
		
		if (volumeControl != null) {
			if (player.getState() != Player.CLOSED) {
				volumeControl.setLevel(level);
			}	
		}
	}
	
	public static final boolean isLoaded() {
		if (player == null) {
			return false;
		}
		
		return true;
	}
	
	public static final boolean isPlaying() {
		if (player == null) {
			return false;
		}
		
		if (player.getState() == Player.STARTED) {
			return true;
		}
		
		return false;
	}

}
