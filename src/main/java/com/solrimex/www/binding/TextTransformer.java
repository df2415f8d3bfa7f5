/*
 * A pair of string conversions, encode and decode, supplied by implementers.
 */
package com.solrimex.www.binding;

public interface TextTransformer {

    String encode(String message);

    String decode(String message);

}
