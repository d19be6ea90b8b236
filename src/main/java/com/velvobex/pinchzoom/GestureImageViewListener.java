/*
 * Callbacks for a GestureImageView's position, scale and touch coordinates.
 */
package com.velvobex.pinchzoom;

public interface GestureImageViewListener {

    public void onPosition(float x, float y);

    public void onScale(float scale);

    public void onTouch(float x, float y);
}
