/*
 * Contract for playback: set a source file, count clicks, stop.
 */
package com.prinonia.animalsounds.player;

import java.io.File;

public interface PlaybackController {
	
	public void setSource(File file);
	
	public int countClick();
	
	public void stop();

}
