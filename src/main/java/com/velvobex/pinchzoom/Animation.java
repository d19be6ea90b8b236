/*
 * Per-frame step: update gets elapsed milliseconds, and FlingAnimation returns true while still
 * moving.
 */
package com.velvobex.pinchzoom;

public interface Animation {

    public boolean update(GestureImageView view, long timeElapsed);
}
