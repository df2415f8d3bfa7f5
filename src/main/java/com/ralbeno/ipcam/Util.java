/*
 * Shared constants: intent extra keys, the save directory under external storage, Handler message
 * codes and the control-hiding delay.
 */
package com.ralbeno.ipcam;

public class Util {
	public final static String PLAY_INDEX = "index";
	public final static String PLAY_NAME = "name";
	public final static String PLAY_URL = "url";
	public final static String prjectName = "Skyhaven";
	public final static String BROWSE_PATH = "path";
	/**
	 * Results in "/Skyhaven/", which is appended to the external storage root.
	 */
	public final static String saveDir = "/" + prjectName + "/";
	
	public final static int MSG_INVALID = 0;
	public final static int MSG_SURFACE_SIZE = 1;
	public final static int MSG_FROM_PLAYER = 2;
	public final static int MSG_STOP_ANIMATION = 3;
	
	public final static int MSG_START_ANIMATION = 4;
	public final static int MSG_RECORD_UPDATE = 5;
	public final static int MSG_PLAYER_UPDATE = 6;
	
	/**
	 * Milliseconds of no activity before the controls hide, and the delay after playback starts
	 * before the spinner ends.
	 */
	public final static int PLAYER_HIDDEN_THRESHOLD = 2000;
}
