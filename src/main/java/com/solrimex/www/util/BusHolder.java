/*
 * Keeps one process-wide Otto event bus behind a static getter, plus a small wrapper holding a
 * File for use as an event payload.
 */
package com.solrimex.www.util;

import java.io.File;

/**
	 * 可以临时持有一个文件的EventBus 事件机制
	 */
public class BusHolder {
	
	private static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();

	private BusHolder(){};
	public static com.squareup.otto.Bus getBus(){
		return bus;
	}
	
	 public static class FileHolder{
		public File file;
		
		public FileHolder(String filePath){
			this(new File(filePath));
		}
		public FileHolder(File file) {
			this.file = file;
		}
	 }
}
