/*
 * Owns the camera list for the whole app, loading it from IPCamXML in onCreate before any activity
 * runs. loadIPCam discards the held list and reloads it, and saveIPCam writes either the held list
 * or a given list.
 */
package com.ralbeno.ipcam;

import android.app.Application;

import com.ralbeno.ipcam.data.IPCam;
import com.ralbeno.ipcam.data.IPCamXML;

import java.util.List;

public class MyApplication extends Application {
	private IPCamXML mIPCamXML;
	private List<IPCam> mIPCamList;

	public List<IPCam> getIPCamList() {
		return mIPCamList;
	}

	public List<IPCam> loadIPCam() {
		// Empties the old list first, so any holder of the previous reference sees an empty list.
		if (mIPCamList != null) {
			mIPCamList.clear();
			mIPCamList = null;
		}
		
		mIPCamList = mIPCamXML.loadIPCam();
		return mIPCamList;
	}

	public void saveIPCam() {
		mIPCamXML.saveIPCam(mIPCamList);
	}
	
	public void saveIPCam(List<IPCam> list) {
		mIPCamXML.saveIPCam(list);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mIPCamXML = new IPCamXML(this);
		mIPCamList = mIPCamXML.loadIPCam();
	}
}
