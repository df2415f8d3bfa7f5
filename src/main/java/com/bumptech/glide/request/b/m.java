package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.b_2;

/**
 * Receives the callbacks of a load request.
 *
 * @param <R> The type of resource that will be received.
 */
public interface m<R> extends com.bumptech.glide.manager.h {
    /**
     * Integer.MIN_VALUE, lower than every other int value.
     */
    int c = Integer.MIN_VALUE;

    void a(Drawable placeholder);

    void a(k callback);

    /**
     * The transition may accept R or any supertype of it.
     */
    void a(R resource, com.bumptech.glide.request.a.c<? super R> transition);

    void a(Exception e, Drawable errorDrawable);

    void b(Drawable placeholder);

    void a(b_2 request);

    b_2 a_();
}
