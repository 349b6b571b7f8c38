/*
 * Implemented by views that can change orientation, optionally animated.
 */
package com.mx.talbetia.sdk.qiniulive.ui;

public interface Rotatable {

    void setOrientation(int orientation, boolean animation);
}
