/*
 * FlingAnimation calls onMove each frame, then onComplete once it stops.
 */
package com.velvobex.pinchzoom;

public interface FlingAnimationListener {

    public void onMove(float moveX, float moveY);

    public void onComplete();
}
