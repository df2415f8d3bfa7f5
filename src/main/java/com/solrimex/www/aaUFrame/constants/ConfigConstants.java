package com.solrimex.www.aaUFrame.constants;

/**
 * Marks a page that works on the album folder of the phone (the fragment's configValue).
 */
public interface ConfigConstants {
}
