/*
 * Turns this app's broadcasts into actions on the MainActivity it holds, chosen by the "act"
 * extra: formatting storage, fetching files or thumbnails, refreshing the stream, or changing the
 * camera's Wi-Fi name or password. It records the "from" extra in Broadfrom so the activity
 * addresses its replies back to the sender.
 */
package com.solrimex.www;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import unnamed.AppConfig;
import unnamed.RemoteCamera;

public class ReceiveBroadCast extends BroadcastReceiver {
	private MainActivity activity;
	
	public ReceiveBroadCast(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		String act = arg1.getStringExtra("act");
		activity.Broadfrom = arg1.getStringExtra("from");
		String value = arg1.getStringExtra("message");
		
		if (act.equals("cleanAll")) {
			Toast.makeText(activity, value, Toast.LENGTH_LONG).show();
			
			// Formats camera storage; the result comes back to the activity as event 18.
			activity.mRemoteCam.formatStorage("D:");
		}  else if (act.equals("getFile")) {
			activity.isGetThumb = false;
			activity.mRemoteCam.getFile(value);	
		}  else if (act.equals("refVideo")) {
			// Marks a refresh as pending, resets the viewfinder, then schedules the stream
			// restart.
			activity.isStartRefVideo = true;
			activity.mRemoteCam.resetViewfinder();
			activity.sleep_run_ms(1, "refVideo");
		}  else if (act.equals("getThumb")) {
			// The "i" extra must be numeric or parseInt throws. A name shorter than two characters
			// is answered with an error broadcast without contacting the camera.
			int i = Integer.parseInt(arg1.getStringExtra("i"));
			activity.getThumbI = i;
			if (value.length() < 2) {
				AppConfig.sendThumbBroadcast(activity, AppConfig.broadcastAction, AppConfig.thumbTarget, "getThumb", "error", i);
			} else {
				activity.isGetThumb = true;
				activity.mRemoteCam.getThumb(AppConfig.getMediaPath() + value);
			}
		} else if (act.equals("Password") || act.equals("SSID")) {
			
			// Sends the new value to the camera, updates the matching global, and saves the
			// password under the key "WIFI:" plus the current SSID.
			String command = RemoteCamera.buildSetCommand(activity.mSessionId, act, value);
			activity.mRemoteCam.sendCommand(command);	
			
			if (act.equals("Password")) {
				AppConfig.wifiPassword = value;
			} else {					
				AppConfig.wifiSsid = value;		
			}	
			AppConfig.savePref(activity.getApplicationContext(), "WIFI:" + AppConfig.wifiSsid, AppConfig.wifiPassword);
			
		} else if (act.contains("wnload")) {
			int i = Integer.parseInt(arg1.getStringExtra("i"));
			activity.getThumbI = i;
			activity.lastThumbPath = act;
			if (value.length() < 2) {
				AppConfig.sendThumbBroadcast(activity, AppConfig.broadcastAction, AppConfig.thumbTarget, "getThumb", "error", i);
			} else {
				activity.isGetThumb = true;
				activity.lastThumbName = value;
				activity.mRemoteCam.getThumb(AppConfig.getMediaPath() + value);
			}
		}
	}
}
