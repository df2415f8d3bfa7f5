package com.solrimex.www.aaUFrame.constants;

/**
 * A page that may be running an upload or download; the album screen asks before it lets Back close.
 */
public interface Busy {
    boolean isBusy();
}
