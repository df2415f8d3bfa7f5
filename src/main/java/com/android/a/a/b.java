/*
 * Holds one int identifier, set when the class loads rather than inlined.
 */
package com.android.a.a;

public final class b {

  public static final class a_2 {

    public static final int dataBinding;

    static {
      dataBinding = 2131755013;
    }
  }
}
