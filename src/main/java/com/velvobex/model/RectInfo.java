/*
 * Holds two android.graphics.Rect values, r1 and r2, which start null.
 */
package com.velvobex.model;

import android.graphics.Rect;

public class RectInfo {
public Rect r1,r2;

}
