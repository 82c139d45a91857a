/*
 * Holds one sound resource in memory and builds a media Player for it when asked. The file
 * "/name.b" begins with one format byte, and the rest is the audio data. Each prepare() creates a
 * new Player from the stored bytes and puts it in the shared static player. GameCanvas then starts
 * that player, stops it and closes it. Because that player slot is shared, only the clip prepared
 * last can be controlled.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundClip
{
	// JSR-135
	private byte[] data;
	private int format = 1;
	
	public static Player player;
	
	public SoundClip(String fileName)
	throws IOException
	{
		// Load sound.
		InputStream fiis = "".getClass()
				.getResourceAsStream("/"+fileName+".b");
		// The first byte selects the MIME type in prepare(): 0 is WAV, 1 is MIDI, 2 is AMR and 3
		// is MP3.
		this.format = fiis.read();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Copies the remaining bytes one at a time until the stream returns -1.
		for (int b = fiis.read(); b != -1; b = fiis.read())
			bytes.write(b);
		this.data = bytes.toByteArray();
		fiis.close();
  	}
	
	public final boolean prepare()
	throws IOException, MediaException
	{
	  // Create player for sound.
		ByteArrayInputStream data = new ByteArrayInputStream(this.data);
		switch (this.format)
		{
			/* WAV */
			case 0:
				player = Manager.createPlayer(data, "audio/x-wav");
				break;
			/* MIDI */
			case 1:
				player = Manager.createPlayer(data, "audio/midi");
				break;
			/* AMR */
			case 2:
				player = Manager.createPlayer(data, "audio/amr");
				break;
			/* MP3 */
			case 3:
				player = Manager.createPlayer(data, "audio/mpeg");
				break;
			default:break;
		}
      player.realize();
      player.prefetch();
      // The player's volume level is set from GameCanvas.volume, whose default is 100.
      VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
		if (vc != null) vc.setLevel(GameCanvas.volume);

		return true;
	}
	
}
