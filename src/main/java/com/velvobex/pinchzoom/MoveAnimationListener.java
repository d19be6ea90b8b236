/*
 * Single callback receiving a move's x and y amounts.
 */
package com.velvobex.pinchzoom;

public interface MoveAnimationListener {

    public void onMove(float moveX, float moveY);
}
