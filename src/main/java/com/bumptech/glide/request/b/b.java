package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.b_2;

/**
 * Stores the associated request and ignores all other callbacks.
 *
 * @param <Z> The type of resource that will be received.
 */
public abstract class b<Z> implements m<Z> {
    /**
     * Null until a(b_2) stores a request; a_() returns whatever was stored last.
     */
    private b_2 request;

    @Override
    public void a(b_2 request) {
        this.request = request;
    }

    @Override
    public b_2 a_() {
        return request;
    }

    /**
     * The callbacks below ignore their input; a(k) and a(R, ...) stay abstract for subclasses.
     */
    @Override
    public void b(Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void a(Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        // Do nothing.
    }

    @Override
    public void g() {
        // Do nothing.
    }

    @Override
    public void h() {
        // Do nothing.
    }

    @Override
    public void i() {
        // Do nothing.
    }
}
