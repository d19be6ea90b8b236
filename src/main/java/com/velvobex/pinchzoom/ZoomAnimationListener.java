/*
 * Callbacks for a zoom value at a point, then completion.
 */
package com.velvobex.pinchzoom;

public interface ZoomAnimationListener {

    public void onZoom(float zoom, float x, float y);

    public void onComplete();
}
