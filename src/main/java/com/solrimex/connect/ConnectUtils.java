/*
 * An empty class with no fields or methods.
 */
package com.solrimex.connect;

public class ConnectUtils {
}
