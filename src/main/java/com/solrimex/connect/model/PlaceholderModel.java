/*
 * Declares an empty class with no fields or methods.
 */
package com.solrimex.connect.model;

public class PlaceholderModel {
}
