package com.solrimex.www.data;

/**
 * Accepts a string in its constructor but keeps nothing.
 */
public class EmptyStringHolder {
    
    public EmptyStringHolder(String s) {
    }

    private static void handle(String s) {
        
    }

}
