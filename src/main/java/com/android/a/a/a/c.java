/*
 * Holds four int identifiers; the three set in the static block are not compile-time constants, so
 * callers read them at run time.
 */
package com.android.a.a.a;

public final class c {

  public static final class a_2 {

    public static final int dataBinding = 2131755013;

    public static final int onAttachStateChangeListener;

    public static final int onDateChanged;

    public static final int textWatcher;

    static {
      onAttachStateChangeListener = 2131755026;
      onDateChanged = 2131755027;
      textWatcher = 2131755037;
    }
  }
}
