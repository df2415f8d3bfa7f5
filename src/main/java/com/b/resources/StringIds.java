/*
 * Holds one int identifier as a compile-time constant that callers inline.
 */
package com.b.resources;

public final class StringIds {

  public static final class Ids {

    public static final int app_name = 2131296433;
  }
}
