/*
 * Runs a slowing fling: each update turns velocity per second and elapsed milliseconds into a
 * move, then multiplies both velocities by factor. It reports the move to the listener and returns
 * whether both axes still exceed threshold.
 */
package com.velvobex.pinchzoom;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    private float factor = 0.95f;
    private float threshold = 10f;

    private FlingAnimationListener listener;

    public FlingAnimation() {
    }

    @Override
    public boolean update(GestureImageView view, long timeElapsed) {
        float seconds = timeElapsed / 1000f;
        float moveX = velocityX * seconds;
        float moveY = velocityY * seconds;

        // Decay happens per call, not per second; e.g. 1000 at factor 0.95 becomes 950 after one
        // frame.
        velocityX *= factor;
        velocityY *= factor;

        // A fling with zero Y velocity therefore ends after one frame.
        boolean active = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

        if (listener != null) {
            listener.onMove(moveX, moveY);

            if (!active) listener.onComplete();
        }

        return active;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
