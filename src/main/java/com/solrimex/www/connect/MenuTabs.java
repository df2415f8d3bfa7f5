/*
 * Builds a fixed list of menu tabs, each an id and title, once at class load.
 */
package com.solrimex.www.connect;

import java.util.ArrayList;
import java.util.List;

/**
 * Define menu tabs
 */
public class MenuTabs {

	public static final int SETUP = 0;
	public static final int CAMERA = 1;
	public static final int MEDIA = 2;
	public static final int COMMANDS = 3;
	public static final int SETTINGS = 4;

	/**
	 * Filled in the order Setup, Camera, Media, Commands, Settings, so each tab's id equals its
	 * index; the list is public and mutable.
	 */
	public static List<Tab> tabs = new ArrayList<Tab>();

	public static class Tab {
		public int id;
		public String title;

		public Tab(int id, String title) {
			this.id = id;
			this.title = title;
		}

		@Override
		public String toString() {
			// Returning the title makes any display that renders a Tab by toString show its label.
			return this.title;
		}
	}

	static {
		addTab(new Tab(SETUP, "Setup"));
		addTab(new Tab(CAMERA, "Camera"));
		addTab(new Tab(MEDIA, "Media"));
		addTab(new Tab(COMMANDS, "Commands"));
		addTab(new Tab(SETTINGS, "Settings"));
	}

	private static void addTab(Tab tab) {
		tabs.add(tab);
	}
}
