/*
 * Registers the crash-restart handler at application startup with the application context.
 */
package com.solrimex.www.data;

import android.app.Application;

public class OurApplication extends Application {                 
	
	@Override
	public void onCreate() {
		super.onCreate();
		CrashRestarter.getInstance().install(this.getApplicationContext());
		
	}

}
