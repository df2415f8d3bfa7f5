/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrimex.www.activity;

public class EmptyMarker {
}
