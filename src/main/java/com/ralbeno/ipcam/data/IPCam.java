/*
 * Holds one camera entry: a display name and a stream URL.
 */
package com.ralbeno.ipcam.data;

/**
 * IPC对象，包含两个属性，IPC名称，IPC地址
 *
 */
public class IPCam {
	public String name;
	public String url;
}
